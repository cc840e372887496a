package megabyte.fvd.nav;

import android.util.Log;

/**
 * Stand-in for the outside navigation hook that is told whenever the user picks a section from the
 * drawer. It only writes the selection to the log.
 */
public final class Navigation {
    static final String TAG = Navigation.class.getSimpleName();

    private Navigation() {
    }

    /**
     * Called before a section chosen in the drawer is shown.
     */
    public static void onSectionSelected() {
        Log.d(TAG, "section selected");
    }
}
