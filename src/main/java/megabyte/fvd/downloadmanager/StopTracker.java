/*
 * Passes StopThread's report to the service: onStopped posts a DOWNLOAD_STOPPED message with the
 * boxed id, so handleMessage finishes the stop on the main thread.
 */
package megabyte.fvd.downloadmanager;

/**
 * Hands StopThread's report over to the service's main thread.
 */
final class StopTracker
{

    final DownloadService owner;

    StopTracker(DownloadService service)
    {
        owner = service;
    }

    /**
     * Called by StopThread once the download's worker has ended.
     */
    final void onStopped(long downloadId)
    {
        owner.handler.obtainMessage(DownloadService.DOWNLOAD_STOPPED, Long.valueOf(downloadId)).sendToTarget();
    }
}
