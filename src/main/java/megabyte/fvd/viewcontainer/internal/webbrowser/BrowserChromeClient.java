/*
 * Routes WebView chrome events to three collaborators supplied at construction. Load progress goes
 * to the progress listener, page icons go to the bookmark controller, and HTML5 full-screen views
 * go to the full-screen controller. The class keeps no state of its own beyond these references,
 * so every callback is a straight hand-off.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import megabyte.fvd.progress.ProgressListener;

/**
 * Web browser chrome client 
 */
public final class BrowserChromeClient extends WebChromeClient {
	/** Bookmark controller */
	private BookmarkController bookmarks;
	/** Full screen view controller */ 
	private FullScreenController fullScreen;
	/** Progress listener */
	private ProgressListener progressListener;
	
	/**
	 * Constructor
	 * @param bm Bookmarks
	 * @param fs Full screen controller
	 * @param listener Progress listener
	 */
	public BrowserChromeClient(final BookmarkController  bm,
							   final FullScreenController fs,
							   final ProgressListener listener) {
		bookmarks = bm;
		fullScreen = fs;          
		progressListener = listener;
	}
	
	@Override
	public void onProgressChanged(WebView webView, int progress) {
		progressListener.onProgress(progress);
	}
	
	@Override
	public void onReceivedIcon(WebView webView, Bitmap icon) {
		// The icon is keyed by whatever URL the view reports at the moment the icon arrives.
		bookmarks.setIcon(webView.getUrl(), icon);
	}
	
    @Override
    public void onShowCustomView(final View view, 
    							 final WebChromeClient.CustomViewCallback callback) {
    	fullScreen.showCustomView(view, callback);
    }
    
    @Override
    public void onHideCustomView() {    	
    	fullScreen.hideCustomView();
    }
}
