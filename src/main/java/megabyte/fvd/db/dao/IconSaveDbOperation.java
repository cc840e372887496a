/*
 * Wraps a bookmark icon save as a DbOperation: execute passes the bookmark's icon name and icon to
 * saveIcon and never touches the database it is given.
 */
package megabyte.fvd.db.dao;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;
import megabyte.fvd.db.dao.util.IconFileAccesser;

final class IconSaveDbOperation implements DbOperation {
    private Bookmark bookmark;

    public IconSaveDbOperation(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public final void execute(SQLiteDatabase db) {
        IconFileAccesser iconFileAccessor = new IconFileAccesser();
        iconFileAccessor.saveIcon(bookmark.getIconName(), bookmark.getIcon());
    }
}
