/*
 * Starts a download from a URL right away, or, when the ask-before-download setting is on, opens
 * the new-download dialog prefilled with a name that FileNames.sanitizeFileName derives from that
 * URL.
 */
package megabyte.fvd.helpers;

import android.app.Activity;

import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.config.Settings;

public final class DownloadLauncher {
    public static void startDownload(Activity activity, String url) {
        if (Settings.isAskBeforeDownloadEnabled()) {
            DialogFactory.createPrefilledDownloadDialog(activity, FileNames.sanitizeFileName(url), url).show();
        } else {
            new DownloadStarter().startDownload(url);
        }
    }
}
