/*
 * Pairs a display label with a variant URI, both fixed at construction, as
 * PlaylistParser.getEntries produces them.
 */
package megabyte.fvd.playlist;

/**
 * One variant of a master playlist as offered for download.
 */
public class PlaylistEntry {
    /** Label shown to the user, e.g. "1280x720" */
    public final String name;
    /** Variant URI as written in the playlist; may be relative */
    public final String url;

    /**
     * @param name Label shown to the user
     * @param url Variant URI
     */
    public PlaylistEntry(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
