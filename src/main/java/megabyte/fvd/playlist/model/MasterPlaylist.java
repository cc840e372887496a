/*
 * Holds the variant list of a master playlist exactly as given, with no copy.
 */
package megabyte.fvd.playlist.model;

import java.util.List;

/**
 * A playlist of variant streams. Each variant is a PlaylistTrack whose track info is the attribute
 * list of its #EXT-X-STREAM-INF tag, e.g. BANDWIDTH=1280000,RESOLUTION=1280x720.
 */
public class MasterPlaylist {
    /**
     * A raw list: callers cast each element to PlaylistTrack.
     */
    private final List variants;

    /**
     * @param variants The variant streams, each a PlaylistTrack
     */
    public MasterPlaylist(List variants) {
        this.variants = variants;
    }

    /**
     * @return The variant streams, each a PlaylistTrack with a possibly relative URI
     */
    public List getVariants() {
        return variants;
    }
}
