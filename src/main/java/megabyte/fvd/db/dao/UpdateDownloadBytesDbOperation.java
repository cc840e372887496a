/*
 * Sets bytesDownloaded on the downloads row whose downloadId matches, passing table, selection, id
 * and a one-column ContentValues up to UpdateByIdDbOperation.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;

import megabyte.fvd.db.dao.common.dbop.UpdateByIdDbOperation;

class UpdateDownloadBytesDbOperation extends UpdateByIdDbOperation {
    public UpdateDownloadBytesDbOperation(long downloadId, long fileBytesDownloaded) {
        // The class's simple name serves as the tag.
        super(UpdateDownloadBytesDbOperation.class.getSimpleName(), "downloads",
                "downloadId=?", downloadId, createValues(fileBytesDownloaded));
    }

    private static ContentValues createValues(long fileBytesDownloaded) {
        ContentValues values = new ContentValues(1);
        values.put("bytesDownloaded", fileBytesDownloaded);
        return values;
    }
}
