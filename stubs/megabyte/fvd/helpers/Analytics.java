package megabyte.fvd.helpers;

import android.util.Log;

/**
 * Stand-in for the analytics service that the app reports user events to. It only writes each
 * event to the log; nothing is sent anywhere.
 */
public final class Analytics {
    static final String TAG = Analytics.class.getSimpleName();

    private Analytics() {
    }

    /**
     * Records a named user event.
     * @param event Event name, e.g. "share"
     */
    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
