/*
 * Adapts a list of Bookmark objects to the overlay's ListView. getView reuses recycled rows, so it
 * sets every field on each call, and it tags the delete button with its bookmark for
 * BookmarkClickListener. A missing icon is read from the icon file and cached on the bookmark
 * object.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jodie.downloadvideopro.R;

import java.util.List;

import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.dao.util.IconFileAccesser;

/**
 * Rows of the bookmarks overlay: icon, name and delete button. A bookmark read
 * back from the database gets its icon from its icon file.
 */
final class BookmarkListAdapter extends BaseAdapter {
    /** Bookmark controller */
    final BookmarkController owner;
    /** Bookmarks */
    private final List bookmarks;
    /** Delete and add listener */
    private final BookmarkClickListener listener;

    /**
     * Constructor
     * @param owner Bookmark controller
     * @param bookmarks Bookmarks to list
     */
    BookmarkListAdapter(final BookmarkController owner, final List bookmarks) {
        this.owner = owner;
        this.bookmarks = bookmarks;
        // One listener per adapter serves every delete button; each button's tag picks the
        // bookmark.
        listener = new BookmarkClickListener(owner);
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(final int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The bookmark's database id also serves as the row id.
        return ((Bookmark) bookmarks.get(position)).getId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = convertView != null ? convertView
                : owner.activity.getLayoutInflater().inflate(R.layout.bookmark_list_row, parent, false);
        final Bookmark bookmark = (Bookmark) bookmarks.get(position);
        Bitmap icon = bookmark.getIcon();
        if (icon == null) {
            // Loaded on first display and kept on the bookmark, so scrolling back does not read
            // the file again; if it is still null, the row shows no image.
            icon = new IconFileAccesser().loadIcon(bookmark.getIconName());
            bookmark.setIcon(icon);
        }
        ((ImageView) row.findViewById(R.id.bookmarkIcon)).setImageBitmap(icon);
        ((TextView) row.findViewById(R.id.bookmarkName)).setText(bookmark.getName());
        final View delete = row.findViewById(R.id.bookmarkDelete);
        // Set on every call, because a recycled row can still carry another bookmark's tag.
        delete.setTag(bookmark);
        delete.setOnClickListener(listener);
        return row;
    }
}
