/*
 * Routes clicks in the bookmarks overlay to BookmarkController. It tells a delete button from the
 * add button by the Bookmark tag that BookmarkListAdapter puts on each delete button.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.view.View;
import android.widget.AdapterView;

import megabyte.fvd.bookmark.Bookmark;

/**
 * Bookmarks overlay: the add button bookmarks the current page, a row opens its
 * bookmark, a row's delete button (tagged with the bookmark) deletes it
 */
final class BookmarkClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** Bookmark controller */
    final BookmarkController owner;

    /**
     * Constructor
     * @param owner Bookmark controller
     */
    BookmarkClickListener(final BookmarkController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        // Any clicked view without a Bookmark tag is treated as the add button.
        if (v.getTag() instanceof Bookmark) {
            owner.delete((Bookmark) v.getTag());
        } else {
            owner.addCurrentPage();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // getItemAtPosition returns the adapter's item, which is a Bookmark from
        // BookmarkListAdapter.
        owner.open((Bookmark) parent.getItemAtPosition(position));
    }
}
