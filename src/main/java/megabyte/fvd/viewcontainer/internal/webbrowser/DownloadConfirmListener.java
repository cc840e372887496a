/*
 * Receives the playlist entry picked in the dialog opened by
 * BrowserPageController.handleDownloadClick. It starts a download built from the intercepted page
 * URL and the entry URL, then clears the controller's state, which also rebuilds the options menu.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.helpers.DownloadItemFactory;
import megabyte.fvd.helpers.ItemSelectedListener;
import megabyte.fvd.playlist.PlaylistEntry;

final class DownloadConfirmListener implements ItemSelectedListener {
	final BrowserPageController owner;
	
	/**
	 * Constructor 
	 * @param owner Page controller
	 */
	DownloadConfirmListener(BrowserPageController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemSelected(PlaylistEntry entry) {
		new DownloadStarter().start(
			DownloadItemFactory.create(owner.state.url, entry.url));
		owner.clear();
	}
}
