/*
 * Deletes one bookmark's row from the bookmarks table, matched by its id, and then passes the
 * bookmark's icon name to deleteIcon, as a DbOperation run against the database handed to execute.
 */
package megabyte.fvd.db.dao;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;
import megabyte.fvd.db.dao.util.IconFileAccesser;

final class BookmarkDeleteDbOperation implements DbOperation {

    private static final IconFileAccesser iconFileAccesser = new IconFileAccesser();

    private Bookmark bookmark;

    public BookmarkDeleteDbOperation(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public final void execute(SQLiteDatabase db) {
        db.delete("bookmarks",
                "bookmarkId=?",
                new String[]{Long.toString(bookmark.getId())});

        // Runs whatever db.delete returns, even when no row matched.
        iconFileAccesser.deleteIcon(bookmark.getIconName());
    }
}
