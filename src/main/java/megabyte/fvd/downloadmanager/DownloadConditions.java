/*
 * One static predicate, true only when the download's status is 1 or 2, NetworkUtils allows
 * downloading under the current policy, and BatteryUtils does not ask for a pause.
 */
package megabyte.fvd.downloadmanager;

import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.helpers.BatteryUtils;
import megabyte.fvd.helpers.NetworkUtils;

/**
 * When a download may run: it is queued or running, the network policy allows downloading and the
 * battery is not low.
 */
final class DownloadConditions
{

    private DownloadConditions()
    {
    }

    static boolean canRun(Download download)
    {
        return (download.isQueued() || download.isRunning())
            && NetworkUtils.canDownloadOnPolicy()
            && !BatteryUtils.shouldPauseForBattery();
    }
}
