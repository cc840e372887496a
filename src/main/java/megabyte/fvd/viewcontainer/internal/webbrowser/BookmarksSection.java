/*
 * Presents the browser as a separate Bookmarks section by forwarding its hooks to the BrowserView.
 * Activation also opens the bookmarks list, and onClose is not forwarded.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import megabyte.fvd.viewcontainer.ViewContainer;

/**
 * The Bookmarks section: the browser, shown with its bookmarks list. The browser
 * section closes the browser itself.
 */
final class BookmarksSection extends ViewContainer {
    /** Browser */
    final BrowserView owner;

    /**
     * Constructor
     * @param owner Browser
     */
    BookmarksSection(final BrowserView owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "Bookmarks";
    }

    @Override
    public Activity getActivity() {
        return owner.getActivity();
    }

    @Override
    public View getView() {
        return owner.getView();
    }

    @Override
    public void onActivate() {
        owner.onActivate();
        // Runs after the browser's own activation.
        owner.showBookmarks();
    }

    @Override
    public void onDeactivate() {
        owner.onDeactivate();
    }

    @Override
    public boolean onBackPressed() {
        return owner.onBackPressed();
    }

    @Override
    public boolean onCreateMenu(final Menu menu) {
        return owner.onCreateMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(final MenuItem item) {
        return owner.onMenuItemSelected(item);
    }
}
