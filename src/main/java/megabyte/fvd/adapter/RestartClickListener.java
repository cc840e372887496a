/*
 * Restart button handler, shown only for failed downloads. It takes the Download from the clicked
 * view's tag and restarts it through the adapter's DownloadStarter.
 */
package megabyte.fvd.adapter;

import android.view.View;

import megabyte.fvd.downloadmanager.model.Download;

final class RestartClickListener implements View.OnClickListener {
   final DownloadListAdapter adapter;

   RestartClickListener(DownloadListAdapter adapter) {
      this.adapter = adapter;
   }

   public final void onClick(View v) {
      Download download = (Download)v.getTag();
      this.adapter.downloadManager.restart(download);
   }
}
