/*
 * Empties the downloads table on the given database, then tells the part and file DAOs to delete
 * all their entries.
 */
package megabyte.fvd.db.dao;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;
import megabyte.fvd.db.dao.common.dbop.DeleteAllDbOperation;

final class DeleteAllDownloadsDbOperation implements DbOperation {
    @Override
    public final void execute(SQLiteDatabase db) {
        new DeleteAllDbOperation("downloads").execute(db);
        // The part DAO clears its cache and pending operations and queues a table-wide delete
        // rather than running it here.
        DaoRegistry.getDownloadPartDao().deleteAll();
        DaoRegistry.getDownloadFileDao().deleteAll();
    }
}
