package megabyte.fvd.db.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.DatabaseHelper;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler;
import megabyte.fvd.db.dao.common.DownloadPartHelper;
import megabyte.fvd.db.dao.common.dbop.DeleteAllDbOperation;
import megabyte.fvd.db.dao.common.dbop.DeleteByFieldValueDbOperation;
import megabyte.fvd.db.dao.common.dbop.InsertContentValuesDbOperation;
import megabyte.fvd.db.dao.util.DownloadPartCache;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.downloadmanager.model.DownloadPart;

/**
 * DAO for downloadThreads table.
 * <p/>
 * Schema:
 * <ul>
 * <li>downloadId INTEGER NOT NULL</li>
 * <li>threadId INTEGER NOT NULL</li>
 * <li>curChunkStart INTEGER NOT NULL</li>
 * <li>curChunkPos INTEGER NOT NULL</li>
 * <li>chunkSize INTEGER NOT NULL</li>
 * <li>nextChunkOffset INTEGER NOT NULL</li>
 * <li>PRIMARY KEY (downloadId, threadId)</li>
 * </ul>
 */
public class DownloadPartDao {
    /**
     * TAG for logging purposes.
     */
    private static final String TAG = DownloadPartDao.class.getSimpleName();

    /**
     * Version of the {@link DownloadPart} table for use with upgrading of the database.
     */
    private static final int TABLE_VERSION = 1;

    /**
     * The name of the downloadThreads table.
     */
    private static final String TABLE_NAME = "downloadThreads";

    /**
     * Selection for matching against a downloadId.
     */
    private static final String DOWNLOAD_ID_SELECTION = "downloadId=?";

    /**
     * Selection for matching against the composite value of downloadId and threadId.
     */
    private static final String DOWNLOAD_THREAD_ID_SELECTION = "downloadId=? AND threadId=?";

    /**
     * SQL command for creating this table.
     */
    private static final String CREATE_TABLE_SQL_CMD = "CREATE TABLE downloadThreads (downloadId INTEGER NOT NULL,threadId INTEGER NOT NULL,curChunkStart INTEGER NOT NULL,curChunkPos INTEGER NOT NULL,chunkSize INTEGER NOT NULL,nextChunkOffset INTEGER NOT NULL,PRIMARY KEY (downloadId, threadId));";

    /**
     * Dropping uses IF EXISTS so that running it on a database without this table does not throw.
     */
    private static final String DROP_TABLE_SQL_CMD = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * If there are more than this many pending database operations, we will consider the database to be overloaded.
     */
    private static final int PENDING_DB_OPERATIONS_OVERLOAD_THRESHOLD = 50;

    /**
     * The in-memory DownloadPart cache.
     */
    private DownloadPartCache downloadPartCache;

    /**
     * Pending database operations scheduler.
     */
    private DatabaseOperationScheduler dbOpScheduler;

    /**
     * Only the constructor uses this, to find the download each stored part belongs to.
     */
    private DownloadDao downloadDao;

    /**
     * The order matters. The cache must be filled before purgeStaleParts runs, because
     * purgeStaleParts reads parts from the cache and not from the database.
     */
    private DownloadPartDao() {
        downloadDao = DaoRegistry.getDownloadDao();
        downloadPartCache = new DownloadPartCache();
        dbOpScheduler = new DatabaseOperationScheduler();
        initDownloadPartCache();
        purgeStaleParts();
    }

    /**
     * The database counts as overloaded only when more than 50 operations are pending. Exactly 50
     * still returns false.
     */
    public synchronized boolean isOverloaded() {
        return dbOpScheduler.getNumberOfPendingDatabaseOperations() > PENDING_DB_OPERATIONS_OVERLOAD_THRESHOLD;
    }

    /**
     * Adds the specified DownloadPart to the list and database.
     *
     * @param downloadPart the download part to insert
     */
    public synchronized void insert(DownloadPart downloadPart) {
        // A part the cache already holds is ignored, so a repeated insert never queues a second
        // database insert.
        if (downloadPartCache.contains(downloadPart)) {
            return;
        }
        // The cache changes at once but the row is only queued. Readers of this DAO see the part
        // before the database holds it.
        downloadPartCache.insert(downloadPart);
        dbOpScheduler.addDatabaseOperation(new InsertContentValuesDbOperation(TABLE_NAME,
                DownloadPartHelper.downloadPartToContentValues(downloadPart)));
    }

    /**
     * Updates the database with the specified download part to track its chunks.
     *
     * @param downloadPart the part entry that has its chunks modified so we should sync it with the database
     */
    public synchronized void updateChunks(DownloadPart downloadPart) {
        // A part not in the cache is ignored and nothing is written for it.
        if (downloadPartCache.contains(downloadPart)) {
            downloadPartCache.replace(downloadPart);
            dbOpScheduler.addDatabaseOperation(new UpdateDownloadPartChunksDbOperation(downloadPart));
        }
    }

    /**
     * Check if a given download entry has parts.
     *
     * @param downloadId the id of the download
     * @return true if the download has parts
     */
    public synchronized boolean hasParts(long downloadId) {
        // This is answered from the cache, so it can count parts whose insert has not reached the
        // database yet.
        return downloadPartCache.hasParts(downloadId);
    }

    /**
     * @return loads and returns a list of all the existing {@link DownloadPart}
     */
    public synchronized List loadAll() {
        // The result comes from the cache, not from a database query.
        return downloadPartCache.getAll();
    }

    /**
     * Loads and returns a list of {@link DownloadPart} for a given download entry.
     *
     * @param downloadId the id of the download
     * @return loads and returns a list of all the parts of a given downloadId from the cache
     */
    public synchronized List loadAll(long downloadId) {
        // The result comes from the cache, so it reflects queued changes that are not yet written.
        return downloadPartCache.getByDownloadId(downloadId);
    }

    /**
     * Deletes all the parts for a given download entry.
     *
     * @param downloadId the id of the download entry whose parts to delete
     */
    public synchronized void deleteAll(long downloadId) {
        // The parts leave the cache immediately. The row delete runs later, through the scheduler.
        downloadPartCache.removeByDownloadId(downloadId);
        dbOpScheduler.addDatabaseOperation(new DeleteByFieldValueDbOperation(TABLE_NAME,
                "downloadId", downloadId));
    }

    /**
     * Deletes all the parts for all the download entries.
     */
    public synchronized void deleteAll() {
        downloadPartCache.clear();
        // Pending operations are dropped first, because the table is about to be emptied anyway.
        // Clearing after the add would also discard the delete-all itself.
        dbOpScheduler.clearDatabaseOperations();
        dbOpScheduler.addDatabaseOperation(new DeleteAllDbOperation(TABLE_NAME));
    }

    /**
     * Fetches a list of all the {@link DownloadPart} from the database regardless if they belong to a download entry.
     * The purpose of this method is to load the download parts into memory and find download parts that do not
     * belong to a download.
     *
     * @return a list of all the {@link DownloadPart} from the database regardless if they belong to a download entry
     */
    private static List loadAllFromDb() {
        // This reads the table directly and synchronously, outside the scheduler. Only the
        // constructor calls it, before anything is queued.
        return DownloadPartHelper.cursorToDownloadParts(DatabaseHelper.getInstance().getReadableDatabase()
                .query(TABLE_NAME, null, null, null, null, null, null));
    }

    /**
     * Initializes the download part cache by loading all the {@link DownloadPart} from the database.
     */
    private void initDownloadPartCache() {
        List downloadParts = loadAllFromDb();
        for (Iterator iterator = downloadParts.iterator(); iterator.hasNext(); ) {
            DownloadPart downloadPart = (DownloadPart) iterator.next();
            downloadPartCache.insert(downloadPart);
        }
    }

    /**
     * Deletes download parts from the cache and database that are orphaned from their parent downloads.
     */
    private void purgeStaleParts() {
        // loadAll reads the cache, so this depends on initDownloadPartCache having already run.
        List downloadParts = loadAll();
        List downloads = downloadDao.loadAll();

        // A set gives one delete per orphaned downloadId, even when that download has several
        // parts.
        Set downloadIdSet = new HashSet(downloadParts.size());

        for (Iterator iterator = downloadParts.iterator(); iterator.hasNext(); ) {
            DownloadPart downloadPart = (DownloadPart) iterator.next();
            // This is a linear search for every part, so the cost grows as parts times downloads.
            Download download = findDownloadForPart(downloads, downloadPart);
            if (download == null) {
                downloadIdSet.add(downloadPart.getDownloadId());
            }
        }

        for (Iterator iterator = downloadIdSet.iterator(); iterator.hasNext(); ) {
            long downloadId = ((Long) iterator.next()).longValue();
            deleteAll(downloadId);
        }

    }

    /**
     * Finds and returns the download that is the parent of the specified download part.
     *
     * @param downloads    a list of downloads to search
     * @param downloadPart the part to match
     * @return the parent download or null if no download could be found
     */
    private Download findDownloadForPart(List downloads, DownloadPart downloadPart) {
        for (Iterator iterator = downloads.iterator(); iterator.hasNext(); ) {
            Download download = (Download) iterator.next();
            // Parts match their download by downloadId alone.
            if (download.getId() == downloadPart.getDownloadId()) {
                return download;
            }
        }
        return null;
    }

    /**
     * @param downloadPart object to get id values from
     * @return array containing id values
     */
    static long[] getIdValues(DownloadPart downloadPart) {
        // The order must match DOWNLOAD_THREAD_ID_SELECTION, downloadId first. For example,
        // download 7, thread 2 gives {7, 2}.
        return new long[]{downloadPart.getDownloadId(), downloadPart.getThreadId()};
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL_CMD);
    }

    private static void dropTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_SQL_CMD);
    }

    private static void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Only an old version of 0 or below rebuilds the table, which discards every stored part. Any
     * positive old version leaves the table as it is.
     */
    private static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 0) {
            dropTable(db);
            createTable(db);
        }
    }
}
