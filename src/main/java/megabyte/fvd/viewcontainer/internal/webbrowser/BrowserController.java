/*
 * Manages the browser's tabs as a list of WebViews made by WebViewFactory; the current tab sits in
 * the web view container and the others stay detached. showTab is the only path that changes the
 * current tab: it pauses the old tab, swaps the container's child, resumes the new tab, syncs the
 * url editor and clears BrowserPageController's intercepted download. Pages report starts and
 * intercepted urls through onPageStarted, openUrl and openUrlWithItem, which act only for the
 * current tab. setWebViewFactory must come before initialize, and initialize before any method
 * that uses currentTab.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.jodie.downloadvideopro.R;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.activity.MainActivity;
import megabyte.fvd.config.Settings;
import megabyte.fvd.playlist.model.MasterPlaylist;

/**
 * Controls browser tabs: the web views, the current one shown in the browser layout,
 * and the tabs overlay
 */
public final class BrowserController {
	/** Activity */
	final MainActivity activity;
	/** Browser view */
	final View browserView;
	/** Url editor */
	private EditText urlEditor;
	/** Intercepted downloads of the current page */
	private BrowserPageController pageController;
	/** Web view factory */
	private WebViewFactory webViewFactory;
	/** Holds the current web view */
	private ViewGroup webViewContainer;
	/** Tabs overlay */
	private View tabsOverlay;
	/** Tabs list */
	private ListView tabsList;
	/** Open tabs */
	private List tabs = new ArrayList();
	/** Current tab */
	private WebView currentTab;

	/**
	 * Constructor
	 * @param activity Activity
	 * @param browserView Browser view
	 * @param urlEditor Url editor
	 * @param pageController Page controller
	 */
	public BrowserController(final MainActivity activity,
							 final View browserView,
							 final EditText urlEditor,
							 final BrowserPageController pageController) {
		this.activity = activity;
		this.browserView = browserView;
		this.urlEditor = urlEditor;
		this.pageController = pageController;
		webViewContainer = (ViewGroup) browserView.findViewById(R.id.webViewContainer);
		tabsOverlay = browserView.findViewById(R.id.tabsOverlay);
		tabsList = (ListView) browserView.findViewById(R.id.tabsList);
		// One listener serves both the tab rows and the new-tab button.
		final TabsOverlayListener listener = new TabsOverlayListener(this);
		tabsList.setOnItemClickListener(listener);
		browserView.findViewById(R.id.newTabButton).setOnClickListener(listener);
	}

	/**
	 * @param factory Factory of the tabs' web views
	 */
	public void setWebViewFactory(final WebViewFactory factory) {
		webViewFactory = factory;
	}

	/**
	 * Opens the first tab
	 */
	public void initialize() {
		openTab();
	}

	/**
	 * Opens a new tab with the home page and shows it
	 */
	void openTab() {
		// Requires setWebViewFactory to have been called; the tab is added before showTab, so it
		// takes the last list position.
		final WebView webView = webViewFactory.createWebView();
		tabs.add(webView);
		showTab(webView);
	}

	/**
	 * Shows the tab at the given position of the tabs list
	 * @param position Tab position
	 */
	void switchTab(final int position) {
		// The overlay's rows are built in tabs order, so a row position indexes this list
		// directly.
		showTab((WebView) tabs.get(position));
	}

	/**
	 * Shows the web view in the browser layout and hides the overlay
	 * @param webView Web view
	 */
	private void showTab(final WebView webView) {
		// The tab that is leaving is paused before it is detached; currentTab is null only when
		// the first tab opens.
		if (currentTab != null) {
			currentTab.onPause();
		}
		// The container holds only one web view at a time.
		webViewContainer.removeAllViews();
		webViewContainer.addView(webView);
		currentTab = webView;
		currentTab.onResume();
		// A new tab has no url yet, so the editor is cleared.
		urlEditor.setText(webView.getUrl());
		// Intercepted downloads belong to the tab that was shown before, so they are dropped.
		pageController.clear();
		hideOverlay();
	}

	/**
	 * @return Current tab
	 */
	WebView getCurrentTab() {
		return currentTab;
	}

	/**
	 * Resumes the current tab
	 */
	public void resume() {
		// Requires a current tab, so this works only after initialize; resumeTimers and
		// pauseTimers act on all web views in the process, not just this tab.
		currentTab.onResume();
		currentTab.resumeTimers();
	}

	/**
	 * Pauses the current tab
	 */
	public void pause() {
		currentTab.onPause();
		currentTab.pauseTimers();
	}

	/**
	 * Destroys all tabs
	 */
	public void destroy() {
		// Views are detached from the layout before they are destroyed.
		webViewContainer.removeAllViews();
		for (final Object tab : tabs) {
			((WebView) tab).destroy();
		}
		tabs.clear();
	}

	/**
	 * @return True if the tabs overlay is shown
	 */
	public boolean isOverlayShown() {
		return tabsOverlay.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the tabs overlay
	 */
	public void hideOverlay() {
		tabsOverlay.setVisibility(View.GONE);
	}

	/**
	 * Shows the tabs overlay with a row per open tab
	 */
	public void showTabs() {
		final List titles = new ArrayList();
		for (final Object tab : tabs) {
			final WebView webView = (WebView) tab;
			final String title = webView.getTitle();
			// An untitled tab is listed by its url, and a tab with no url yet as the text "null".
			titles.add(title != null && !title.isEmpty() ? title : String.valueOf(webView.getUrl()));
		}
		tabsList.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, titles));
		tabsOverlay.setVisibility(View.VISIBLE);
		tabsOverlay.bringToFront();
	}

	/**
	 * @return True if the current tab has a previous page
	 */
	public boolean canGoBack() {
		return currentTab.canGoBack();
	}

	/**
	 * Called before Back navigates to the previous page: the intercepted download
	 * belongs to the page that is left
	 */
	public void onBackNavigation() {
		pageController.clear();
	}

	/**
	 * Goes to the previous page
	 */
	public void goBack() {
		// Checked here so a call with no history does nothing.
		if (currentTab.canGoBack()) {
			currentTab.goBack();
		}
	}

	/**
	 * Goes to the next page
	 */
	public void goForward() {
		if (currentTab.canGoForward()) {
			currentTab.goForward();
		}
	}

	/**
	 * Loads the home page
	 */
	public void goHome() {
		currentTab.loadUrl(Settings.getHomePage());
	}

	/**
	 * @return True if the current page has an intercepted download
	 */
	public boolean hasDownload() {
		// True while the page controller holds either an intercepted url or a playlist item.
		return pageController.state.hasUrlOrItem();
	}

	/**
	 * Downloads the intercepted url or playlist
	 */
	public void downloadCurrent() {
		pageController.handleDownloadClick();
	}

	/**
	 * Clears the cache of every tab
	 */
	public void clearCache() {
		for (final Object tab : tabs) {
			((WebView) tab).clearCache(true);
		}
	}

	/**
	 * Sets an url intercepted on a page of the current tab
	 * @param webView Web view of the page
	 * @param url Url
	 */
	public void openUrl(final WebView webView, final String url) {
		// Web views of background tabs still report intercepts; these are dropped so the download
		// refers only to the page on screen.
		if (webView == currentTab) {
			pageController.loadUrl(url, false);
		}
	}

	/**
	 * Sets a master playlist intercepted on a page of the current tab
	 * @param webView Web view of the page
	 * @param url Playlist url
	 * @param item Master playlist
	 */
	public void openUrlWithItem(final WebView webView, final String url, final MasterPlaylist item) {
		if (webView == currentTab) {
			pageController.loadUrlWithItem(url, item, false);
		}
	}

	/**
	 * Loads the typed url in the current tab
	 * @param url Url, with or without its scheme
	 */
	public void loadUrl(final String url) {
		// The input is trimmed, then guessUrl adds a scheme when it is missing, so "example.com"
		// becomes an http URL; focus then moves from the url editor to the page.
		currentTab.loadUrl(URLUtil.guessUrl(url.trim()));
		currentTab.requestFocus();
	}

	/**
	 * Reloads the current page
	 */
	public void refresh() {
		currentTab.reload();
	}

	/**
	 * A page starts loading: the intercepted state of the previous page is cleared
	 * @param webView Web view
	 */
	public void onPageStarted(final WebView webView) {
		// Only the current tab updates the editor and clears intercepts; page starts in background
		// tabs are ignored.
		if (webView == currentTab) {
			urlEditor.setText(webView.getUrl());
			pageController.clear();
		}
	}
}
