/*
 * Resume button handler for paused or failed downloads. It reads the Download from the clicked
 * view's tag and resumes it through the adapter's DownloadStarter.
 */
package megabyte.fvd.adapter;

import android.view.View;

import megabyte.fvd.downloadmanager.model.Download;

final class ResumeClickListener implements View.OnClickListener {
   final DownloadListAdapter adapter;

   ResumeClickListener(DownloadListAdapter adapter) {
      this.adapter = adapter;
   }

   public final void onClick(View v) {
      Download download = (Download)v.getTag();
      this.adapter.downloadManager.resume(download);
   }
}
