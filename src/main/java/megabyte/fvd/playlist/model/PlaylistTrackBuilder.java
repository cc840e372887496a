/*
 * Collects a URI, an #EXTINF value and tag lines, then passes them to the package-private
 * PlaylistTrack constructor.
 */
package megabyte.fvd.playlist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a PlaylistTrack; every setter returns this builder.
 */
public class PlaylistTrackBuilder {
    /**
     * Null unless set, and build does not check it; PlaylistWriter would then write the line
     * "null".
     */
    private String uri;
    private String trackInfo;
    /**
     * Empty by default, so hasUnsupportedFeature and PlaylistWriter can iterate it without a null
     * check.
     */
    private List trackAttributes = new ArrayList();

    /**
     * @param uri URI of the track, absolute, relative or a local path
     * @return This builder
     */
    public PlaylistTrackBuilder setUri(String uri) {
        this.uri = uri;
        return this;
    }

    /**
     * @param trackInfo Value of the #EXTINF tag, or null
     * @return This builder
     */
    public PlaylistTrackBuilder setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
        return this;
    }

    /**
     * @param trackAttributes The other tag lines of the track
     * @return This builder
     */
    public PlaylistTrackBuilder setTrackAttributes(List trackAttributes) {
        this.trackAttributes = trackAttributes;
        return this;
    }

    /**
     * @return The track
     */
    public PlaylistTrack build() {
        return new PlaylistTrack(uri, trackInfo, trackAttributes);
    }
}
