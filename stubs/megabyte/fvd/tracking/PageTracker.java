package megabyte.fvd.tracking;

import android.util.Log;

/**
 * Stand-in for the page tracking service that the browser reports every started page to. It only
 * writes each page start to the log; nothing is sent anywhere.
 */
public final class PageTracker {
    static final String TAG = PageTracker.class.getSimpleName();

    private PageTracker() {
    }

    /**
     * Called when the browser starts loading a page.
     */
    public static void onPageStarted() {
        Log.d(TAG, "page started");
    }
}
