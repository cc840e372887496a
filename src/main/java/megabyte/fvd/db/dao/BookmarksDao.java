/*
 * Keeps all bookmarks in an in-memory BookmarkCache, filled once from the bookmarks table in the
 * constructor, and answers every read from that cache. Writes change the cache at once and queue a
 * database operation on a DatabaseOperationScheduler to be run later. New IDs come from a counter
 * that starts one above the largest loaded ID. DatabaseHelper reaches the private static onCreate
 * and onUpgrade through reflection.
 */
package megabyte.fvd.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.DatabaseHelper;
import megabyte.fvd.db.dao.common.BookmarksHelper;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler;
import megabyte.fvd.db.dao.util.BookmarkCache;

/**
 * Database access class for the bookmarks.
 */
public class BookmarksDao {
	private static final String TAG = BookmarksDao.class.getSimpleName();

	private static final String TABLE_NAME = "bookmarks";
	/**
	 * Compared with the stored database version in onUpgrade. For example, upgrading from version
	 * 1 drops the table and loses its rows, while upgrading from 2 or 3 keeps it.
	 */
	private static final int TABLE_VERSION = 2;

	private static final String CREATE_TABLE_SQL_CMD = "CREATE TABLE bookmarks (" + "bookmarkId INTEGER PRIMARY KEY," + "bookmarkName TEXT NOT NULL," + "bookmarkUrl TEXT NOT NULL," + "bookmarkIconFileName TEXT NOT NULL);";
	private static final String DROP_TABLE_SQL_CMD = "DROP TABLE IF EXISTS " + TABLE_NAME;

	private static long currentFreeBookmarkId = 0;
	private BookmarkCache bookmarkCache = new BookmarkCache();
	private DatabaseOperationScheduler dbOpScheduler = new DatabaseOperationScheduler();

	/**
	 * The cache must be filled first, because the free ID is computed from the IDs already in the
	 * cache.
	 */
	private BookmarksDao() {
		initBookmarksCache();
		setCurrentFreeBookmarkId();
	}

	/**
	 * Inserts the given bookmark in the database and in the in-memory cache.
	 * Also it assigns a new ID to the bookmark.
	 */
	public synchronized void insert(final Bookmark bookmarkToInsert) {
		// A bookmark whose URL is already cached is skipped silently and gets no new ID.
		if (!bookmarkCache.containsBookmarkWithSameUrl(bookmarkToInsert)) {
			long id = allocBookmarkId();
			bookmarkToInsert.setId(id);
			bookmarkCache.insert(bookmarkToInsert);
			// The queued operation gets the result of copy(), not the object the caller keeps.
			dbOpScheduler.addDatabaseOperation(new BookmarkInsertDbOperation(bookmarkToInsert.copy()));
		}
	}

	/** Updates the bookmark associated with the given ID with the associated icon. */
	public synchronized void updateIcon(final long bookmarkId, final Bitmap icon) {
		// Unknown IDs are ignored, and no operation is queued for them.
		if (bookmarkCache.contains(bookmarkId)) {
			bookmarkCache.updateIcon(bookmarkId, icon);
			dbOpScheduler.addDatabaseOperation(new IconSaveDbOperation(bookmarkCache.getById(bookmarkId)));
		}
	}

	/** Returns the bookmark associated with the given ID. */
	public synchronized Bookmark load(final long bookmarkId) {
		return bookmarkCache.getById(bookmarkId);
	}

	/** Returns the bookmark with the given URL, if it exists. */
	public synchronized Bookmark load(final String url) {
		return bookmarkCache.getByUrl(url);
	}

	/** Returns a list with all the bookmarks. */
	public synchronized List loadAll() {
		return bookmarkCache.getAll();
	}

	/** Removes from cache and database the given bookmark. */
	public synchronized void delete(final Bookmark bookmarkToDelete) {
		bookmarkCache.remove(bookmarkToDelete);
		// The delete is queued whether or not the bookmark was cached.
		dbOpScheduler.addDatabaseOperation(new BookmarkDeleteDbOperation(bookmarkToDelete));
	}

	private void initBookmarksCache() {
		List bookmarks = loadAllFromDb();
		for (Bookmark bookmark : (List<Bookmark>) bookmarks) {
			bookmarkCache.insert(bookmark);
		}
	}

	private void setCurrentFreeBookmarkId() {
		Set keySet = bookmarkCache.getAllBookmarkIds();
		// Example: cached IDs {0, 3, 7} give 8. An empty table gives 0.
		currentFreeBookmarkId = keySet.isEmpty() ? 0 : (Long) Collections.max( keySet ) + 1;
	}

	private long allocBookmarkId() {
		return currentFreeBookmarkId++;
	}

	private List loadAllFromDb() {
		final SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
		// Null columns and a null selection read every column of every row.
		final Cursor cursor = database.query( TABLE_NAME, null, null, null, null, null, null );
		return BookmarksHelper.cursorToBookmarks( cursor );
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
	private static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
		// Drop-and-recreate discards every stored bookmark rather than migrating it.
		if (TABLE_VERSION > oldVersion) {
			dropTable( database );
			createTable( database );
		}
	}

}
