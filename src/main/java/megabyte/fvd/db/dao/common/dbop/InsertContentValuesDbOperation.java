package megabyte.fvd.db.dao.common.dbop;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;

/**
 * Inserts a set of ContentValues to a database, replacing a conflicting row.
 * 
 */
public class InsertContentValuesDbOperation implements DbOperation {
    private static final String TAG = InsertContentValuesDbOperation.class.getSimpleName();
    private String tableName;
    private ContentValues contentValues;

    /**
     * Constructor
     * 
     * @param tableName
     *            The database table
     * @param contentValues
     *            The set of ContentValues to insert
     */
    public InsertContentValuesDbOperation(String tableName, ContentValues contentValues) {
        this.tableName = tableName;
        this.contentValues = contentValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(SQLiteDatabase database) {
        // CONFLICT_REPLACE deletes any row clashing on a unique or primary key before inserting,
        // so reusing an existing id overwrites that row.
        database.insertWithOnConflict(tableName, null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
