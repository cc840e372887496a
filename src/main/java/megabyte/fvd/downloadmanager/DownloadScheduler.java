/*
 * Decides which downloads run and records why the others are held back. check hands the work to a
 * DownloadUpdater that is given this scheduler. startDownload creates the target folder before it
 * asks the service to run a download. stopDownload writes the hold-back reason into the stored
 * row.
 */
package megabyte.fvd.downloadmanager;

import java.io.File;

import megabyte.fvd.checks.Checkable;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.helpers.NetworkUtils;

/**
 * Starts and stops the service's downloads as DownloadConditions allow; the service runs check on
 * every change.
 */
final class DownloadScheduler
{

    final DownloadService service;
    private final Checkable updater;

    DownloadScheduler(DownloadService service)
    {
        this.service = service;
        updater = new DownloadUpdater(this);
    }

    /**
     * Starts every queued or running download that may run and holds back the others. Returns true
     * if any was started.
     */
    final boolean check()
    {
        return updater.check();
    }

    /**
     * Starts a download that is neither running nor being stopped. One whose folder cannot be made
     * is held back with status 16 and reason 2006 instead.
     */
    final boolean startDownload(Download download)
    {
        if (service.isActive(download.getId()))
        {
            return false;
        }
        File folder = new File(download.getFilePath()).getParentFile();
        // A null parent means no folder is needed. If mkdirs fails, the row is marked failed with
        // reason 2006, and restore(2006) queues it again when the app starts or returns to the
        // foreground.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs())
        {
            DaoRegistry.getDownloadDao().updateStatus(download.getId(), 16, 2006);
            return false;
        }
        service.run(download);
        return true;
    }

    /**
     * Holds a download back with status 16: reason 2004 while the network policy refuses, else
     * 2005 for a low battery. A running one is stopped with that status.
     */
    final void stopDownload(long downloadId)
    {
        // The network is tested first, so reason 2004 wins when the policy refuses even if the
        // battery is also low.
        int errorReason = NetworkUtils.canDownloadOnPolicy() ? 2005 : 2004;
        // stop returns false when nothing runs here, so the reason is then written to the row
        // directly.
        if (!service.stop(downloadId, 16, errorReason))
        {
            DaoRegistry.getDownloadDao().updateStatus(downloadId, 16, errorReason);
        }
    }
}
