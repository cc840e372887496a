/*
 * Tells whether a path is a folder that holds the fixed-name local playlist, which marks it as an
 * HLS download folder.
 */
package megabyte.fvd.helpers;

import java.io.File;

/**
 * Checks on local paths.
 */
public final class PathChecks {
    private PathChecks() {
    }

    /**
     * @return True for a download folder that holds a local playlist: the file manager shows it
     * as one file.
     */
    public static boolean isFileBundle(String absolutePath) {
        return new File(absolutePath).isDirectory() && PlaylistFiles.getPlaylistFile(absolutePath).isFile();
    }
}
