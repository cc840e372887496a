/*
 * Holds one row's views and the adapter they belong to, so a recycled row can be rebound through
 * its tag without finding the views again.
 */
package megabyte.fvd.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Child views of one download row, kept in the row's tag so a recycled row is rebound without
 * looking them up again.
 */
final class DownloadRowHolder {
   final DownloadListAdapter adapter;
   ImageView stateIndicator;
   TextView nameText;
   TextView statusText;
   TextView speedText;
   ProgressBar progressBar;
   ImageButton pauseButton;
   ImageButton resumeButton;
   ImageButton restartButton;
   ImageButton cancelButton;

   DownloadRowHolder(DownloadListAdapter adapter) {
      this.adapter = adapter;
   }
}
