/*
 * Pause button handler. It reads the Download stored as the clicked view's tag and passes it to
 * the adapter's DownloadStarter to pause.
 */
package megabyte.fvd.adapter;

import android.view.View;

import megabyte.fvd.downloadmanager.model.Download;

final class PauseClickListener implements View.OnClickListener {
   final DownloadListAdapter adapter;

   PauseClickListener(DownloadListAdapter adapter) {
      this.adapter = adapter;
   }

   public final void onClick(View v) {
      Download download = (Download)v.getTag();
      this.adapter.downloadManager.pause(download);
   }
}
