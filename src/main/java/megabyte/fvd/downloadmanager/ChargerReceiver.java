/*
 * Turns every charger broadcast into a BATTERY_CHARGER_STATE_CHANGE_IND request to DownloadService
 * without reading the Intent; the service decides whether battery-held downloads are queued again.
 */
package megabyte.fvd.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells DownloadService that a charger was plugged in or out (BATTERY_CHARGER_STATE_CHANGE_IND).
 */
public class ChargerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        new DownloadStarter().send(DownloadMessageType.BATTERY_CHARGER_STATE_CHANGE_IND);
    }
}
