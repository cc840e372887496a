/*
 * Deletes the media store rows of a removed file or folder with one delete on the external files
 * table, matching the path itself or any path below it.
 */
package megabyte.fvd.helpers;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the media store in step with the file manager's changes.
 */
public final class MediaStoreUpdater {
    private static final String SELECTION = MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ? ESCAPE '\\'";
    private final ContentResolver resolver;

    public MediaStoreUpdater(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Removes the media store entries of a deleted file, or of a deleted folder and everything
     * that was inside it.
     */
    public void removeFile(File file) {
        String path = file.getAbsolutePath();
        // The backslash is escaped first so the escapes added for % and _ are not doubled; e.g.
        // /s/my_dir becomes /s/my\_dir, whose _ then no longer matches any single character as in
        // /s/myXdir.
        String escaped = path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        try {
            // The slash added before % keeps a sibling such as /s/my_dir2 out of the match.
            this.resolver.delete(MediaStore.Files.getContentUri("external"), SELECTION, new String[]{path, escaped + "/%"});
        } catch (SecurityException e) {
            // The provider may refuse to forget entries it holds for other apps; the file is gone
            // all the same.
        }
    }
}
