/*
 * Sets the filepath column on the downloads row with the given downloadId, built as an
 * UpdateByIdDbOperation with a one-entry ContentValues.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;

class UpdateDownloadFilepathDbOperation extends UpdateByIdDbOperation {
    public UpdateDownloadFilepathDbOperation(long downloadId, String filepath) {
        super(UpdateDownloadFilepathDbOperation.class.getSimpleName(), "downloads",
                "downloadId=?", downloadId, createValues(filepath));
    }

    private static ContentValues createValues(String filepath) {
        ContentValues values = new ContentValues(1);
        // A null filepath is put as a null value, so the column is written as SQL NULL.
        values.put("filepath", filepath);
        return values;
    }
}
