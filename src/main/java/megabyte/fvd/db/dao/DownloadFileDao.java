/*
 * Caches DownloadFile records, which are keyed by download ID and file ID, in a DownloadFileCache
 * loaded from the downloadFiles table in the constructor. Right after loading, every file whose
 * download ID matches no download known to DownloadDao is deleted from the cache and the database.
 * Updates replace the cached entry and queue a database operation on the scheduler. isOverloaded
 * lets callers see when that queue has grown large. The DownloadDao comes from DaoRegistry during
 * construction, so it must already exist.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.DatabaseHelper;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler;
import megabyte.fvd.db.dao.common.DownloadFileHelper;
import megabyte.fvd.db.dao.common.dbop.DeleteAllDbOperation;
import megabyte.fvd.db.dao.common.dbop.DeleteByFieldValueDbOperation;
import megabyte.fvd.db.dao.common.dbop.InsertContentValuesDbOperation;
import megabyte.fvd.db.dao.util.DownloadFileCache;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.downloadmanager.model.DownloadFile;

/**
 * Database access class for the DownloadFile objects.
 */
public class DownloadFileDao {
	private static final String TAG = DownloadFileDao.class.getSimpleName();

	private static final String TABLE_NAME = "downloadFiles";
	/**
	 * Equal to the database version 4, so upgrading a database from version 1, 2 or 3 drops and
	 * recreates this table and discards its rows.
	 */
	private static final int TABLE_VERSION = 4;

	private static final String CREATE_TABLE_SQL_CMD = "CREATE TABLE " + TABLE_NAME + " (" + "downloadId INTEGER NOT NULL," + "downloadFileId INTEGER NOT NULL," + "url TEXT NOT NULL," + "filepath TEXT NOT NULL," + "bytesDownloaded INTEGER NOT NULL," + "fileSize INTEGER NOT NULL," + "isResumeSupported INTEGER NOT NULL," + "isDownloaded INTEGER NOT NULL," + "PRIMARY KEY (downloadId, downloadFileId)" + ");";
	private static final String DROP_TABLE_SQL_CMD = "DROP TABLE IF EXISTS " + TABLE_NAME;

	private static final String DOWNLOAD_FILE_ID_SELECTION = "downloadId=? AND downloadFileId=?";
	private static final String DOWNLOAD_ID_SELECTION = "downloadId=?";
	/**
	 * Example: 51 pending operations count as overloaded, and 50 do not.
	 */
	private static final int PENDING_DB_OPERATIONS_OVERLOAD_THRESHOLD = 50;

	/**
	 * Field initializers run before the constructor body, so purgeStaleFiles can already use this
	 * reference.
	 */
	private DownloadDao downloadDao = DaoRegistry.getDownloadDao();
	private DownloadFileCache downloadFileCache = new DownloadFileCache();
	private DatabaseOperationScheduler dbOpScheduler = new DatabaseOperationScheduler();

	/**
	 * Loading must come first, because the purge reads the cache.
	 */
	private DownloadFileDao() {
		initDownloadFileCache();
		purgeStaleFiles();
	}

	/** Returns true if there are too many pending database operations. */
	public synchronized boolean isOverloaded() {
		return dbOpScheduler.getNumberOfPendingDatabaseOperations() > PENDING_DB_OPERATIONS_OVERLOAD_THRESHOLD;
	}

	/**
	 * Inserts the given download file object in the database.
	 */
	public synchronized void insert(final DownloadFile downloadFileToInsert) {
		// A file already in the cache is skipped, and no insert is queued.
		if (!downloadFileCache.contains( downloadFileToInsert )) {
			downloadFileCache.insert( downloadFileToInsert );
			ContentValues columns = DownloadFileHelper.downloadFileToContentValues( downloadFileToInsert );
			dbOpScheduler.addDatabaseOperation( new InsertContentValuesDbOperation( TABLE_NAME, columns ) );
		}
	}

	public synchronized void updateBytesDownloaded(final DownloadFile downloadFile) {
		// Files not in the cache are ignored. For a known file, the cached entry is replaced by
		// the given object and one update operation is queued. The three update methods below
		// follow the same pattern.
		if (downloadFileCache.contains( downloadFile )) {
			downloadFileCache.replace( downloadFile );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadFileBytesDbOperation( downloadFile ) );
		}
	}

	public synchronized void updateFileSize(final DownloadFile downloadFile) {
		if (downloadFileCache.contains( downloadFile )) {
			downloadFileCache.replace( downloadFile );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadFileSizeDbOperation( downloadFile ) );
		}
	}

	public synchronized void updateIsResumeSupported(final DownloadFile downloadFile) {
		if (downloadFileCache.contains( downloadFile )) {
			downloadFileCache.replace( downloadFile );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadFileResumeDbOperation( downloadFile ) );
		}
	}

	public synchronized void updateIsDownloaded(final DownloadFile downloadFile) {
		if (downloadFileCache.contains( downloadFile )) {
			downloadFileCache.replace( downloadFile );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadFileCompletedDbOperation( downloadFile ) );
		}
	}

	public synchronized boolean hasFiles(final long downloadId) {
		return downloadFileCache.hasFiles( downloadId );
	}

	/**
	 * Index 0 holds the number of finished files and index 1 the total. Example: three files, two
	 * of them downloaded, give {2, 3}.
	 */
	public synchronized long[] getDownloadedAndTotalFileCount(final long downloadId) {
		long downloadedFileCount = 0;
		long totalFileCount = 0;

		final Iterator downloadFileIterator = loadAll( downloadId ).iterator();
		while (downloadFileIterator.hasNext()) {
			DownloadFile downloadFile = (DownloadFile) downloadFileIterator.next();
			if (downloadFile.isDownloaded()) {
				downloadedFileCount++;
			}
			totalFileCount++;
		}

		return new long[]{ downloadedFileCount, totalFileCount };
	}

	public synchronized List loadAll() {
		return downloadFileCache.getAll();
	}

	public synchronized List loadAll(final long downloadId) {
		return downloadFileCache.getByDownloadId( downloadId );
	}

	public synchronized void deleteAll(final long downloadId) {
		downloadFileCache.removeByDownloadId( downloadId );
		// One delete-by-field operation removes every row of that download, however many files it
		// had.
		dbOpScheduler.addDatabaseOperation( new DeleteByFieldValueDbOperation( TABLE_NAME, "downloadId", downloadId ) );
	}

	public synchronized void deleteAll() {
		downloadFileCache.clear();

		// Pending operations are dropped before the delete-all is queued, so none of them run
		// after the table is cleared.
		dbOpScheduler.clearDatabaseOperations();
		dbOpScheduler.addDatabaseOperation( new DeleteAllDbOperation( TABLE_NAME ) );
	}

	private static List loadAllFromDb() {
		final SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
		final Cursor cursor = database.query( TABLE_NAME, null, null, null, null, null, null );
		return DownloadFileHelper.cursorToDownloadFiles( cursor );
	}

	private void initDownloadFileCache() {
		List downloadFiles = loadAllFromDb();
		Iterator iterator = downloadFiles.iterator();
		while (iterator.hasNext()) {
			DownloadFile downloadFile = (DownloadFile) iterator.next();
			downloadFileCache.insert( downloadFile );
		}
	}

	/** Deletes all download files that are not associated with a download. */
	private void purgeStaleFiles() {
		List downloadFiles = loadAll();
		// Returns copies of every cached download. Only their IDs are used here.
		List downloads = downloadDao.loadAll();

		// A set, so a download with several stale files is deleted once. Example: file download
		// IDs 4, 4 and 9 with downloads {4} give {9}.
		Set downloadIdsToPurge = new HashSet( downloadFiles.size() );
		Iterator iterator = downloadFiles.iterator();
		DownloadFile downloadFile;
		while (iterator.hasNext()) {
			downloadFile = (DownloadFile) iterator.next();
			Download download = findDownloadForFile( downloads, downloadFile );
			if (download == null) {
				downloadIdsToPurge.add( downloadFile.getDownloadId() );
			}
		}

		// IDs are collected first and deleted afterwards, so the cache is not changed while the
		// list from loadAll is still being iterated.
		iterator = downloadIdsToPurge.iterator();
		Long downloadId;
		while (iterator.hasNext()) {
			downloadId = (Long) iterator.next();
			deleteAll( downloadId.longValue() );
		}

	}

	/**
	 * Linear search, so the purge costs files times downloads comparisons. Returns null when no ID
	 * matches.
	 */
	private Download findDownloadForFile(final List downloads, final DownloadFile downloadFile) {
		Iterator downloadIterator = downloads.iterator();
		while (downloadIterator.hasNext()) {
			Download download = (Download) downloadIterator.next();
			if (download.getId() == downloadFile.getDownloadId()) {
				return download;
			}
		}
		return null;
	}

	/**
	 * The order is download ID then file ID, matching the two placeholders of
	 * DOWNLOAD_FILE_ID_SELECTION.
	 */
	static long[] getIdValues(final DownloadFile downloadFile) {
		return new long[]{
			downloadFile.getDownloadId(),
			downloadFile.getDownloadFileId()
		};
	}

	private static void createTable(final SQLiteDatabase database) {
		database.execSQL( CREATE_TABLE_SQL_CMD );
	}

	private static void dropTable(final SQLiteDatabase database) {
		database.execSQL( DROP_TABLE_SQL_CMD );
	}

	@SuppressWarnings("unused")
	private static void onCreate(final SQLiteDatabase database) {
		createTable( database );
	}

	@SuppressWarnings("unused")
	private static void onUpgrade(final SQLiteDatabase database, final int oldVersion, int newVersion) {
		if (TABLE_VERSION > oldVersion) {
			dropTable( database );
			createTable( database );
		}
	}

}
