/*
 * Converts bookmarks to and from database rows. bookmarkToContentValues builds the values for an
 * insert or update, keyed by the same strings as the public column-name constants.
 * cursorToBookmarks reads rows back by fixed column position, so a query passed to it must select
 * id, name, url and icon file name in that order.
 */
package megabyte.fvd.db.dao.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.bookmark.Bookmark;

public class BookmarksHelper
{
    public static final String BOOKMARK_ICON_FILENAME_FIELD_NAME = "bookmarkIconFileName";

    public static final String BOOKMARK_ID_FIELD_NAME = "bookmarkId";

    public static final String BOOKMARK_NAME_FIELD_NAME = "bookmarkName";

    public static final String BOOKMARK_URL_FIELD_NAME = "bookmarkUrl";

    /**
     * These positions are used only by cursorToBookmarks and depend on the query's column order,
     * not on the ContentValues keys; a different projection order would put the wrong values into
     * each Bookmark.
     */
    private static final int BOOKMARK_ICON_FILENAME_FIELD_NAME_IDX = 3;

    private static final int BOOKMARK_ID_FIELD_NAME_IDX = 0;

    private static final int BOOKMARK_NAME_FIELD_NAME_IDX = 1;

    private static final int BOOKMARK_URL_FIELD_NAME_IDX = 2;

    private BookmarksHelper()
    {
    }

    public static ContentValues bookmarkToContentValues(Bookmark b)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookmarkId", Long.valueOf(b.getId()));
        contentValues.put("bookmarkName", b.getName());
        contentValues.put("bookmarkUrl", b.getUrl());
        contentValues.put("bookmarkIconFileName", b.getIconName());
        return contentValues;
    }

    public static List cursorToBookmarks(Cursor cursor)
    {
        ArrayList bookmarks = new ArrayList(cursor.getCount());
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned; the cursor is not closed here and stays with the
        // caller.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            long id = cursor.getLong(BOOKMARK_ID_FIELD_NAME_IDX);
            String name = cursor.getString(BOOKMARK_NAME_FIELD_NAME_IDX);
            String url = cursor.getString(BOOKMARK_URL_FIELD_NAME_IDX);
            String iconName = cursor.getString(BOOKMARK_ICON_FILENAME_FIELD_NAME_IDX);
            bookmarks.add(new Bookmark(id, name, url, iconName));
            cursor.moveToNext();
        }
        return bookmarks;
    }
}
