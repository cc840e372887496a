/*
 * Keeps every download in a HashMap keyed by its Long ID, filled once from the downloads table in
 * the constructor. Reads go only to the map and return copies, so callers cannot change cached
 * objects. Each update changes the cached Download and queues a matching database operation on the
 * scheduler. The download speed is the exception: it is held only in memory. New IDs come from a
 * counter starting one past the largest loaded ID. Whether a download can be paused and resumed is
 * decided by asking the part and file DAOs obtained from DaoRegistry.
 */
package megabyte.fvd.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.DatabaseHelper;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler;
import megabyte.fvd.db.dao.common.DownloadHelper;
import megabyte.fvd.db.dao.common.dbop.InsertContentValuesDbOperation;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.downloadmanager.model.DownloadFile;

/**
 * Database access class for the downloads.
 */
public class DownloadDao {
	/**
	 * Thrown by load when no download matches the given id or path.
	 */
	public static class DownloadNotFound extends RuntimeException {
	}

	private static final String TAG = DownloadDao.class.getSimpleName();

	private static final String TABLE_NAME = "downloads";
	/**
	 * SQLiteOpenHelper calls onUpgrade only for an existing database, whose old version is at
	 * least 1. Because of that, the check in onUpgrade never recreates this table.
	 */
	private static final int TABLE_VERSION = 1;

	private static final String CREATE_TABLE_SQL_CMD = "CREATE TABLE " + TABLE_NAME + " (" + "downloadId INTEGER PRIMARY KEY," + "filepath TEXT NOT NULL," + "url TEXT NOT NULL," + "bytesDownloaded INTEGER NOT NULL," + "fileSize INTEGER NOT NULL," + "status INTEGER NOT NULL," + "errorReason INTEGER NOT NULL" + ");";
	private static final String DROP_TABLE_SQL_CMD = "DROP TABLE IF EXISTS " + TABLE_NAME;

	private static final String DOWNLOAD_ID_SELECTION = "downloadId=?";

	/**
	 * Static, but set by the constructor from the loaded IDs and advanced only by allocDownloadId
	 * under the instance lock.
	 */
	private static long currentFreeDownloadId = 0;
	private Map downloadCache = new HashMap();
	private DatabaseOperationScheduler dbOpScheduler = new DatabaseOperationScheduler();

	private DownloadDao() {
		initDownloadCache();
		setCurrentFreeDownloadId();
	}

	/**
	 * Inserts the given download in the database.
	 */
	public synchronized void insert(final Download downloadToInsert) {
		if (!downloadCache.containsKey( downloadToInsert )) {
			// allocate a new download id and update the input download
			long id = allocDownloadId();
			// The caller's own object receives the new ID.
			downloadToInsert.setId( id );

			// update the download in the cache with the same id
			Download notDuplicatedDownload = downloadToInsert.copy();
			// The cache stores a separate copy, so later changes to the caller's object do not
			// reach the cached entry.
			downloadCache.put( downloadToInsert.getId(), notDuplicatedDownload );

			// The row values are built from the cached copy, so the queued insert matches what the
			// cache holds.
			ContentValues columns = DownloadHelper.downloadToContentValues( notDuplicatedDownload );
			dbOpScheduler.addDatabaseOperation( new InsertContentValuesDbOperation( TABLE_NAME, columns ) );
		}
	}

	public synchronized void updateStatus(final long downloadId, final int status) {
		// Example: updateStatus(5, 16) stores status 16 with error reason 1000. updateStatus(5, 2)
		// stores reason 0.
		updateStatus( downloadId, status, status == 16 ? 1000 : 0 );
	}

	public synchronized void updateStatus(final long downloadId, final int status, final int errorReason) {
		// If the ID is not cached, nothing changes and no operation is queued. The other update
		// methods follow the same rule.
		final Download download = (Download) downloadCache.get( downloadId );
		if (download != null) {
			download.setStatus( status, errorReason );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadStatusDbOperation( downloadId, status, errorReason ) );
		}
	}

	public synchronized void updatePath(final long downloadId, final String path) {
		final Download download = (Download) downloadCache.get( downloadId );
		if (download != null) {
			download.setPath( path );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadFilepathDbOperation( downloadId, path ) );
		}
	}

	public synchronized void updateSize(final long downloadId, final long fileSize) {
		final Download download = (Download) downloadCache.get( downloadId );
		if (download != null) {
			download.setFileSize( fileSize );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadSizeDbOperation( downloadId, fileSize ) );
		}
	}

	public synchronized void updateBytesDownloaded(final long downloadId, final long bytesDownloaded) {
		final Download download = (Download) downloadCache.get( downloadId );
		if (download != null) {
			download.setBytesDownloaded( bytesDownloaded );
			dbOpScheduler.addDatabaseOperation( new UpdateDownloadBytesDbOperation( downloadId, bytesDownloaded ) );
		}
	}

	public synchronized void updateDownloadSpeed(final long downloadId, final long downloadSpeed) {
		final Download download = (Download) downloadCache.get( downloadId );
		if (download != null) {
			// No database operation is queued, so the speed exists only in the cached object and
			// its copies.
			download.setDownloadSpeed( downloadSpeed );
		}
	}

	public synchronized boolean contains(final long downloadId) {
		// The long is boxed to Long, which matches the map's keys.
		return downloadCache.containsKey( downloadId );
	}

	/**
	 * Linear scan over all cached downloads that stops at the first equal path.
	 */
	public synchronized boolean contains(final String path) {
		boolean containsPath = false;
		final Iterator iterator = downloadCache.values().iterator();
		while (iterator.hasNext()) {
			if (((Download) iterator.next()).getFilePath().equals( path )) {
				containsPath = true;
				break;
			}
		}
		return containsPath;
	}

	/**
	 * Throws DownloadNotFound for an unknown ID instead of returning null.
	 */
	public synchronized Download load(final long downloadId) {
		if (!downloadCache.containsKey( downloadId )) {
			throw new DownloadNotFound();
		}
		return ((Download) downloadCache.get( downloadId )).copy();
	}

	public synchronized Download load(final String path) {
		Download download = null;
		final Iterator iterator = downloadCache.values().iterator();
		while (iterator.hasNext()) {
			final Download current = (Download) iterator.next();
			// If several downloads share a path, the one found first in HashMap iteration order is
			// returned.
			if (current.getFilePath().equals( path )) {
				download = current;
				break;
			}
		}
		if (download == null) {
			throw new DownloadNotFound();
		}
		return download.copy();
	}

	/**
	 * Returns copies of only the downloads whose status equals the argument. An unknown status
	 * gives an empty list.
	 */
	public synchronized List loadAll(final int status) {
		final Collection downloads = downloadCache.values();
		final List matchingDownloads = new ArrayList( downloads.size() );

		for (Download download : (Collection<Download>) downloads) {
			if (download.getStatus() == status) {
				matchingDownloads.add( download.copy() );
			}
		}

		return matchingDownloads;
	}

	public synchronized List loadAll() {
		final Collection downloads = downloadCache.values();
		final List downloadsCopy = new ArrayList( downloads.size() );

		for (Download download : (Collection<Download>) downloads) {
			downloadsCopy.add( download.copy() );
		}

		return downloadsCopy;
	}

	/**
	 * The checks run in order. A file size of 0 returns true. Any stored parts return true. With
	 * stored files, the result is false only if some file has bytes downloaded, no resume support,
	 * and is not finished. Otherwise it is true. With none of these, the result is false. Example:
	 * a file with 500 bytes, no resume and not downloaded gives false. The same file with 0 bytes
	 * gives true.
	 */
	public synchronized boolean canBePausedAndResumed(Download download) {
		if (download.getFileSize() == 0) {
			return true;
		}
		if (DaoRegistry.getDownloadPartDao().hasParts( download.getId() )) {
			return true;
		}
		if (DaoRegistry.getDownloadFileDao().hasFiles( download.getId() )) {
			Iterator files = DaoRegistry.getDownloadFileDao().loadAll( download.getId() ).iterator();
			while (files.hasNext()) {
				DownloadFile file = (DownloadFile) files.next();
				// a started file that can neither resume nor is complete blocks pausing
				if (file.getBytesDownloaded() > 0 && !file.isResumeSupported() && !file.isDownloaded()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public synchronized boolean canBePausedAndResumed(final long downloadId) {
		Download download = (Download) downloadCache.get( downloadId );
		// An unknown ID gives false.
		return download != null ? canBePausedAndResumed( download ) : false;
	}

	public synchronized void delete(final long downloadId) {
		downloadCache.remove( Long.valueOf( downloadId ) );
		// Only the download row is deleted here. Its files and parts are left to their own DAOs.
		// The delete is queued even if the ID was not cached.
		dbOpScheduler.addDatabaseOperation( new DeleteDownloadDbOperation( downloadId ) );
	}

	public synchronized void delete(final Download download) {
		delete( download.getId() );
	}

	public synchronized void deleteAll() {
		downloadCache.clear();
		// Pending inserts and updates are discarded first, so only the delete-all remains queued.
		// The ID counter is not reset, so later IDs keep growing.
		dbOpScheduler.clearDatabaseOperations();
		dbOpScheduler.addDatabaseOperation( new DeleteAllDownloadsDbOperation() );
	}

	private void initDownloadCache() {
		List downloads = loadAllFromDb();
		Iterator iterator = downloads.iterator();
		Download download;
		while (iterator.hasNext()) {
			download = (Download) iterator.next();
			downloadCache.put( download.getId(), download );
		}
	}

	private List loadAllFromDb() {
		final SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
		final Cursor cursor = database.query( TABLE_NAME, null, null, null, null, null, null );
		return DownloadHelper.cursorToDownloads( cursor );
	}

	private void setCurrentFreeDownloadId() {
		final Set keySet = downloadCache.keySet();
		// Example: keys {2, 5, 9} give 9 + 1 = 10. An empty table gives 0.
		currentFreeDownloadId = keySet.isEmpty() ? 0 : (Long) Collections.max( keySet ) + 1;
	}

	private long allocDownloadId() {
		return currentFreeDownloadId++;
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
