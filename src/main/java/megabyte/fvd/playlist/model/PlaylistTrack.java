/*
 * Holds one entry of a media or master playlist: its URI, its #EXTINF value and the other tag
 * lines before it, all as strings. It also checks those tag lines for a byte-range tag.
 */
package megabyte.fvd.playlist.model;

import java.util.List;

/**
 * One segment of a media playlist (or one variant of a master playlist): its URI, its #EXTINF
 * value and the other tag lines that precede it.
 */
public class PlaylistTrack {
    /**
     * Matched as a prefix, because the tag carries its range after a colon, e.g.
     * #EXT-X-BYTERANGE:75232@0.
     */
    private static final String BYTE_RANGE_TAG = "#EXT-X-BYTERANGE";

    private final String uri;
    private final String trackInfo;
    private final List trackAttributes;

    PlaylistTrack(String uri, String trackInfo, List trackAttributes) {
        this.uri = uri;
        this.trackInfo = trackInfo;
        this.trackAttributes = trackAttributes;
    }

    /**
     * @return URI as written in the playlist; may be relative
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return Value of the #EXTINF tag, duration and title, e.g. "9.009,intro"; null without one
     */
    public String getTrackInfo() {
        return trackInfo;
    }

    /**
     * @return The other tag lines of this track as read, e.g. "#EXT-X-DISCONTINUITY"
     */
    public List getTrackAttributes() {
        return trackAttributes;
    }

    /**
     * @return True when the track is a byte range of its URI, which segment downloads can't handle
     */
    public boolean hasUnsupportedFeature() {
        // Every attribute must be a String or the cast throws; an empty attribute list gives
        // false.
        for (Object attribute : trackAttributes) {
            if (((String) attribute).startsWith(BYTE_RANGE_TAG)) {
                return true;
            }
        }
        return false;
    }
}
