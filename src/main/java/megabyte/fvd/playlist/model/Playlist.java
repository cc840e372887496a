/*
 * Pairs a master playlist and a media playlist, one of which is expected to be null; the
 * package-private constructor leaves construction to PlaylistBuilder.
 */
package megabyte.fvd.playlist.model;

/**
 * A parsed or built M3U8 file: either a master playlist or a media playlist; the other is null.
 */
public class Playlist {
    private final MasterPlaylist masterPlaylist;
    private final MediaPlaylist mediaPlaylist;

    /**
     * Nothing here enforces that only one part is set; PlaylistResolver checks the master part
     * first.
     */
    Playlist(MasterPlaylist masterPlaylist, MediaPlaylist mediaPlaylist) {
        this.masterPlaylist = masterPlaylist;
        this.mediaPlaylist = mediaPlaylist;
    }

    /**
     * @return The master playlist, or null for a media playlist
     */
    public MasterPlaylist getMasterPlaylist() {
        return masterPlaylist;
    }

    /**
     * @return The media playlist, or null for a master playlist
     */
    public MediaPlaylist getMediaPlaylist() {
        return mediaPlaylist;
    }
}
