/*
 * Base download that holds its id, URL, path, size, byte count, status and error code, and writes
 * each change through DownloadDao. A subclass's run() executes on a private DownloadRunner thread
 * that start() launches. stop() records a new status and interrupts that thread, and awaitFinish()
 * joins it. Status values used here: 1 on creation, 8 completed, 16 error or cancelled, 4 spared
 * by failIfNotPaused. Observers learn of changes only through notifyChanged.
 */
package megabyte.fvd.downloadmanager.engine;

import android.os.SystemClock;

import java.util.Observable;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadDao;

public abstract class AbstractDownload extends Observable
{

    private static final String TAG = AbstractDownload.class.getSimpleName();
    private DownloadDao dao;
    private long downloaded;
    private long id;
    private long lastUpdateTime;
    private String path;
    private long size;
    private long speedBaseBytes;
    private long speedBaseTime;
    private int status;
    private String url;
    private Thread worker;
    private int errorCode;

    public AbstractDownload(long id, String url, String path)
    {
        // -1 marks an unknown size; isSizeUnknown and the clamp in addDownloadedBytes test for it.
        size = -1L;
        downloaded = 0L;
        speedBaseBytes = 0L;
        // HttpDownload.run only starts work while the status is still 1; 1000 is the default error
        // code.
        status = 1;
        errorCode = 1000;
        lastUpdateTime = SystemClock.elapsedRealtime();
        speedBaseTime = SystemClock.elapsedRealtime();
        dao = DaoRegistry.getDownloadDao();
        // The worker is created here but started only by start(); a Thread can run once, so a
        // second start() throws IllegalThreadStateException.
        worker = new DownloadRunner(this);
        this.id = id;
        this.url = url;
        this.path = path;
    }

    private synchronized boolean hasKnownSize()
    {
        return !isSizeUnknown();
    }

    /**
     * Sets the status and error code together under the lock and persists both, so the stored row
     * matches the fields.
     */
    private synchronized void updateStatus(int newStatus, int errorCode)
    {
        status = newStatus;
        this.errorCode = errorCode;
        dao.updateStatus(id, status, this.errorCode);
    }

    protected final synchronized void addDownloadedBytes(long bytes)
    {
        downloaded = downloaded + bytes;
        // Clamping applies only to a known size; with size -1 any count would exceed it.
        if (downloaded > size && hasKnownSize())
        {
            downloaded = size;
        }
        long now = SystemClock.elapsedRealtime();

        // Progress is written at most every 500 ms; the speed is averaged over windows of up to 10 s
        if (downloaded == size || now - lastUpdateTime >= 500L)
        {
            // Reaching exactly size forces this write even inside 500 ms, so the final count is
            // always stored.
            dao.updateBytesDownloaded(id, downloaded);
            long bytesSinceBase = downloaded - speedBaseBytes;
            long timeSinceBase = now - speedBaseTime;
            long speed;
            // timeSinceBase is 0 when this call comes in the same millisecond the base was set;
            // speed then reads 0 and no division by zero occurs.
            if (timeSinceBase > 0)
            {
                // Bytes per second, e.g. 3,000,000 bytes over 1,500 ms gives 3,000,000 / 1,500 *
                // 1,000 = 2,000,000.
                speed = (long)((double)bytesSinceBase / (double)timeSinceBase * 1000D);
            } else
            {
                speed = 0L;
            }

            dao.updateDownloadSpeed(id, speed);
            lastUpdateTime = now;
            // The base stays fixed until 10 s have passed, so each speed is averaged from the last
            // base to now.
            if (now - speedBaseTime >= 10000L)
            {
                speedBaseBytes = downloaded;
                speedBaseTime = now;
            }
        }
    }

    public abstract boolean canStart();

    /**
     * Thread.join returns at once if the worker was never started, so this can be called before
     * start().
     */
    public final void awaitFinish()
        throws InterruptedException
    {
        worker.join();
    }

    public final synchronized void cancel()
        throws InterruptedException
    {
        // Cancelling is stop with status 16 and error 0, so isFinished becomes true.
        stop(16, 0);
    }

    public final synchronized long getDownloaded()
    {
        return downloaded;
    }

    public final synchronized int getErrorCode()
    {
        return this.errorCode;
    }

    public final synchronized long getId()
    {
        return id;
    }

    public final synchronized String getPath()
    {
        return path;
    }

    public final synchronized long getSize()
    {
        return size;
    }

    public final synchronized int getStatus()
    {
        return status;
    }

    public final synchronized String getUrl()
    {
        return url;
    }

    public final boolean isCompleted()
    {
        synchronized (this) {
            return getStatus() == 8;
        }
    }

    public final boolean isFinished()
    {
        synchronized (this) {
            return (getStatus() == 8) || (getStatus() == 16);
        }
    }

    /**
     * 2004 is the code DownloadRunner sets when policy forbids downloading and HttpDownload sets
     * for socket timeouts.
     */
    public final synchronized boolean isNetworkError()
    {
        return (getStatus() == 16) && (getErrorCode() == 2004);
    }

    public final synchronized boolean isSizeUnknown()
    {
        return size == -1L;
    }

    /**
     * Only the first error is kept: once the status is 16, later codes are ignored, so a specific
     * code set earlier survives a generic one that follows.
     */
    protected final synchronized void setErrorStatus(int errorCode)
    {
        if (getStatus() != 16)
        {
            updateStatus(16, errorCode);
        }
    }

    protected final synchronized void setStatusWithDefaultError(int newStatus)
    {
        updateStatus(newStatus, 1000);
    }

    public final synchronized void start()
    {
        worker.start();
    }

    /**
     * The status is persisted before the interrupt, so when the worker reacts it already sees it;
     * e.g. with status 4 failIfNotPaused records no error.
     */
    public final synchronized void stop(int newStatus, int errorCode)
        throws InterruptedException
    {
        updateStatus(newStatus, errorCode);
        worker.interrupt();
    }

    public abstract void run();

    /**
     * Moving the speed base to the new count keeps bytes restored on resume out of the speed
     * figure.
     */
    public final synchronized void setDownloaded(long newDownloaded)
    {
        downloaded = newDownloaded;
        speedBaseBytes = downloaded;
        lastUpdateTime = SystemClock.elapsedRealtime();
        speedBaseTime = SystemClock.elapsedRealtime();
        dao.updateBytesDownloaded(id, downloaded);
    }

    public final synchronized void setPath(String newPath)
    {
        path = newPath;
        dao.updatePath(id, newPath);
    }

    public final synchronized void setSize(long newSize)
    {
        size = newSize;
        dao.updateSize(id, size);
    }

    protected final synchronized void failIfNotPaused(int errorCode)
    {
        if (getStatus() != 4)
        {
            setErrorStatus(errorCode);
        }
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first; it clears the
     * flag after notifying.
     */
    protected final void notifyChanged() {
        synchronized (this) {
            setChanged();
            notifyObservers();
        }
    }

}
