/*
 * Holds the intercepted URL and optional master playlist for the current page. Every setter starts
 * from a cleared state, so an old playlist never survives a new URL.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import megabyte.fvd.playlist.model.MasterPlaylist;

/**
 * Stores current page state: intercepted url and master playlist
 */
public final class PageState {
	/** Current url */
	public String url = null;
	/** Current item */
	public MasterPlaylist item = null;

	/**
	 * Sets new url value
	 * @param url New url
	 */
	public void setUrl(final String url) {
		clear();
		this.url = url;		
	}
	
	/**
	 * Sets url with item
	 * @param url New url
	 * @param item New item
	 */
	public void setUrlWithItem(final String url, final MasterPlaylist item) {
		// setUrl clears the previous item first, then the new item is stored.
		setUrl(url);
		this.item = item;
	}
	
	/**
	 * Clears the state
	 */
	public void clear() {
		url = null;
		item = null;
	}
	
	/**
	 * @return True if state has an url, but no item
	 */
	public boolean isUrlOnly() {
		// After setUrlWithItem(null, item) the state holds an item but no URL, so both this method
		// and hasUrlAndItem return false.
		return item == null && url != null;
	}
	
	/**
	 * @return True if state has a both url and item
	 */
	public boolean hasUrlAndItem() {
		return item != null && url != null;
	}
	
	/**
	 * @return True if state has an url
	 */
	public boolean hasUrl() {
		return url != null;
	}
	
	/**
	 * @return True if state has item
	 */
	public boolean hasItem() {
	    return item != null;
	}
	
	/**
	 * @return True if state has url or item
	 */
	public boolean hasUrlOrItem() {
		return hasUrl() || hasItem();
	}
}
