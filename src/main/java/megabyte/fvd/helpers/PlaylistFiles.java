/*
 * Gives the fixed place of an HLS download's local playlist: the same file name inside every
 * download folder, so any folder can be checked for one without stored state.
 */
package megabyte.fvd.helpers;

import java.io.File;

/**
 * Location of the local playlist of an HLS download.
 */
public final class PlaylistFiles {
    /** Name of the local playlist inside the download directory */
    private static final String PLAYLIST_FILE_NAME = "playlist.m3u8";

    private PlaylistFiles() {
    }

    /**
     * @param directory Directory holding the segment files
     * @return The local .m3u8 file inside it, which points at those segment files
     */
    public static File getPlaylistFile(String directory) {
        return new File(directory, PLAYLIST_FILE_NAME);
    }
}
