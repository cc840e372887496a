package megabyte.fvd.db.dao.common.dbop;

import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;

/**
 * Deletes the rows of a table whose field has the given value.
 * 
 */
public class DeleteByFieldValueDbOperation implements DbOperation {
    private String tableName;
    private String fieldName;
    private long fieldValue;

    /**
     * 
     * Constructor
     * 
     * @param tableName
     *            The database table
     * @param fieldName
     *            The database field name to delete by
     * @param fieldValue
     *            The database field value
     */
    public DeleteByFieldValueDbOperation(String tableName, String fieldName, long fieldValue) {
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(SQLiteDatabase database) {
        // The value is bound as an argument, but the field name is concatenated and must be a
        // column name. For example, "downloadId" with 42 gives "downloadId=?" bound to "42".
        database.delete(tableName, fieldName + "=?", new String[] { Long.toString(fieldValue) });
    }
}
