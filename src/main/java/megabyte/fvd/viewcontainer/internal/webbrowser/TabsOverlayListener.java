/*
 * One listener for the tabs overlay: a click on the new tab button opens a tab, and a click on a
 * row switches to the tab at that row's position, so the row order has to match the controller's
 * tab order.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tabs overlay: a row switches to its tab, the new tab button opens one
 */
final class TabsOverlayListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** Browser controller */
    final BrowserController owner;

    /**
     * Constructor
     * @param owner Browser controller
     */
    TabsOverlayListener(final BrowserController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        owner.openTab();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        owner.switchTab(position);
    }
}
