/*
 * Converts Download records to and from database rows. downloadToContentValues stores id, path,
 * url, byte counts, status and error reason under their column names. cursorToDownloads reads them
 * back by fixed positions 0 to 6, in the same order as the puts, so the query must project columns
 * in that order.
 */
package megabyte.fvd.db.dao.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.downloadmanager.model.Download;

public class DownloadHelper
{
    public static final String DOWNLOAD_BYTES_DOWNLOADED_FIELD_NAME = "bytesDownloaded";

    public static final String DOWNLOAD_ERROR_REASON_FIELD_NAME = "errorReason";

    public static final String DOWNLOAD_ID_FIELD_NAME = "downloadId";

    public static final String DOWNLOAD_PATH_FIELD_NAME = "filepath";

    public static final String DOWNLOAD_SIZE_FIELD_NAME = "fileSize";

    public static final String DOWNLOAD_STATUS_FIELD_NAME = "status";

    public static final String DOWNLOAD_URL_FIELD_NAME = "url";

    private static final int DOWNLOAD_BYTES_DOWNLOADED_FIELD_NAME_IDX = 3;

    private static final int DOWNLOAD_ERROR_REASON_FIELD_NAME_IDX = 6;

    private static final int DOWNLOAD_ID_FIELD_NAME_IDX = 0;

    private static final int DOWNLOAD_PATH_FIELD_NAME_IDX = 1;

    private static final int DOWNLOAD_SIZE_FIELD_NAME_IDX = 4;

    private static final int DOWNLOAD_STATUS_FIELD_NAME_IDX = 5;

    private static final int DOWNLOAD_URL_FIELD_NAME_IDX = 2;

    private DownloadHelper()
    {
    }

    public static ContentValues downloadToContentValues(Download d)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("downloadId", Long.valueOf(d.getId()));
        contentValues.put("filepath", d.getFilePath());
        contentValues.put("url", d.getUrl());
        contentValues.put("bytesDownloaded", Long.valueOf(d.getBytesDownloaded()));
        contentValues.put("fileSize", Long.valueOf(d.getFileSize()));
        // Status and error reason are stored as integers and read back with getInt, so they
        // round-trip as the same int values.
        contentValues.put("status", Integer.valueOf(d.getStatus()));
        contentValues.put("errorReason", Integer.valueOf(d.getErrorReason()));
        return contentValues;
    }

    public static List cursorToDownloads(Cursor cursor)
    {
        ArrayList downloads = new ArrayList(cursor.getCount());
        // With an empty cursor, moveToFirst fails and isAfterLast is already true, so an empty
        // list comes back; the cursor is left open for the caller.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            long id = cursor.getLong(DOWNLOAD_ID_FIELD_NAME_IDX);
            String path = cursor.getString(DOWNLOAD_PATH_FIELD_NAME_IDX);
            String url = cursor.getString(DOWNLOAD_URL_FIELD_NAME_IDX);
            long bytesDownloaded = cursor.getLong(DOWNLOAD_BYTES_DOWNLOADED_FIELD_NAME_IDX);
            long fileSize = cursor.getLong(DOWNLOAD_SIZE_FIELD_NAME_IDX);
            int status = cursor.getInt(DOWNLOAD_STATUS_FIELD_NAME_IDX);
            int errorReason = cursor.getInt(DOWNLOAD_ERROR_REASON_FIELD_NAME_IDX);
            // The Download constructor takes status and error reason right after the id, before
            // path and url, so the argument order here differs from the column order. Because path
            // and url are both strings, swapping them would still compile but store each value in
            // the wrong field.
            downloads.add(new Download(id, status, errorReason, path, url, bytesDownloaded, fileSize));
            cursor.moveToNext();
        }
        return downloads;
    }
}
