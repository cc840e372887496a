/*
 * Writes a download part's current chunk start and position into its downloadThreads row, matched
 * by downloadId and threadId; DownloadPartDao.updateChunks queues it after replacing the cached
 * part.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;
import megabyte.fvd.downloadmanager.model.DownloadPart;

class UpdateDownloadPartChunksDbOperation extends UpdateByIdDbOperation {
    private static final String TAG = UpdateDownloadPartChunksDbOperation.class.getSimpleName();

    public UpdateDownloadPartChunksDbOperation(DownloadPart downloadPart) {
        // DownloadPartDao.getIdValues returns {downloadId, threadId}, the same order as the two
        // placeholders.
        super(TAG, "downloadThreads", "downloadId=? AND threadId=?",
                DownloadPartDao.getIdValues(downloadPart), createValues(downloadPart));
    }

    private static ContentValues createValues(DownloadPart downloadPart) {
        // Only these two columns change; chunkSize and nextChunkOffset keep their stored values.
        ContentValues values = new ContentValues(2);
        values.put("curChunkStart",
                downloadPart.getChunkStart());
        values.put("curChunkPos",
                downloadPart.getPosition());
        return values;
    }
}
