package megabyte.fvd.playlist;

/**
 * Playlist file formats the PlaylistWriter writes.
 */
public enum PlaylistFormat {
    /** Extended M3U (#EXTM3U), the HLS format */
    EXT_M3U
}
