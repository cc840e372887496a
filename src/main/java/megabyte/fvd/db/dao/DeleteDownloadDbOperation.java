/*
 * Deletes one download's row from the downloads table by downloadId, then asks the part and file
 * DAOs to delete that download's entries as well.
 */
package megabyte.fvd.db.dao;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;
import megabyte.fvd.db.dao.common.dbop.DeleteByFieldValueDbOperation;

final class DeleteDownloadDbOperation implements DbOperation {
    private long downloadId;

    public DeleteDownloadDbOperation(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public final void execute(SQLiteDatabase db) {
        new DeleteByFieldValueDbOperation("downloads", "downloadId",
                downloadId).execute(db);
        // The part DAO drops that download's parts from its cache at once but only queues the
        // table delete.
        DaoRegistry.getDownloadPartDao().deleteAll(downloadId);
        DaoRegistry.getDownloadFileDao().deleteAll(downloadId);
    }
}
