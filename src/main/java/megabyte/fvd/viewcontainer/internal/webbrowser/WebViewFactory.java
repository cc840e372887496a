/*
 * Builds each browser WebView with one fixed configuration and the clients given at construction,
 * so every view shares the same chrome client, page client, download listener and callbacks. It
 * turns on JavaScript, zoom, DOM storage and an app cache, and reads the user agent from
 * UserAgentProvider at creation time. On API 17 and later it attaches the JavaScript bridge. Each
 * new view then loads the home page.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.config.Layouts;
import megabyte.fvd.config.Settings;

/**
 * Creates webview with supplied callbacks and web chrome
 * client
 */
public final class WebViewFactory {	
	/** Activity */
	private Activity activity;
	/** Web view client */
	private WebViewClient webViewClient;
	/** Web chrome client */
	private WebChromeClient chromeClient;
	/** Download listener */
	private DownloadListener downloadListener;	
	/** Callbacks */
	private WebBrowserCallbacks callbacks;
	/** Load homepage flag */
	private boolean loadHomePage;
	
	/**
	 * Constructor
	 * @param activity Activity
	 * @param webViewClient Web view client
	 * @param chromeClient Chrome client
	 * @param downloadListener Download listener
	 * @param callbacks Callbacks
	 */
	public WebViewFactory(final Activity activity,
						  final WebViewClient webViewClient,
						  final WebChromeClient chromeClient,
						  final DownloadListener downloadListener,
						  final WebBrowserCallbacks callbacks) {
		this.activity = activity;
		this.webViewClient = webViewClient;
		this.chromeClient = chromeClient;
		this.downloadListener = downloadListener;
		this.callbacks = callbacks;
		// Set only here, so every WebView this factory creates starts at the configured home page.
		loadHomePage = true;
	}
	
	/**
	 * @return New webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebView createWebView() {
		final WebView webView = new WebView(activity);
		webView.setLayoutParams(Layouts.webViewParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        
        webView.getSettings().setAllowFileAccess(true);
        // Read for each new WebView, so a change to the user-agent setting applies only to views
        // created afterwards.
        webView.getSettings().setUserAgentString(UserAgentProvider.getUserAgent());
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);            
        webView.getSettings().setSupportZoom(true);
        // Pinch zoom stays available; from Honeycomb the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Caps the application cache at 8388608 bytes (8 × 1024 × 1024), stored in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(8388608L);
        webView.getSettings().setAppCachePath(DownloadManagerApplication.getInstance().getCacheDir().getAbsolutePath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        
        // These client objects are shared by every WebView this factory builds.
        webView.setWebChromeClient(chromeClient);	
        webView.setWebViewClient(webViewClient);		
        webView.setDownloadListener(downloadListener);        
        // Before API 17 page script could reach any public method of the bridge through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge is exposed to page script as MyJavascriptInterface; below API 17 no
            // bridge is added, so page script cannot reach the callbacks.
            webView.addJavascriptInterface(
                new MyJavascriptInterface(activity, webView, callbacks), "MyJavascriptInterface");
        }
        
        webView.requestFocus(View.FOCUS_DOWN);
        // The new view takes focus at once, and the touch listener takes it back whenever the view
        // is touched after losing it.
        webView.setOnTouchListener(new TouchFocusListener());
        if (loadHomePage) {
            webView.loadUrl(Settings.getHomePage());        
        }
    	
        return webView;
	}
}
