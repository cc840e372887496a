/*
 * Builds and runs the browser tab. It inflates the browser layout, wires a BrowserController,
 * BookmarkController, FullScreenController and a WebViewFactory carrying the chrome, page and
 * download clients, then initialises the browser. As a view container it pauses and resumes the
 * browser with tab activation, puts the URL editor in the action bar, routes Back through full
 * screen, overlay, bookmarks and history, and maps menu items to browser actions. As
 * WebBrowserCallbacks it receives URLs opened from page script and forwards them to the
 * controller.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.activity.MainActivity;
import megabyte.fvd.config.NavigationKey;
import megabyte.fvd.config.Settings;
import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.progress.ProgressListener;
import megabyte.fvd.ui.ViewHost;
import megabyte.fvd.viewcontainer.ViewContainer;

/**
 * Web browser tab 
 */
public abstract class WebBrowserView extends ViewContainer implements WebBrowserCallbacks {
	/** Wrapped view */
	private View browserView;
	/** Browser controller */
	private BrowserController browser;
	/** Bookmark controller */
	BookmarkController bookmarks;
	
	/** Full screen controller */
	private FullScreenController fullScreen;
	/** Activity */
	private MainActivity activity;
	/** View host */
	private ViewHost host;
	/** Url edit text */
	private EditText urlEditor;
	/** Action bar mode saved on activation and restored on deactivation */
    private int savedNavigationMode;
	
	/**
	 * Constructor 
	 * @param activity Activity to host the view
	 * @param host View host
	 * @param listener Progress listener
	 */
	public WebBrowserView(final MainActivity activity, 
			              final ViewHost host,
			              final ProgressListener listener) {
	    this.activity = activity;
	    this.host = host;		
		final LayoutInflater inflater = activity.getLayoutInflater();
		browserView = inflater.inflate(R.layout.web_browser, null, false);
		// The editor is inflated with the host's context, while the browser layout uses the
		// activity's inflater.
		urlEditor = createUrlEditor(LayoutInflater.from(this.host.getContext()));
		browser = new BrowserController(activity, 
				 browserView, urlEditor, new BrowserPageController(activity));
		// Created after the browser controller because it takes that controller; the full-screen
		// controller finds its layouts inside the inflated browser view.
		bookmarks = new BookmarkController(activity, browser);			
		fullScreen = new FullScreenController(browserView, host);
		
		// The chrome client gets the same bookmark and full-screen instances as this view, so the
		// full-screen state checked in onBackPressed is the one the WebView set.
		final WebViewFactory webViewFactory = 
			new WebViewFactory(activity, 
							   new BrowserWebViewClient(browser), 
							   new BrowserChromeClient(bookmarks, fullScreen, listener),
							   new BrowserDownloadListener(activity),
							   this);
		browser.setWebViewFactory(webViewFactory);		
		
        // Favicons are kept in the app-private tmpIcons directory, opened before the browser
        // initialises; onClose removes them all.
        WebIconDatabase.getInstance().open(this.activity.getDir("tmpIcons", Context.MODE_PRIVATE).getPath());  
        // Runs last, after the factory is set and the icon database opened.
        browser.initialize();                     
	}
	
	@Override
	public String getName() {
		return "WebBrowser";
	}
	
	@Override
	public final Activity getActivity() {
	    return activity;
	}
	
	@Override
	public final void onActivate() {
		super.onActivate();		
        browser.resume();
        
		// Read before the action bar is changed so onDeactivate can put the navigation mode back.
		savedNavigationMode = activity.getSupportActionBar().getNavigationMode();
        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.show();
		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		host.setCustomView(urlEditor, params);
		activity.setTitle(R.string.webBrowserTitle);
	}
	
	@Override
	public final void onDeactivate() {
		super.onDeactivate();
        browser.pause();
		// Restores the mode saved in onActivate, then takes the URL editor out of the action bar.
		activity.getSupportActionBar().setNavigationMode(savedNavigationMode);
		host.removeCustomView();
	}
	
	@Override
	public final void onClose() {
		super.onClose();
		browser.destroy();
		// Clears every stored favicon once the browser is destroyed.
		WebIconDatabase.getInstance().removeAllIcons();
	}
	
	@Override
	public final View getView() {
		return browserView;
	}
	
	@Override
	public final boolean onBackPressed() {
		// True means Back was consumed. Each branch closes one layer, so one press undoes only the
		// top one: full screen first, then the overlay, then bookmarks.
		boolean result = true;
		
		final NavigationKey navKey = Settings.getNavigationKey();
		if (fullScreen.isShowingCustomView()) {
			fullScreen.hideCustomView();					
		} else if (browser.isOverlayShown()) {
		    browser.hideOverlay();
		} else if (bookmarks.isShown()) {
			bookmarks.hide();
		} else
		if (navKey == NavigationKey.PAGE_BACK && browser.canGoBack()) {
			// The controller is told about back navigation before it actually goes back.
			browser.onBackNavigation();
			browser.goBack();
		} else {
			result = super.onBackPressed();
		}
		
		return result;
	}
	
	@Override
	public final boolean onCreateMenu(final Menu menu) {
		// The string resource id doubles as the menu item id, which the first case of
		// onMenuItemSelected matches.
		if (browser.hasDownload()) {
			final MenuItem item = 
				menu.add(Menu.NONE, 
						R.string.downloadMenuTxt, 
						Menu.NONE, 
						R.string.downloadMenuTxt).
						setIcon(R.drawable.ic_menu_download_red);
			// Always shown in the action bar rather than in the overflow menu.
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		activity.getMenuInflater().inflate(R.menu.web_browser_actions, menu);
		return true;
	}
	
	@Override
	public final boolean onMenuItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
            case R.string.downloadMenuTxt:                
                browser.downloadCurrent();
                break;
			case R.id.browserHome:
				browser.goHome();
				break;
			case R.id.browserBookmarks:
				bookmarks.show();
				break;
			case R.id.browserTabs:
				browser.showTabs();
				break;
			case R.id.browserBack:
				browser.goBack();
				break;
			case R.id.browserForward:
				browser.goForward();
				break;				
			case R.id.clearCache: {
				// The sync manager is created before CookieManager is used, as older platforms
				// require.
				CookieSyncManager.createInstance(activity);
				final WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(activity);
				webViewDatabase.clearFormData();
				webViewDatabase.clearUsernamePassword();
				webViewDatabase.clearHttpAuthUsernamePassword();
				// From Lollipop the asynchronous removal is called with no callback; earlier
				// versions use the older call.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				    CookieManager.getInstance().removeAllCookies(null);
				} else {
				    CookieManager.getInstance().removeAllCookie();
				}
				    
				// Form data, stored passwords and cookies are wiped first, then the controller
				// clears its own cache.
				browser.clearCache();
				break;
			}				
			default:
				// Unknown items go to the container's handler, whose result is returned.
				result = super.onMenuItemSelected(item);
				break;
		}
		
		return result;
	}
	
	@Override
	public final void openUrl(final WebView webView, final String url) {
		browser.openUrl(webView, url);
	}

	@Override
	public final void openUrlWithItem(final WebView webView, 
				                final String url, 
				 		        final MasterPlaylist item) {
		browser.openUrlWithItem(webView, url, item);
	}
	
	/**
	 * Loads page from url editor
	 * @param url Url
	 */
    public final void loadUrl(final String url) {
        browser.loadUrl(url);
    }
    
    /**
     * Refreshes view
     */
    public final void refresh() {
        browser.refresh();
    }
    
	/** 
	 * Creates url editor
	 * @param inflater Layout inflater
	 * @return Url editor
	 */
	protected abstract EditText createUrlEditor(final LayoutInflater inflater);
}
