/*
 * Starts other screens or apps from an activity: the settings screen through an explicit intent,
 * the system share sheet with a text about the app, and a view intent for the torrent downloader's
 * address, which is read from resources.
 */
package megabyte.fvd.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.activity.SettingsActivity;

/**
 * Drawer actions that leave the main screen: the settings screen, sharing the app and the torrent
 * downloader's page.
 */
public final class AppActions {
    private AppActions() {
    }

    /**
     * Opens the settings screen.
     */
    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * Lets the user pick an app that sends a text with the app's store link.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shareAppText resource is a format string, filled here with the app name and the
        // package name, from which the link in the text is formed.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shareAppText,
                activity.getString(R.string.app_name), activity.getPackageName()));
        // createChooser makes the system show the app picker every time, instead of going straight
        // to a default sharing app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareAppChooserTitle)));
    }

    /**
     * Opens the torrent downloader's page in the store or the browser.
     */
    public static void openTorrentDownloader(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.torrentDownloaderUrl))));
    }
}
