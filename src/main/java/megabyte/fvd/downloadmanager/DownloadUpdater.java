/*
 * Checkable pass that walks the service's active downloads, starts each one
 * DownloadConditions.canRun allows and stops the rest by id. check() returns true when at least
 * one startDownload call returned true.
 */
package megabyte.fvd.downloadmanager;

import java.util.Iterator;

import megabyte.fvd.checks.Checkable;
import megabyte.fvd.downloadmanager.model.Download;

final class DownloadUpdater implements Checkable
{
  final DownloadScheduler owner;

  DownloadUpdater(DownloadScheduler scheduler)
  {
    owner = scheduler;
  }

  @Override
  public final boolean check()
  {
    boolean result = false;
    for (Iterator iterator = owner.service.getActiveDownloads().iterator(); iterator.hasNext();)
    {
      Download download = (Download) iterator.next();
      if (DownloadConditions.canRun(download))
      {
        // The non-short-circuit |= keeps the loop going after the first true, so every active
        // download is still visited.
        result |= owner.startDownload(download);
        continue;
      }
      owner.stopDownload(download.getId());
    }
    return result;
  }
}
