/*
 * Collects a target duration, playlist-wide tag lines and tracks, then passes them to the
 * package-private MediaPlaylist constructor.
 */
package megabyte.fvd.playlist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a MediaPlaylist; every setter returns this builder.
 */
public class MediaPlaylistBuilder {
    /**
     * Stays 0 unless set, and PlaylistWriter then writes #EXT-X-TARGETDURATION:0.
     */
    private int targetDuration;
    /**
     * Empty by default, so an unset list builds a playlist with no extra tags instead of null; the
     * setters replace the list itself, not its contents.
     */
    private List playlistProperties = new ArrayList();
    private List tracks = new ArrayList();

    /**
     * @param targetDuration Target duration in seconds
     * @return This builder
     */
    public MediaPlaylistBuilder setTargetDuration(int targetDuration) {
        this.targetDuration = targetDuration;
        return this;
    }

    /**
     * @param playlistProperties The other playlist-wide tag lines
     * @return This builder
     */
    public MediaPlaylistBuilder setPlaylistProperties(List playlistProperties) {
        this.playlistProperties = playlistProperties;
        return this;
    }

    /**
     * @param tracks The tracks, each a PlaylistTrack
     * @return This builder
     */
    public MediaPlaylistBuilder setTracks(List tracks) {
        this.tracks = tracks;
        return this;
    }

    /**
     * @return The media playlist
     */
    public MediaPlaylist build() {
        // Each build passes the same list objects, so playlists built twice from one builder share
        // their lists.
        return new MediaPlaylist(targetDuration, playlistProperties, tracks);
    }
}
