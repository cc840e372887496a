package megabyte.fvd.db.dao.common.dbop;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;

/**
 * Deletes the main contents of the table.
 * 
 */
public class DeleteAllDbOperation implements DbOperation {
    private String tableName;

    /**
     * Constructor
     * 
     * @param tableName
     *            The database table
     */
    public DeleteAllDbOperation(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void execute(SQLiteDatabase database) {
        // Passing a null where clause deletes every row; the table and its schema stay in place.
        database.delete(tableName, null, null);
    }
}
