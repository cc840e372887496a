/*
 * Mutable in-memory row of the downloads table. The status predicates each compare status with one
 * code. The three reason predicates also require status 16, so a row that keeps an old reason
 * under another status does not count as held back. copy gives an independent snapshot that
 * includes the speed, which is not stored.
 */
package megabyte.fvd.downloadmanager.model;

import java.io.File;

/**
 * One row of the downloads table. Status is 1 queued, 2 running, 4 paused, 8 finished or 16
 * failed; a file size of 0 or less means the size is not known yet. The speed lives only in
 * memory.
 */
public class Download {
    private long id;
    private int status;
    private int errorReason;
    private String path;
    private String url;
    private long bytesDownloaded;
    private long fileSize;
    /**
     * Not among the stored constructor's arguments, so a row built through it starts at speed 0;
     * only copy carries the speed over.
     */
    private long speed;

    /**
     * A new download, queued with no error, no bytes and an unknown size. The DAO assigns its id
     * on insert.
     */
    public Download(String path, String url) {
        // Example: new Download(p, u) gives id 0, status 1, reason 0, 0 bytes and size 0, so
        // isSizeUnknown is true until a size is set.
        this(0, 1, 0, path, url, 0, 0);
    }

    /**
     * A download as stored; status and error reason come right after the id.
     */
    public Download(long id, int status, int errorReason, String path, String url, long bytesDownloaded, long fileSize) {
        this.id = id;
        this.status = status;
        this.errorReason = errorReason;
        this.path = path;
        this.url = url;
        this.bytesDownloaded = bytesDownloaded;
        this.fileSize = fileSize;
    }

    /**
     * Returns a detached copy of every field, the speed included.
     */
    public Download copy() {
        // The speed is set apart because the stored constructor has no parameter for it.
        Download download = new Download(id, status, errorReason, path, url, bytesDownloaded, fileSize);
        download.speed = speed;
        return download;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The absolute path of the target file, or of the folder of an HLS download.
     */
    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The file name of the path, shown in the downloads list.
     */
    public String getName() {
        // Example: /d/v/a.mp4 gives a.mp4, and an HLS folder path gives the folder's name.
        return new File(path).getName();
    }

    public String getUrl() {
        return url;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSizeUnknown() {
        // Covers the 0 of a new download and any negative size.
        return fileSize <= 0;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the status together with its error reason.
     */
    public void setStatus(int status, int errorReason) {
        this.status = status;
        this.errorReason = errorReason;
    }

    public int getErrorReason() {
        return errorReason;
    }

    /**
     * Bytes per second; kept in memory only.
     */
    public void setDownloadSpeed(long speed) {
        this.speed = speed;
    }

    public long getSpeed() {
        return speed;
    }

    public boolean isQueued() {
        return status == 1;
    }

    public boolean isRunning() {
        return status == 2;
    }

    public boolean isPaused() {
        return status == 4;
    }

    public boolean isFailed() {
        return status == 16;
    }

    /**
     * Failed for a lost connection or a network policy that refuses downloading.
     */
    public boolean isWaitingForConnection() {
        // The reason alone is not enough: a row with reason 2004 but any status other than 16
        // returns false.
        return status == 16 && errorReason == 2004;
    }

    /**
     * Held back because the battery is below the threshold.
     */
    public boolean isBatteryLow() {
        return status == 16 && errorReason == 2005;
    }

    /**
     * Stopped because the storage cannot be reached.
     */
    public boolean hasNoStorageAccess() {
        return status == 16 && errorReason == 2006;
    }
}
