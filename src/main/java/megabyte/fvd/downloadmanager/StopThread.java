/*
 * Background thread that stops one AbstractDownload with a given status and error code and waits
 * for its worker thread to end. It then reports the id to the service's stopTracker. Any exception
 * from stopping or waiting is caught, so the tracker is told in every case.
 */
package megabyte.fvd.downloadmanager;

import megabyte.fvd.downloadmanager.engine.AbstractDownload;

final class StopThread extends Thread
{

    private AbstractDownload download;
    private int errorReason;
    final DownloadService service;
    private int statusCode;

    StopThread(DownloadService service, AbstractDownload download)
    {
        // Defaults to status 4, the status that failIfNotPaused leaves untouched, and error code
        // 0.
        this(service, download, 4, 0);
    }

    StopThread(DownloadService service, AbstractDownload download, int statusCode, int errorReason)
    {
        this.service = service;
        this.download = download;
        this.statusCode = statusCode;
        this.errorReason = errorReason;
    }

    @Override
    public void run()
    {
        try
        {
            download.stop(statusCode, errorReason);
            download.awaitFinish();
        }
        catch (Exception e)
        {
        }

        // Placed after the catch so it is reached even when stop or awaitFinish throws.
        service.stopTracker.onStopped(download.getId());
    }
}
