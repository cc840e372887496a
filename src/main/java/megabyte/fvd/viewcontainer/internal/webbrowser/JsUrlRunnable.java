/*
 * Carries one URL from the JavaScript interface. When run, UrlChecks.requiresLoader decides
 * whether the URL goes to the interface's URL loader or is opened in the interface's WebView
 * through the browser callbacks.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import megabyte.fvd.helpers.UrlChecks;

final class JsUrlRunnable implements Runnable {
    /** Js interface */
    final MyJavascriptInterface jsInterface;
    /** Url */
    private final String url;
    
    /**
     * Constructor
     * @param iface Js interface
     * @param url Url 
     */
    JsUrlRunnable(final MyJavascriptInterface iface, final String url) {
        jsInterface = iface;
        this.url = url;
    }
    
    @Override
    public void run() {
        if (UrlChecks.requiresLoader(url)) {
            jsInterface.urlLoader.load(url, jsInterface);
        } else {
            jsInterface.callbacks.openUrl(jsInterface.webView, url);        
        }
    }
}
