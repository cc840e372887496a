package megabyte.fvd.ui;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.View;

/**
 * Hosts the views of a section in the action bar and switches full-screen mode.
 */
public interface ViewHost {
    /**
     * @return Context for inflating views that go into the action bar
     */
    Context getContext();

    /**
     * Shows a view in the action bar.
     * @param view View
     * @param params Its layout parameters
     */
    void setCustomView(View view, ActionBar.LayoutParams params);

    /**
     * Removes the view set by setCustomView.
     */
    void removeCustomView();

    /**
     * Called when a full-screen view is shown.
     */
    void onFullScreenShown();

    /**
     * Called when the full-screen view is hidden.
     */
    void onFullScreenHidden();
}
