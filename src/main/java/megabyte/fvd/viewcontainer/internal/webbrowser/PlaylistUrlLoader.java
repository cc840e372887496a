/*
 * Starts playlist resolution for a url reported by a page, with a fresh PlaylistUrlCallback per
 * call so each result goes back to that page's interface.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import megabyte.fvd.playlist.PlaylistResolver;

/**
 * Resolves a playlist url of a page before it is handed to the browser
 */
final class PlaylistUrlLoader {
    /**
     * Resolves the url; a master playlist goes to openUrlWithItem, anything else to openUrl
     * @param url Playlist url
     * @param iface Js interface of the page
     */
    void load(final String url, final MyJavascriptInterface iface) {
        PlaylistResolver.resolve(url, new PlaylistUrlCallback(iface));
    }
}
