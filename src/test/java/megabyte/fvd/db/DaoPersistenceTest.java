/*
 * Checks that writes made through the DaoRegistry DAOs actually reach SQLite. Each test writes
 * through a registry DAO and then polls the tables with awaitRows until the background scheduler
 * has applied the writes. It then builds a fresh DAO by reflection, so every value it loads comes
 * from the stored rows. Other tests cover purging of rows whose download is absent, a scheduler
 * that keeps running after an operation fails, the canBePausedAndResumed rules, and bookmarks with
 * their icon files.
 */
package megabyte.fvd.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.db.dao.BookmarksDao;
import megabyte.fvd.db.dao.DownloadDao;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.db.dao.DownloadPartDao;
import megabyte.fvd.db.dao.common.DatabaseOperationScheduler;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.downloadmanager.model.DownloadFile;
import megabyte.fvd.downloadmanager.model.DownloadPart;

/**
 * The DAOs write through their background schedulers; a DAO built again (as DaoRegistry builds it)
 * loads what reached the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoPersistenceTest {

    @Test
    public void downloadWithPartsAndFilesIsReloadedFromTheDatabase() throws Exception {
        // The DAO assigns the id during insert, and every later update and every part and file row
        // refers back to it.
        Download download = new Download("/sdcard/Download/film.mp4", "http://127.0.0.1/film.mp4");
        DaoRegistry.getDownloadDao().insert(download);
        long id = download.getId();
        DaoRegistry.getDownloadDao().updateSize(id, 3000);
        DaoRegistry.getDownloadDao().updateBytesDownloaded(id, 1200);
        DaoRegistry.getDownloadDao().updateStatus(id, 4);
        DownloadPart part = new DownloadPart(id, 1, 1000, 1000, 1000, 2000);
        DaoRegistry.getDownloadPartDao().insert(part);
        // Only the position changes after the insert, so reading 1200 back shows that updateChunks
        // reached the row and not just the insert.
        part.setPosition(1200);
        DaoRegistry.getDownloadPartDao().updateChunks(part);
        DownloadFile file = new DownloadFile(id, 0, "http://127.0.0.1/1.ts", "/sdcard/Download/film.mp4/1.ts");
        DaoRegistry.getDownloadFileDao().insert(file);
        // The flag must be set on the object before updateIsDownloaded, which writes the object's
        // state to the row.
        file.markDownloaded();
        DaoRegistry.getDownloadFileDao().updateIsDownloaded(file);

        // These polls make sure every scheduled write has landed before the fresh DAOs read;
        // without them the loads could race the scheduler and see older rows.
        awaitRows("downloads", "downloadId=? AND status=4 AND bytesDownloaded=1200 AND fileSize=3000", 1, id);
        awaitRows("downloadThreads", "downloadId=? AND curChunkPos=1200", 1, id);
        awaitRows("downloadFiles", "downloadId=? AND isDownloaded=1", 1, id);

        Download reloaded = ((DownloadDao) rebuild(DownloadDao.class)).load(id);
        assertEquals(4, reloaded.getStatus());
        // updateStatus was called without a reason, so the stored error reason stays 0.
        assertEquals(0, reloaded.getErrorReason());
        assertEquals(1200, reloaded.getBytesDownloaded());
        assertEquals(3000, reloaded.getFileSize());
        // The name is the last segment of the file path passed to the constructor, not of the URL.
        assertEquals("film.mp4", reloaded.getName());
        assertEquals("http://127.0.0.1/film.mp4", reloaded.getUrl());
        // loadAll returns a raw List, so each element is cast to the model type.
        List parts = ((DownloadPartDao) rebuild(DownloadPartDao.class)).loadAll(id);
        assertEquals(1, parts.size());
        DownloadPart reloadedPart = (DownloadPart) parts.get(0);
        assertEquals(1000, reloadedPart.getChunkStart());
        assertEquals(1200, reloadedPart.getPosition());
        assertEquals(2000, reloadedPart.getNextChunkOffset());
        List files = ((DownloadFileDao) rebuild(DownloadFileDao.class)).loadAll(id);
        assertEquals(1, files.size());
        assertTrue(((DownloadFile) files.get(0)).isDownloaded());
        assertEquals("/sdcard/Download/film.mp4/1.ts", ((DownloadFile) files.get(0)).getFilePath());
    }

    @Test
    public void orphanedPartsAndFilesArePurgedOnLoad() throws Exception {
        // The id changes on each run and lies from 1,000,000 up to just under 2,000,000; a
        // nanoTime ending in 123456 gives 1,123,456. No downloads row is ever inserted for it, so
        // the part and the file are orphans.
        long orphanId = 1000000 + System.nanoTime() % 1000000;
        DaoRegistry.getDownloadPartDao().insert(new DownloadPart(orphanId, 0, 0, 0, 100, 100));
        DaoRegistry.getDownloadFileDao().insert(new DownloadFile(orphanId, 0, "http://127.0.0.1/a.ts", "/tmp/a.ts"));
        // Wait until both rows exist; otherwise the false answers below could come from rows that
        // were never written.
        awaitRows("downloadThreads", "downloadId=?", 1, orphanId);
        awaitRows("downloadFiles", "downloadId=?", 1, orphanId);

        // A fresh DAO drops rows with no matching download while it loads, so it reports nothing
        // for the id, and the deletes then reach the tables as well.
        assertFalse(((DownloadPartDao) rebuild(DownloadPartDao.class)).hasParts(orphanId));
        assertFalse(((DownloadFileDao) rebuild(DownloadFileDao.class)).hasFiles(orphanId));
        awaitRows("downloadThreads", "downloadId=?", 0, orphanId);
        awaitRows("downloadFiles", "downloadId=?", 0, orphanId);
    }

    @Test
    public void failingOperationLeavesTheOthersToRun() throws Exception {
        // The scheduler is built directly, separate from the DAOs, so only the operations added
        // here run on it.
        DatabaseOperationScheduler scheduler = new DatabaseOperationScheduler();
        CountDownLatch ran = new CountDownLatch(2);
        // fails the NOT NULL constraints of the other columns
        scheduler.addDatabaseOperation(db -> db.execSQL("INSERT INTO downloads (downloadId) VALUES (?)", new Object[]{ -1 }));
        scheduler.addDatabaseOperation(db -> ran.countDown());
        // The pause lets the failing insert and the first count-down run before the third
        // operation is added. The third one therefore shows the scheduler still takes and runs new
        // work after a failure, not only work already queued.
        Thread.sleep(200);
        scheduler.addDatabaseOperation(db -> ran.countDown());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void loadOfAnUnknownDownloadThrows() {
        // No download gets id Long.MAX_VALUE or that path, so load by id and load by path must
        // both throw rather than return null.
        assertThrows(DownloadDao.DownloadNotFound.class, () -> DaoRegistry.getDownloadDao().load(Long.MAX_VALUE));
        assertThrows(DownloadDao.DownloadNotFound.class, () -> DaoRegistry.getDownloadDao().load("/no/such/path"));
    }

    @Test
    public void canBePausedAndResumedFollowsSizePartsAndFiles() {
        DownloadDao dao = DaoRegistry.getDownloadDao();
        Download unsized = new Download("/sdcard/Download/a", "http://127.0.0.1/a");
        dao.insert(unsized);
        // A download with no size recorded counts as resumable.
        assertTrue(dao.canBePausedAndResumed(unsized.getId()));

        Download plain = insertSized(dao, "b");
        // Once a size is set and there are no parts or files, it is not; an unknown id also gives
        // false instead of throwing.
        assertFalse(dao.canBePausedAndResumed(plain.getId()));
        assertFalse(dao.canBePausedAndResumed(Long.MAX_VALUE));

        Download parted = insertSized(dao, "c");
        // A single part row is enough to make the sized download resumable again.
        DaoRegistry.getDownloadPartDao().insert(new DownloadPart(parted.getId(), 0, 0, 0, 50, 50));
        assertTrue(dao.canBePausedAndResumed(parted.getId()));

        Download segmented = insertSized(dao, "d");
        // While none of the files has bytes, the answer is true. Once one file has bytes without
        // resume support it turns false, and marking that file resume-supported turns it true
        // again.
        DownloadFile started = new DownloadFile(segmented.getId(), 0, "http://127.0.0.1/1.ts", "/tmp/1.ts");
        DaoRegistry.getDownloadFileDao().insert(started);
        DaoRegistry.getDownloadFileDao().insert(new DownloadFile(segmented.getId(), 1, "http://127.0.0.1/2.ts", "/tmp/2.ts"));
        assertTrue(dao.canBePausedAndResumed(segmented.getId()));
        started.setBytesDownloaded(10);
        DaoRegistry.getDownloadFileDao().updateBytesDownloaded(started);
        assertFalse(dao.canBePausedAndResumed(segmented.getId()));
        started.setResumeSupported(true);
        DaoRegistry.getDownloadFileDao().updateIsResumeSupported(started);
        assertTrue(dao.canBePausedAndResumed(segmented.getId()));
    }

    @Test
    public void bookmarkIsInsertedOnceGetsItsIconFileAndIsDeletedWithIt() throws Exception {
        BookmarksDao dao = DaoRegistry.getBookmarksDao();
        // The URL and icon name are unique per run, so rows and icon files from other runs cannot
        // match them.
        String url = "http://127.0.0.1/page" + System.nanoTime();
        String iconName = "icon" + System.nanoTime();
        Bookmark bookmark = new Bookmark(0, "Page", url, iconName);
        dao.insert(bookmark);
        // Same URL with a different name and icon: insert refuses it, so the id it was given, -1,
        // is never replaced.
        Bookmark duplicate = new Bookmark(-1, "Again", url, iconName + "x");
        dao.insert(duplicate);
        assertEquals(-1, duplicate.getId());
        awaitRows("bookmarks", "bookmarkId=?", 1, bookmark.getId());
        // The fresh DAO loads the first bookmark's name and icon, so the duplicate did not
        // overwrite the stored row.
        Bookmark reloaded = ((BookmarksDao) rebuild(BookmarksDao.class)).load(url);
        assertEquals("Page", reloaded.getName());
        assertEquals(iconName, reloaded.getIconName());

        // The icon is stored in the app's files directory as the icon name plus .png.
        File iconFile = DownloadManagerApplication.getAppContext().getFileStreamPath(iconName + ".png");
        dao.updateIcon(bookmark.getId(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The registry DAO returns the icon at once, while the file is written in the background;
        // awaitFile polls until it has data.
        assertNotNull(dao.load(bookmark.getId()).getIcon());
        awaitFile(iconFile, true);

        // Delete removes both the row and the icon file, and load by URL then gives null, where
        // DownloadDao.load throws.
        dao.delete(bookmark);
        awaitRows("bookmarks", "bookmarkId=?", 0, bookmark.getId());
        awaitFile(iconFile, false);
        assertEquals(null, dao.load(url));
    }

    /**
     * A size of 100 makes the download count as sized, so the answer of canBePausedAndResumed then
     * depends on its parts and files.
     */
    private static Download insertSized(DownloadDao dao, String name) {
        Download download = new Download("/sdcard/Download/" + name, "http://127.0.0.1/" + name);
        dao.insert(download);
        dao.updateSize(download.getId(), 100);
        return download;
    }

    /** Builds a DAO again the way DaoRegistry does, so it loads from the database. */
    private static Object rebuild(Class daoClass) throws Exception {
        // The DAO constructors are not public, so the no-argument constructor is opened with
        // setAccessible before newInstance.
        Constructor constructor = daoClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void awaitRows(String table, String where, long expected, long id) throws InterruptedException {
        // The count starts at -1, so the loop queries at least once even when 0 rows are expected.
        long count = -1;
        // Up to 200 queries 25 ms apart, about 5 seconds in all; the first query runs without a
        // sleep.
        for (int i = 0; i < 200 && count != expected; i++) {
            if (i > 0) {
                Thread.sleep(25);
            }
            count = DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), table, where,
                    new String[]{ Long.toString(id) });
        }
        // Fails with the table and id in the message if the count never matched.
        assertEquals(table + " rows for " + id, expected, count);
    }

    /** Waits for the file to hold data, or to be gone. */
    private static void awaitFile(File file, boolean written) throws InterruptedException {
        // Loops until the file has data (written) or has none (not written). File.length() is 0
        // for a missing file, so the wait stops as soon as the file is empty or gone.
        for (int i = 0; i < 200 && (file.length() > 0) != written; i++) {
            Thread.sleep(25);
        }
        assertEquals(file.getName(), written, file.length() > 0);
        // The second check makes the not-written case fail when an empty file is left behind,
        // which the length check alone cannot catch.
        assertEquals(file.getName(), written, file.exists());
    }
}
