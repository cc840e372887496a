/*
 * Maps DownloadPart progress records to database rows and back. downloadPartToContentValues writes
 * the download id, the part's threadId, its chunk start, current position, chunk size and next
 * chunk offset. cursorToDownloadParts rebuilds parts from rows read at positions 0 to 5, in that
 * same order.
 */
package megabyte.fvd.db.dao.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.downloadmanager.model.DownloadPart;

public class DownloadPartHelper
{
    public static final String DOWNLOAD_PART_CHUNK_SIZE_FIELD_NAME = "chunkSize";

    public static final String DOWNLOAD_PART_CUR_CHUNK_POS_FIELD_NAME = "curChunkPos";

    public static final String DOWNLOAD_PART_CUR_CHUNK_START_FIELD_NAME = "curChunkStart";

    public static final String DOWNLOAD_PART_DOWNLOAD_ID_FIELD_NAME = "downloadId";

    /**
     * The part's identifier is kept in the column named threadId and filled from getThreadId, even
     * though the constant is named as a plain id.
     */
    public static final String DOWNLOAD_PART_ID_FIELD_NAME = "threadId";

    public static final String DOWNLOAD_PART_NEXT_CHUNK_OFFSET_FIELD_NAME = "nextChunkOffset";

    private static final int DOWNLOAD_PART_CHUNK_SIZE_FIELD_NAME_IDX = 4;

    private static final int DOWNLOAD_PART_CUR_CHUNK_POS_FIELD_NAME_IDX = 3;

    private static final int DOWNLOAD_PART_CUR_CHUNK_START_FIELD_NAME_IDX = 2;

    private static final int DOWNLOAD_PART_DOWNLOAD_ID_FIELD_NAME_IDX = 0;

    private static final int DOWNLOAD_PART_ID_FIELD_NAME_IDX = 1;

    private static final int DOWNLOAD_PART_NEXT_CHUNK_OFFSET_FIELD_NAME_IDX = 5;

    private DownloadPartHelper()
    {
    }

    public static ContentValues downloadPartToContentValues(DownloadPart d)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("downloadId", Long.valueOf(d.getDownloadId()));
        contentValues.put("threadId", Long.valueOf(d.getThreadId()));
        // getChunkStart goes to curChunkStart and getPosition goes to curChunkPos. The reader
        // passes these back to the constructor as chunkStart and position, so each value returns
        // to its own slot on the round trip.
        contentValues.put("curChunkStart", Long.valueOf(d.getChunkStart()));
        contentValues.put("curChunkPos", Long.valueOf(d.getPosition()));
        contentValues.put("chunkSize", Long.valueOf(d.getChunkSize()));
        contentValues.put("nextChunkOffset", Long.valueOf(d.getNextChunkOffset()));
        return contentValues;
    }

    public static List cursorToDownloadParts(Cursor cursor)
    {
        ArrayList downloadParts = new ArrayList(cursor.getCount());
        // An empty cursor yields an empty list because isAfterLast is true right after the failed
        // moveToFirst; the cursor is not closed here.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            long downloadId = cursor.getLong(DOWNLOAD_PART_DOWNLOAD_ID_FIELD_NAME_IDX);
            long threadId = cursor.getLong(DOWNLOAD_PART_ID_FIELD_NAME_IDX);
            long chunkStart = cursor.getLong(DOWNLOAD_PART_CUR_CHUNK_START_FIELD_NAME_IDX);
            long position = cursor.getLong(DOWNLOAD_PART_CUR_CHUNK_POS_FIELD_NAME_IDX);
            long chunkSize = cursor.getLong(DOWNLOAD_PART_CHUNK_SIZE_FIELD_NAME_IDX);
            long nextChunkOffset = cursor.getLong(DOWNLOAD_PART_NEXT_CHUNK_OFFSET_FIELD_NAME_IDX);
            // The constructor arguments follow the column order, so what is written and what is
            // read stay in the same sequence.
            downloadParts.add(new DownloadPart(downloadId, threadId, chunkStart, position, chunkSize, nextChunkOffset));
            cursor.moveToNext();
        }
        return downloadParts;
    }
}
