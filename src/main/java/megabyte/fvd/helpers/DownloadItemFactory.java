/*
 * Builds Download objects whose path is an absolute file in the configured download folder, named
 * either from the URL itself or from a given name.
 */
package megabyte.fvd.helpers;

import java.io.File;

import megabyte.fvd.config.Settings;
import megabyte.fvd.downloadmanager.model.Download;

/**
 * Makes new downloads, saved in the download folder, for DownloadStarter.
 */
public final class DownloadItemFactory {
    private DownloadItemFactory() {
    }

    /**
     * A download of a playlist entry: its URL resolved against the page, named after that URL.
     */
    public static Download create(String pageUrl, String entryUrl) {
        String url = UrlUtils.resolve(pageUrl, entryUrl);
        return createNamed(FileNames.sanitizeFileName(url), url);
    }

    /**
     * A download of the URL saved under the name, without the characters a file name cannot hold.
     */
    public static Download createNamed(String name, String url) {
        // Removing slashes keeps the name from adding subfolders, and getAbsolutePath gives a full
        // path whatever form the folder setting has.
        return new Download(new File(Settings.getDownloadDirectory(), TextSanitizer.removeInvalidChars(name)).getAbsolutePath(), url);
    }
}
