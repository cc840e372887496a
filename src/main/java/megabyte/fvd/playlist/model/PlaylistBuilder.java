/*
 * Collects either part of a Playlist and builds it; both parts start out null.
 */
package megabyte.fvd.playlist.model;

/**
 * Builds a Playlist around a master or a media playlist; every setter returns this builder.
 */
public class PlaylistBuilder {
    private MasterPlaylist masterPlaylist;
    private MediaPlaylist mediaPlaylist;

    /**
     * @param masterPlaylist The master playlist
     * @return This builder
     */
    public PlaylistBuilder setMasterPlaylist(MasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
        return this;
    }

    /**
     * @param mediaPlaylist The media playlist
     * @return This builder
     */
    public PlaylistBuilder setMediaPlaylist(MediaPlaylist mediaPlaylist) {
        this.mediaPlaylist = mediaPlaylist;
        return this;
    }

    /**
     * @return The playlist
     */
    public Playlist build() {
        // Set only the part the file holds: with both parts set, PlaylistResolver reports the
        // playlist as master, and with neither set, both getters return null.
        return new Playlist(masterPlaylist, mediaPlaylist);
    }
}
