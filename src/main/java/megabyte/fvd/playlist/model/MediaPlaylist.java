/*
 * Holds a media playlist's target duration, its other playlist-wide tag lines and its segments.
 * The constructor is package-private, so instances come from MediaPlaylistBuilder or other code in
 * this package.
 */
package megabyte.fvd.playlist.model;

import java.util.List;

/**
 * A playlist of media segments with its target duration and its other playlist-wide tags.
 */
public class MediaPlaylist {
    private final int targetDuration;
    private final List playlistProperties;
    private final List tracks;

    /**
     * The lists are stored as given, so the builder's lists are shared with this object.
     */
    MediaPlaylist(int targetDuration, List playlistProperties, List tracks) {
        this.targetDuration = targetDuration;
        this.playlistProperties = playlistProperties;
        this.tracks = tracks;
    }

    /**
     * @return The segments, each a PlaylistTrack, in playlist order
     */
    public List getTracks() {
        return tracks;
    }

    /**
     * @return Value of #EXT-X-TARGETDURATION in seconds
     */
    public int getTargetDuration() {
        return targetDuration;
    }

    /**
     * @return The other playlist-wide tag lines as read, e.g. "#EXT-X-MEDIA-SEQUENCE:0" or
     * "#EXT-X-ENDLIST"
     */
    public List getPlaylistProperties() {
        return playlistProperties;
    }
}
