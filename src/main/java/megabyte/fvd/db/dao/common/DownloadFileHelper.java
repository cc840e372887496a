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
        // The two booleans go in as Boolean values and are read back as numbers in
        // cursorToDownloadFiles, where nonzero means true.
        contentValues.put("isResumeSupported", Boolean.valueOf(downloadFile.isResumeSupported()));
        contentValues.put("isDownloaded", Boolean.valueOf(downloadFile.isDownloaded()));
        return contentValues;
    }

    /**
     * Reads columns by position: 0 downloadId, 1 downloadFileId, 2 url, 3 filepath, 4
     * bytesDownloaded, 5 fileSize, 6 isResumeSupported, 7 isDownloaded. Note that the download id
     * comes before the file's own id, the reverse of the order in which the ContentValues are
     * filled. The projection must follow these positions.
     */
    public static List cursorToDownloadFiles(Cursor cursor)
    {
        // Unlike the other helpers, no capacity hint from getCount() is given. The result is the
        // same.
        ArrayList arraylist = new ArrayList();
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            long l = cursor.getLong(0);
            long l1 = cursor.getLong(1);
            String s = cursor.getString(2);
            String s1 = cursor.getString(3);
            long l2 = cursor.getLong(4);
            long l3 = cursor.getLong(5);
            boolean flag;
            boolean flag1;
            // The flags are read back as integers: any nonzero value is true. For example, 1 gives
            // true and 0 gives false.
            if(cursor.getLong(6) != 0L)
                flag = true;
            else
                flag = false;
            if(cursor.getLong(7) != 0L)
                flag1 = true;
            else
                flag1 = false;
            arraylist.add(new DownloadFile(l, l1, s, s1, l2, l3, flag, flag1));
            cursor.moveToNext();
        }
        return arraylist;
    }
}
