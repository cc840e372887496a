/*
 * Sets bytesDownloaded on one downloadFiles row, matched by the pair downloadId and
 * downloadFileId, with both id values taken from DownloadFileDao.getIdValues.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;
import megabyte.fvd.downloadmanager.model.DownloadFile;

class UpdateDownloadFileBytesDbOperation extends UpdateByIdDbOperation {
    private static final String TAG = UpdateDownloadFileBytesDbOperation.class.getSimpleName();

    public UpdateDownloadFileBytesDbOperation(DownloadFile downloadFile) {
        // The id values must line up with the two placeholders in the selection.
        super(TAG, "downloadFiles", "downloadId=? AND downloadFileId=?",
                DownloadFileDao.getIdValues(downloadFile), createValues(downloadFile));
    }

    private static ContentValues createValues(DownloadFile downloadFile) {
        ContentValues values = new ContentValues(1);
        // The count is read when the operation is constructed, so progress made afterwards is not
        // included.
        values.put("bytesDownloaded", downloadFile.getBytesDownloaded());
        return values;
    }
}
