/*
 * Sets the isResumeSupported flag on one downloadFiles row, matched by the pair downloadId and
 * downloadFileId, with both id values taken from DownloadFileDao.getIdValues.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;
import megabyte.fvd.downloadmanager.model.DownloadFile;

class UpdateDownloadFileResumeDbOperation extends UpdateByIdDbOperation {
    private static final String TAG = UpdateDownloadFileResumeDbOperation.class.getSimpleName();

    public UpdateDownloadFileResumeDbOperation(DownloadFile downloadFile) {
        // The id values must line up with the two placeholders in the selection.
        super(TAG, "downloadFiles", "downloadId=? AND downloadFileId=?",
                DownloadFileDao.getIdValues(downloadFile), createValues(downloadFile));
    }

    private static ContentValues createValues(DownloadFile downloadFile) {
        ContentValues values = new ContentValues(1);
        // The flag is read when the operation is constructed, not when it runs.
        values.put("isResumeSupported", downloadFile.isResumeSupported());
        return values;
    }
}
