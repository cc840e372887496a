/*
 * Worker thread of an AbstractDownload. When NetworkUtils.canDownloadOnPolicy refuses, it records
 * error 2004 and notifies observers without running the download. Otherwise it runs the owner's
 * run() on this thread.
 */
package megabyte.fvd.downloadmanager.engine;

import megabyte.fvd.helpers.NetworkUtils;

final class DownloadRunner extends Thread
{

    final AbstractDownload owner;

    DownloadRunner(AbstractDownload download)
    {
        owner = download;
    }

    @Override
    public final void run()
    {
        if (!NetworkUtils.canDownloadOnPolicy())
        {
            owner.setErrorStatus(2004);
            owner.notifyChanged();
            return;
        } else
        {
            owner.run();
            return;
        }
    }
}
