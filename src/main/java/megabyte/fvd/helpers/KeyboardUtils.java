/*
 * Closes the on-screen keyboard through the system input method service, using the window token of
 * a view.
 */
package megabyte.fvd.helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers
 */
public final class KeyboardUtils {
    /**
     * Hides the soft keyboard shown for the view
     * @param view View that has the keyboard focus
     */
    public static void hide(final View view) {
        final InputMethodManager imm =
            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard whether the user or the app opened it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
