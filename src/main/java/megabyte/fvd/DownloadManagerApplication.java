/*
 * Keeps the one running Application in a static field when it is created, so code without a
 * Context can reach the app context and the default preferences through it.
 */
package megabyte.fvd;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application: holds the instance and the preferences that every part of the app reads.
 */
public class DownloadManagerApplication extends Application {
    private static DownloadManagerApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null before this line runs, and getAppContext throws a
        // NullPointerException.
        instance = this;
    }

    /**
     * @return The running application; set before any activity, service or receiver is created.
     */
    public static DownloadManagerApplication getInstance() {
        return instance;
    }

    /**
     * @return The application context.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * @return The default shared preferences, which the settings screen writes.
     */
    public SharedPreferences getPreferences() {
        // A fresh lookup on each call; Settings reads every value through it.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
