package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.webkit.WebView;

import megabyte.fvd.playlist.model.MasterPlaylist;

/**
 * Web browser callbacks 
 */
public interface WebBrowserCallbacks {
	/**
	 * Loads url 
	 * @param webView Web view
	 * @param url Url
	 */
	void openUrl(final WebView	webView, final String url);
	
	/**
	 * Loads url with item
	 * @param webView Web view	  
	 * @param url Url
	 * @param item Item
	 */
	void openUrlWithItem(final WebView	webView, 
				 		 final String	url,
				 		 final MasterPlaylist item);
}
