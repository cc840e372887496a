package megabyte.fvd.playlist;

import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylist;

/**
 * Result of PlaylistResolver.resolve. The url passed back is the playlist's URL after redirects.
 */
public interface PlaylistResolveCallback {
    /**
     * The URL holds a master playlist of variant streams.
     */
    void onMasterPlayListResolved(String url, MasterPlaylist masterPlaylist);

    /**
     * The URL holds a media playlist of segments.
     */
    void onMediaPlayListResolved(String url, MediaPlaylist mediaPlaylist);

    /**
     * Fetching or parsing failed. The message is never null; a failed connection gives one that
     * starts with "Unable to connect".
     */
    void onResolveException(String url, Exception exception);
}
