/*
 * Drives the bookmarks overlay inside the browser layout, using BookmarksDao for storage and
 * BrowserController for the current tab and for loading pages. Every change to the stored
 * bookmarks is followed by refresh, which replaces the list's adapter with a new
 * BookmarkListAdapter over dao.loadAll, so the list follows the database. Clicks come back here
 * through BookmarkClickListener: a row opens its bookmark, a delete button deletes it, and the add
 * button adds the current page.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jodie.downloadvideopro.R;

import java.util.UUID;

import megabyte.fvd.activity.MainActivity;
import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.BookmarksDao;

/**
 * Controls the bookmarks overlay of the browser: lists the stored bookmarks,
 * adds the current page, opens and deletes a bookmark
 */
public final class BookmarkController {
	/** Activity */
	final MainActivity activity;
	/** Browser controller */
	private BrowserController browser;
	/** Bookmarks overlay */
	private View overlay;
	/** Bookmarks list */
	private ListView list;
	/** Bookmarks dao */
	private BookmarksDao dao = DaoRegistry.getBookmarksDao();

	/**
	 * Constructor. The overlay keeps the controller as its tag, so that
	 * the browser section can show the list
	 * @param activity Activity
	 * @param browser Browser controller
	 */
	public BookmarkController(final MainActivity activity, final BrowserController browser) {
		this.activity = activity;
		this.browser = browser;
		// Views are looked up in the browser controller's layout, so that controller must already
		// be built.
		overlay = browser.browserView.findViewById(R.id.bookmarksOverlay);
		list = (ListView) overlay.findViewById(R.id.bookmarksList);
		final BookmarkClickListener listener = new BookmarkClickListener(this);
		list.setOnItemClickListener(listener);
		overlay.findViewById(R.id.addBookmarkButton).setOnClickListener(listener);
	}

	/**
	 * Stores the page icon on the bookmark of the page, if there is one
	 * @param url Page url
	 * @param icon Page icon
	 */
	public void setIcon(final String url, final Bitmap icon) {
		final Bookmark bookmark = dao.load(url);
		if (bookmark != null) {
			dao.updateIcon(bookmark.getId(), icon);
			// Skipped while the overlay is hidden, because show refreshes anyway.
			if (isShown()) {
				refresh();
			}
		}
	}

	/**
	 * @return True if the bookmarks overlay is shown
	 */
	public boolean isShown() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the bookmarks overlay
	 */
	public void show() {
		refresh();
		overlay.setVisibility(View.VISIBLE);
		// Brought to front so it draws over its siblings in the browser layout.
		overlay.bringToFront();
	}

	/**
	 * Hides the bookmarks overlay
	 */
	public void hide() {
		overlay.setVisibility(View.GONE);
	}

	/**
	 * Bookmarks the page of the current tab with its title and icon
	 */
	void addCurrentPage() {
		final WebView webView = browser.getCurrentTab();
		final String url = webView.getUrl();
		// A tab that has not loaded a page has a null url and is not bookmarked.
		if (url != null) {
			final String title = webView.getTitle();
			// Id 0 is passed; a missing or empty title falls back to the url, so an untitled page
			// is listed by its address.
			final Bookmark bookmark = new Bookmark(0, title != null && !title.isEmpty() ? title : url,
					url, UUID.randomUUID().toString());
			bookmark.setIcon(webView.getFavicon());
			dao.insert(bookmark);
			refresh();
		}
	}

	/**
	 * Opens the bookmark in the current tab
	 * @param bookmark Bookmark
	 */
	void open(final Bookmark bookmark) {
		// The overlay is hidden first so the page shows while it loads.
		hide();
		browser.loadUrl(bookmark.getUrl());
	}

	/**
	 * Deletes the bookmark
	 * @param bookmark Bookmark
	 */
	void delete(final Bookmark bookmark) {
		dao.delete(bookmark);
		refresh();
	}

	/**
	 * Fills the list with the stored bookmarks
	 */
	private void refresh() {
		// A new adapter is built on each call, which also makes a new click listener for the
		// delete buttons.
		list.setAdapter(new BookmarkListAdapter(this, dao.loadAll()));
	}
}
