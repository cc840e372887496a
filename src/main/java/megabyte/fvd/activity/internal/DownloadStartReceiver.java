/*
 * Broadcast receiver that parses the intent action into a download message type and reacts only to
 * START_DOWNLOAD_RESP.
 */
package megabyte.fvd.activity.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import megabyte.fvd.downloadmanager.DownloadMessageType;
import megabyte.fvd.downloadmanager.DownloadMessages;

public class DownloadStartReceiver extends BroadcastReceiver {
   public void onReceive(Context context, Intent intent) {
      // Every other message type is ignored. Even for a matching response, the toast is further
      // gated by the setting checked in DownloadQueueNotifier.
      boolean addedToQueue = DownloadMessages.parseType(intent.getAction()) == DownloadMessageType.START_DOWNLOAD_RESP;
      if(addedToQueue) {
         DownloadQueueNotifier.showAddedToQueueToast(context);
      }

   }
}
