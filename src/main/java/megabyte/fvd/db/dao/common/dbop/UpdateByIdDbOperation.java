package megabyte.fvd.db.dao.common.dbop;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import megabyte.fvd.db.dao.common.DatabaseOperationScheduler.DbOperation;

/**
 * Updates the database given a set of content values and primary key(s).
 * 
 */
public class UpdateByIdDbOperation implements DbOperation {
    private String logTag;
    private String tableName;
    private String idWhereClause;
    private long[] idValues;
    private ContentValues contentValues;

    /**
     * Constructor
     * 
     * @param logTag
     *            Log tag to use
     * @param tableName
     *            The name of the table in SQL to use
     * @param idWhereClause
     *            The SQL where clause selecting by ID
     * @param idValue
     *            ID value for comparison in SQL
     * @param contentValues
     *            The set of ContentValues to update for the given ID
     */
    public UpdateByIdDbOperation(String logTag, String tableName, String idWhereClause, long idValue, ContentValues contentValues) {
        // Wraps the single id in an array so both constructors share one path.
        this(logTag, tableName, idWhereClause, new long[] { idValue }, contentValues);
    } 
    
    /**
     * Constructor
     * 
     * @param logTag
     *            Log tag to use
     * @param tableName
     *            The name of the table in SQL to use
     * @param idWhereClause
     *            The SQL where clause selecting by ID
     * @param idValues
     *            ID values for comparison in SQL
     * @param contentValues
     *            The set of ContentValues to update for the given ID
     */
    public UpdateByIdDbOperation(String logTag, String tableName, String idWhereClause, long[] idValues, ContentValues contentValues) {
        // The where clause must hold one "?" per entry in idValues, in the same order. For
        // example, "_id IN (?,?)" with {3, 7}.
        this.logTag = logTag;
        this.tableName = tableName;
        this.idWhereClause = idWhereClause;
        this.idValues = idValues;
        this.contentValues = contentValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(SQLiteDatabase database) {
        database.update(tableName, contentValues, idWhereClause, getWhereClauseValues());
    }

    /**
     * Converts each id to its decimal string for binding, so {3, 7} becomes {"3", "7"}.
     */
    private String[] getWhereClauseValues() {
        String[] whereClauseValues = new String[idValues.length];

        for (int i = 0; i < idValues.length; i++) {
            whereClauseValues[i] = Long.toString(idValues[i]);
        }
        return whereClauseValues;
    }
}
