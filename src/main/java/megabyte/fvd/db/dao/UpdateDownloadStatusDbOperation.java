/*
 * Sets both status and errorReason on the downloads row with the given downloadId in a single
 * update, so the two columns change together.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;

class UpdateDownloadStatusDbOperation extends UpdateByIdDbOperation {
    public UpdateDownloadStatusDbOperation(long downloadId, int status, int errorReason) {
        super(UpdateDownloadStatusDbOperation.class.getSimpleName(), "downloads",
                "downloadId=?", downloadId, createValues(status, errorReason));
    }

    /**
     * Both values are stored as given; no check pairs a status with a matching error reason.
     */
    private static ContentValues createValues(int status, int errorReason) {
        ContentValues values = new ContentValues(2);
        values.put("status", status);
        values.put("errorReason", errorReason);
        return values;
    }
}
