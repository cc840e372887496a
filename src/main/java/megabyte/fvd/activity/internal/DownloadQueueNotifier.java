/*
 * Shows a short added-to-queue toast, but only while the matching setting is enabled. Otherwise it
 * does nothing.
 */
package megabyte.fvd.activity.internal;

import android.content.Context;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.config.Settings;

public final class DownloadQueueNotifier {
   public static void showAddedToQueueToast(Context context) {
      if(Settings.isAddedToQueueToastEnabled()) {
         Toast.makeText(context, R.string.downloadAddedToQueue, Toast.LENGTH_SHORT).show();
      }

   }
}
