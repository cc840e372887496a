/*
 * Bridge object exposed to page script: each media url the script reports arrives on a script
 * thread and is wrapped in a JsUrlRunnable that the activity runs on the UI thread, where the web
 * view and callbacks can be used. The activity, web view, callbacks and playlist loader sit in
 * package-visible fields so those helpers can reach them.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Interface that the script injected into every page calls with the media urls
 * it finds. Registered under the name "MyJavascriptInterface".
 */
public final class MyJavascriptInterface {
    /** Activity */
    final Activity activity;
    /** Web view of the page */
    final WebView webView;
    /** Browser callbacks */
    final WebBrowserCallbacks callbacks;
    /** Loads playlist urls */
    final PlaylistUrlLoader urlLoader = new PlaylistUrlLoader();

    /**
     * Constructor
     * @param activity Activity
     * @param webView Web view of the page
     * @param callbacks Browser callbacks
     */
    public MyJavascriptInterface(final Activity activity,
                                 final WebView webView,
                                 final WebBrowserCallbacks callbacks) {
        this.activity = activity;
        this.webView = webView;
        this.callbacks = callbacks;
    }

    /**
     * Called by the page script, on a script thread, with a media url of the page
     * @param url Media url
     */
    @JavascriptInterface
    public void openUrl(final String url) {
        // Only the posting happens here; no work on the url is done on the calling script thread.
        activity.runOnUiThread(new JsUrlRunnable(this, url));
    }
}
