/*
 * Turns a playlist resolution result into a browser callback for the page's web view: a master
 * playlist is passed on together with its parsed item through openUrlWithItem, while a media
 * playlist or a failed resolve falls back to plain openUrl, so the url reaches the browser in
 * every case.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import megabyte.fvd.playlist.PlaylistResolveCallback;
import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylist;

/**
 * Hands a resolved page playlist to the browser callbacks. The resolver calls back
 * on the thread that asked, here the UI thread.
 */
final class PlaylistUrlCallback implements PlaylistResolveCallback {
    /** Js interface of the page */
    final MyJavascriptInterface owner;

    /**
     * Constructor
     * @param owner Js interface of the page
     */
    PlaylistUrlCallback(final MyJavascriptInterface owner) {
        this.owner = owner;
    }

    @Override
    public void onMasterPlayListResolved(final String url, final MasterPlaylist masterPlaylist) {
        owner.callbacks.openUrlWithItem(owner.webView, url, masterPlaylist);
    }

    @Override
    public void onMediaPlayListResolved(final String url, final MediaPlaylist mediaPlaylist) {
        owner.callbacks.openUrl(owner.webView, url);
    }

    @Override
    public void onResolveException(final String url, final Exception exception) {
        // The exception is dropped; the url is still offered unchanged.
        owner.callbacks.openUrl(owner.webView, url);
    }
}
