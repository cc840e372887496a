/*
 * Sets fileSize on the downloads row with the given downloadId, built as an UpdateByIdDbOperation
 * with a one-entry ContentValues; the size is fixed when the operation is constructed.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;

class UpdateDownloadSizeDbOperation extends UpdateByIdDbOperation {
    public UpdateDownloadSizeDbOperation(long downloadId, long fileSize) {
        super(UpdateDownloadSizeDbOperation.class.getSimpleName(), "downloads",
                "downloadId=?", downloadId, createValues(fileSize));
    }

    private static ContentValues createValues(long size) {
        ContentValues values = new ContentValues(1);
        values.put("fileSize", size);
        return values;
    }
}
