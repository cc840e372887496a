/*
 * Turns every network broadcast into a CONNECTIVITY_CHANGE_IND request to DownloadService without
 * reading the Intent; the service queues lost-connection downloads again when the policy allows.
 */
package megabyte.fvd.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells DownloadService that the network changed (CONNECTIVITY_CHANGE_IND).
 */
public class ConnectivityReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        new DownloadStarter().send(DownloadMessageType.CONNECTIVITY_CHANGE_IND);
    }
}
