/*
 * Maps DownloadFile objects to database rows and back. downloadFileToContentValues writes each
 * field under its column name. cursorToDownloadFiles rebuilds one DownloadFile per row by reading
 * positions 0 to 7, in the same order the values are put: download id, file id, url, path, bytes
 * downloaded, size, resume flag, downloaded flag. A query fed to it must select exactly that
 * column order.
 */
package megabyte.fvd.db.dao.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.downloadmanager.model.DownloadFile;

public class DownloadFileHelper
{
    public static final String DOWNLOAD_FILE_BYTES_DOWNLOADED_FIELD_NAME = "bytesDownloaded";

    public static final String DOWNLOAD_FILE_DOWNLOAD_ID_FIELD_NAME = "downloadId";

    public static final String DOWNLOAD_FILE_FILEPATH_FIELD_NAME = "filepath";

    public static final String DOWNLOAD_FILE_FILE_SIZE_FIELD_NAME = "fileSize";

    public static final String DOWNLOAD_FILE_ID_FIELD_NAME = "downloadFileId";

    public static final String DOWNLOAD_FILE_IS_DOWNLOADED_FIELD_NAME = "isDownloaded";

    public static final String DOWNLOAD_FILE_IS_RESUME_SUPPORTED_FIELD_NAME = "isResumeSupported";

    public static final String DOWNLOAD_FILE_URL_FIELD_NAME = "url";

    /**
     * The index constants are positional and separate from the name constants, so a change to the
     * query's projection or the table's column order needs a matching change here.
     */
    private static final int DOWNLOAD_FILE_BYTES_DOWNLOADED_FIELD_NAME_IDX = 4;

    private static final int DOWNLOAD_FILE_DOWNLOAD_ID_FIELD_NAME_IDX = 0;

    private static final int DOWNLOAD_FILE_FILEPATH_FIELD_NAME_IDX = 3;

    private static final int DOWNLOAD_FILE_FILE_SIZE_FIELD_NAME_IDX = 5;

    private static final int DOWNLOAD_FILE_ID_FIELD_NAME_IDX = 1;

    private static final int DOWNLOAD_FILE_IS_DOWNLOADED_FIELD_NAME_IDX = 7;

    private static final int DOWNLOAD_FILE_IS_RESUME_SUPPORTED_FIELD_NAME_IDX = 6;

    private static final int DOWNLOAD_FILE_URL_FIELD_NAME_IDX = 2;

    private DownloadFileHelper()
    {
    }

    public static ContentValues downloadFileToContentValues(DownloadFile downloadFile)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("downloadId", Long.valueOf(downloadFile.getDownloadId()));
        contentValues.put("downloadFileId", Long.valueOf(downloadFile.getDownloadFileId()));
        contentValues.put("url", downloadFile.getUrl());
        contentValues.put("filepath", downloadFile.getFilePath());
        contentValues.put("bytesDownloaded", Long.valueOf(downloadFile.getBytesDownloaded()));
        contentValues.put("fileSize", Long.valueOf(downloadFile.getFileSize()));
        // SQLite keeps booleans as integers, 1 for true and 0 for false, which is why
        // cursorToDownloadFiles reads these two columns with getLong and compares against zero.
        contentValues.put("isResumeSupported", Boolean.valueOf(downloadFile.isResumeSupported()));
        contentValues.put("isDownloaded", Boolean.valueOf(downloadFile.isDownloaded()));
        return contentValues;
    }

    public static List cursorToDownloadFiles(Cursor cursor)
    {
        ArrayList downloadFiles = new ArrayList();
        // An empty cursor leaves isAfterLast true after moveToFirst, so the result is an empty
        // list; the cursor is not closed here.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            long downloadId = cursor.getLong(DOWNLOAD_FILE_DOWNLOAD_ID_FIELD_NAME_IDX);
            long downloadFileId = cursor.getLong(DOWNLOAD_FILE_ID_FIELD_NAME_IDX);
            String url = cursor.getString(DOWNLOAD_FILE_URL_FIELD_NAME_IDX);
            String filePath = cursor.getString(DOWNLOAD_FILE_FILEPATH_FIELD_NAME_IDX);
            long bytesDownloaded = cursor.getLong(DOWNLOAD_FILE_BYTES_DOWNLOADED_FIELD_NAME_IDX);
            long fileSize = cursor.getLong(DOWNLOAD_FILE_FILE_SIZE_FIELD_NAME_IDX);
            boolean resumeSupported;
            boolean downloaded;
            // Any nonzero stored value counts as true: a stored 1 gives true and a stored 0 gives
            // false; the same rule is applied to the downloaded flag below.
            if(cursor.getLong(DOWNLOAD_FILE_IS_RESUME_SUPPORTED_FIELD_NAME_IDX) != 0L)
                resumeSupported = true;
            else
                resumeSupported = false;
            if(cursor.getLong(DOWNLOAD_FILE_IS_DOWNLOADED_FIELD_NAME_IDX) != 0L)
                downloaded = true;
            else
                downloaded = false;
            // The arguments follow the DownloadFile constructor's order, which here happens to
            // match the column order.
            downloadFiles.add(new DownloadFile(downloadId, downloadFileId, url, filePath, bytesDownloaded, fileSize, resumeSupported, downloaded));
            cursor.moveToNext();
        }
        return downloadFiles;
    }
}
