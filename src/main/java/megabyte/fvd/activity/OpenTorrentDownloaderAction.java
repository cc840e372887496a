/*
 * Drawer command that records a get_torrent_downloader analytics event first and then hands the
 * activity to AppActions.openTorrentDownloader.
 */
package megabyte.fvd.activity;

import megabyte.fvd.helpers.Analytics;
import megabyte.fvd.helpers.AppActions;

final class OpenTorrentDownloaderAction implements MenuAction {
   final MainActivity activity;

   OpenTorrentDownloaderAction(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      Analytics.logEvent("get_torrent_downloader");
      AppActions.openTorrentDownloader(this.activity);
   }
}
