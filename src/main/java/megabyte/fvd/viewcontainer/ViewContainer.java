/*
 * Base type for a main-screen section. Subclasses supply the name, activity and view, and override
 * the lifecycle, Back and menu hooks as needed; by default those hooks do nothing.
 */
package megabyte.fvd.viewcontainer;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A section of the main screen: its view, its menu and its share of the Back key.
 */
public abstract class ViewContainer {
    /**
     * @return Section name
     */
    public abstract String getName();

    /**
     * @return Activity that hosts the section
     */
    public abstract Activity getActivity();

    /**
     * @return Section view
     */
    public abstract View getView();

    /**
     * Called when the section is shown.
     */
    public void onActivate() {
    }

    /**
     * Called when another section is shown instead.
     */
    public void onDeactivate() {
    }

    /**
     * Called when the activity is destroyed.
     */
    public void onClose() {
    }

    /**
     * @return True if the section handled Back
     */
    public boolean onBackPressed() {
        // The default leaves Back unhandled, so the caller goes on with its own handling.
        return false;
    }

    /**
     * Adds the section's items to the options menu.
     * @param menu Menu
     * @return True if items were added
     */
    public boolean onCreateMenu(Menu menu) {
        // The default adds no items.
        return false;
    }

    /**
     * @param item Selected item
     * @return True if the section handled the item
     */
    public boolean onMenuItemSelected(MenuItem item) {
        // The default leaves every item to other handlers.
        return false;
    }
}
