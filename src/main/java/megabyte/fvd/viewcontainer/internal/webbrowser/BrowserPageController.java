/*
 * Tracks the single URL or master playlist intercepted on the current browser page and turns a
 * download click into the matching action. New URLs and playlists replace the shared PageState,
 * optionally show a toast, and ask the activity to rebuild its options menu. A click either opens
 * a playlist selection dialog, whose DownloadConfirmListener later clears the state, or downloads
 * the bare URL and clears at once.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.activity.MainActivity;
import megabyte.fvd.config.Settings;
import megabyte.fvd.helpers.DialogFactory;
import megabyte.fvd.helpers.DownloadLauncher;
import megabyte.fvd.playlist.model.MasterPlaylist;

/**
 * Controls intercepted downloads of browser pages
 */
public final class BrowserPageController {
	/** Activity */
	private MainActivity activity;
	/** Stores page state */
	PageState state = new PageState();
	
	/**
	 * Constructor
	 * @param act Activity
	 */
	public BrowserPageController(final MainActivity act) {
		activity = act;
	}
	
	/**
	 * Sets intercepted url
	 * @param url Url
	 * @param skipToast Skip toast
	 */
	public void loadUrl(final String url, final boolean skipToast) {
		// A null or empty URL drops whatever was held, including a playlist, and still rebuilds
		// the menu.
		if (url == null || url.isEmpty()) {
			clear();
		} else // URL cannot be the same 
			if (!state.hasUrl() || !state.url.equals(url)) {
				state.setUrl(url);
				if (!skipToast) {
					showInterceptToast();
				}
				activity.supportInvalidateOptionsMenu();
			}
	}
	
	/**
	 * Sets intercepted url with item 
	 * @param url Url
	 * @param item Item
	 * @param skipToast Skip toast
	 */
	public void loadUrlWithItem(final String url, final MasterPlaylist item, final boolean skipToast) {
		if (item == null) {
			clear();
		} else // Master playlist cannot be the same
			if (!state.hasItem() || !state.url.equals(url)) {
				state.setUrlWithItem(url, item);
				if (!skipToast) {
					showInterceptToast();
				}
				activity.supportInvalidateOptionsMenu();
			}
	}
	
	/**
	 * Clears the current state
	 */
	public void clear() {
		state.clear();
		activity.supportInvalidateOptionsMenu();		
	}
	
	/**
	 * Handles download click for an intercepted url or playlist
	 */
	public void handleDownloadClick() {
		// When nothing is held, or only a playlist without a URL, the click does nothing.
		if (state.hasUrlAndItem()) {
			DialogFactory.createPlaylistSelectionDialog(
					activity, state.item, new DownloadConfirmListener(this)).show();

		} else if (state.isUrlOnly()) {
			DownloadLauncher.startDownload(activity, state.url);
			clear();
		} 
	}
	
	/**
	 * Shows toast that page is intercepted
	 */
	private void showInterceptToast() {
		if (Settings.isInterceptToastEnabled()) {
			Toast.makeText(activity, 
					R.string.downloadIntercepted, 
					Toast.LENGTH_SHORT).show();			
		}		
	}
}
