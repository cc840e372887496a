package megabyte.fvd.helpers;

import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.playlist.PlaylistEntry;

/**
 * Downloads the picked entry, its URL resolved relative to the URL held in name.
 */
final class FileNameSelectionListener implements ItemSelectedListener {
    private final String name;

    FileNameSelectionListener(String str) {
        this.name = str;
    }

    @Override
    public final void onItemSelected(PlaylistEntry playlistEntry) {
        new DownloadStarter().startDownload(UrlUtils.resolve(this.name, playlistEntry.url));
    }
}
