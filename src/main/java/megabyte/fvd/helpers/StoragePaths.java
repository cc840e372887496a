/*
 * Maps a path to the folder whose volume should be asked for space, so a missing card shows as a
 * missing root.
 */
package megabyte.fvd.helpers;

import android.os.Environment;

import java.io.File;

/**
 * Finds the storage volume that holds a path.
 */
public class StoragePaths {
    private static final String TAG = StoragePaths.class.getSimpleName();

    private StoragePaths() {
    }

    /**
     * The external storage folder when the path lies on it, so an unmounted card is seen as
     * missing; otherwise the nearest existing folder that holds the path.
     */
    public static String getStorageRoot(String path) {
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The separator is added so a sibling folder whose name merely starts with the external
        // folder's name is not taken for it.
        if (path.startsWith(external + File.separator)) {
            return external;
        }
        File dir = new File(path).getAbsoluteFile();
        // Stops at the file system root, whose parent is null, when none of the ancestors exists.
        while (dir.getParentFile() != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir.getAbsolutePath();
    }
}
