/*
 * Connects the playlist picker to the download starter. Each selection starts a new download
 * through a fresh DownloadStarter without choosing a file name.
 */
package megabyte.fvd.helpers;

import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.playlist.PlaylistEntry;

/**
 * Downloads the picked entry, its URL resolved relative to pageUrl.
 */
final class FileNameSelectionListener implements ItemSelectedListener {
    /**
     * Holds the URL reported along with the resolved master playlist, which serves as the base for
     * resolving relative entry URLs.
     */
    private final String pageUrl;

    FileNameSelectionListener(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    public final void onItemSelected(PlaylistEntry playlistEntry) {
        new DownloadStarter().startDownload(UrlUtils.resolve(this.pageUrl, playlistEntry.url));
    }
}
