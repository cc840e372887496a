/*
 * Wraps the default preferences as static getters and one setter. The preferences are looked up
 * again on every call, so a value changed on the settings screen is seen at once. The key
 * constants are shared with SettingsActivity, and each getter supplies the default used while a
 * key has never been written. Enum settings are stored as the constant's name and converted with
 * valueOf.
 */
package megabyte.fvd.config;

import android.content.SharedPreferences;
import android.os.Environment;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.settings.ConnectionPolicy;

/**
 * The user's settings, read from the application's preferences; each getter has a default. The
 * settings screen writes list and text values as strings.
 */
public final class Settings {
    /**
     * These strings must match the preference keys the settings screen writes under, since the
     * getters read the same keys.
     */
    public static final String LOW_BATTERY_THRESHOLD = "lowBatteryThreshold";
    public static final String NETWORK_INTERFACE = "downloadNetworkInterface";
    public static final String PROGRESS_NOTIFICATIONS = "downloadProgressNotifications";
    public static final String FINISH_NOTIFICATIONS = "downloadFinishNotifications";
    public static final String FINISH_VIBRATE = "downloadFinishVibrate";
    public static final String ASK_BEFORE_DOWNLOAD = "askBeforeDownload";
    public static final String INTERCEPT_TOAST = "interceptToast";
    public static final String ADDED_TO_QUEUE_TOAST = "addedToQueueToast";
    public static final String DEFAULT_USER_AGENT = "useDefaultUserAgent";
    public static final String CUSTOM_USER_AGENT = "customUserAgent";
    public static final String HOME_PAGE = "homePage";
    public static final String NAVIGATION_KEY = "navigationKey";
    public static final String SHOW_HIDDEN_FILES = "showHiddenFiles";
    public static final String CONFIRM_DELETE = "confirmDelete";
    public static final String DOWNLOAD_DIRECTORY = "downloadDirectory";
    public static final String TUTORIAL_SHOWN = "tutorialShown";

    private Settings() {
    }

    /**
     * Needs the application's onCreate to have run, since getInstance is set there.
     */
    private static SharedPreferences preferences() {
        return DownloadManagerApplication.getInstance().getPreferences();
    }

    /**
     * @return Battery percent below which downloads pause unless charging.
     */
    public static int getMinBatteryLevel() {
        // The threshold is stored as a string and parsed here; for example, "15" gives 15. A
        // non-numeric string makes parseInt throw NumberFormatException.
        return Integer.parseInt(preferences().getString(LOW_BATTERY_THRESHOLD, "15"));
    }

    public static ConnectionPolicy getConnectionPolicy() {
        // valueOf needs the stored string to be the exact name of a ConnectionPolicy constant; any
        // other string throws IllegalArgumentException.
        return ConnectionPolicy.valueOf(preferences().getString(NETWORK_INTERFACE, ConnectionPolicy.ANY_INTERFACE.name()));
    }

    /**
     * @return True when a download found in a page opens the prefilled dialog instead of starting
     * at once.
     */
    public static boolean isAskBeforeDownloadEnabled() {
        return preferences().getBoolean(ASK_BEFORE_DOWNLOAD, true);
    }

    public static boolean isProgressNotificationEnabled() {
        return preferences().getBoolean(PROGRESS_NOTIFICATIONS, true);
    }

    public static boolean isFinishNotificationEnabled() {
        return preferences().getBoolean(FINISH_NOTIFICATIONS, true);
    }

    public static boolean isFinishVibrateEnabled() {
        // Vibration is off by default, while the other notification and toast flags default to on.
        return preferences().getBoolean(FINISH_VIBRATE, false);
    }

    public static boolean isInterceptToastEnabled() {
        return preferences().getBoolean(INTERCEPT_TOAST, true);
    }

    public static boolean isAddedToQueueToastEnabled() {
        return preferences().getBoolean(ADDED_TO_QUEUE_TOAST, true);
    }

    public static boolean useDefaultUserAgent() {
        return preferences().getBoolean(DEFAULT_USER_AGENT, true);
    }

    public static String getCustomUserAgent() {
        return preferences().getString(CUSTOM_USER_AGENT, "");
    }

    public static String getHomePage() {
        return preferences().getString(HOME_PAGE, "https://www.google.com/");
    }

    public static NavigationKey getNavigationKey() {
        // Defaults to PAGE_BACK, so Back goes back in the page history until the user picks
        // otherwise.
        return NavigationKey.valueOf(preferences().getString(NAVIGATION_KEY, NavigationKey.PAGE_BACK.name()));
    }

    public static boolean isShowHiddenFiles() {
        return preferences().getBoolean(SHOW_HIDDEN_FILES, false);
    }

    public static boolean isConfirmDeleteEnabled() {
        return preferences().getBoolean(CONFIRM_DELETE, true);
    }

    /**
     * @return The folder that new downloads go to and the file manager opens.
     */
    public static String getDownloadDirectory() {
        // The public Downloads path is computed on every call, but it is used only when no folder
        // has been stored.
        return preferences().getString(DOWNLOAD_DIRECTORY,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    public static boolean isTutorialShown() {
        return preferences().getBoolean(TUTORIAL_SHOWN, false);
    }

    public static void setTutorialShown() {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isTutorialShown returns true right after this call.
        preferences().edit().putBoolean(TUTORIAL_SHOWN, true).apply();
    }
}
