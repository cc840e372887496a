/*
 * Hooks page navigation for the browser. Each page start is reported to the browser controller and
 * the page tracker. Each finished page gets the script from LoaderJni passed to loadUrl. Links the
 * URL handler recognises are taken over instead of loaded.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import megabyte.fvd.Loader.LoaderJni;
import megabyte.fvd.helpers.UrlHandler;
import megabyte.fvd.tracking.PageTracker;

/**
 * Web browser web view client. Injects a script into every loaded page.
 */
public final class BrowserWebViewClient extends WebViewClient {
    /** Js script to inject */
    private static final String injectedScript = LoaderJni.load();
    
    /** Browser controller */
    private BrowserController pageHandler;
    
	/**
	 * Constructor
	 * @param controller Browser page controller 
	 */
	public BrowserWebViewClient(final BrowserController controller) {
		pageHandler = controller;
	}
	
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		pageHandler.onPageStarted(view);
		PageTracker.onPageStarted();
	}	
	
	@Override
	public void onPageFinished(final WebView view, final String url) {
    	view.loadUrl(injectedScript);
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url)
	{
		final boolean isHandled = UrlHandler.canHandle(url);
		if (isHandled) {
		    UrlHandler.handle(view);
		}

		// Returning true stops the WebView from loading the URL itself; false lets it navigate
		// normally.
		return isHandled;
	}
}
