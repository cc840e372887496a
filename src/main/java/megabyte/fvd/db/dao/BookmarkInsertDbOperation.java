/*
 * Inserts a bookmark as a new row in the bookmarks table, using the column values BookmarksHelper
 * builds from it, and then hands the bookmark's icon to saveIcon under its icon name.
 */
package megabyte.fvd.db.dao;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.dao.common.BookmarksHelper;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;
import megabyte.fvd.db.dao.util.IconFileAccesser;

class BookmarkInsertDbOperation implements DbOperation {
    private static final String TAG = BookmarkInsertDbOperation.class.getSimpleName();

    private Bookmark bookmark;

    public BookmarkInsertDbOperation(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        long rowId = db.insert("bookmarks",
                null,
                BookmarksHelper.bookmarkToContentValues(bookmark));
        // SQLiteDatabase.insert returns -1 on failure, so the icon is saved only when a row was
        // actually stored.
        if (rowId != -1) {
            IconFileAccesser iconFileAccessor = new IconFileAccesser();
            iconFileAccessor.saveIcon(bookmark.getIconName(), bookmark.getIcon());
        }
    }
}
