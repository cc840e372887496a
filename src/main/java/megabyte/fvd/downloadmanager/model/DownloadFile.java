/*
 * Holds the stored state of one segment file of a download: where it is fetched from, where it is
 * written, how many bytes have arrived and whether it is finished. Identity and hash come from the
 * two ids alone, while size, progress and resume support change through setters. Because of this,
 * copy() gives a snapshot that no longer follows the live object yet still compares equal to it.
 */
package megabyte.fvd.downloadmanager.model;

/**
 * One segment file of an HLS download. Equal, and hashed, by download id and file id only, so
 * the DAO cache finds an updated copy of a stored file.
 */
public class DownloadFile {
    private long downloadId;
    private long downloadFileId;
    private String url;
    private String filePath;
    private long bytesDownloaded;
    private long fileSize;
    private boolean resumeSupported;
    private boolean downloaded;

    /**
     * A new segment file: no bytes, unknown size (-1), not resumable, not downloaded.
     */
    public DownloadFile(long downloadId, long downloadFileId, String url, String filePath) {
        this(downloadId, downloadFileId, url, filePath, 0, -1, false, false);
    }

    public DownloadFile(long downloadId, long downloadFileId, String url, String filePath, long bytesDownloaded, long fileSize, boolean resumeSupported, boolean downloaded) {
        this.downloadId = downloadId;
        this.downloadFileId = downloadFileId;
        this.url = url;
        this.filePath = filePath;
        this.bytesDownloaded = bytesDownloaded;
        this.fileSize = fileSize;
        this.resumeSupported = resumeSupported;
        this.downloaded = downloaded;
    }

    public DownloadFile copy() {
        // Every field is copied, so later setters on either object leave the other unchanged,
        // while equals still treats the two as the same file.
        return new DownloadFile(downloadId, downloadFileId, url, filePath, bytesDownloaded, fileSize, resumeSupported, downloaded);
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * The file's index within its download.
     */
    public long getDownloadFileId() {
        return downloadFileId;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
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

    /**
     * Zero counts as unknown too, like the -1 the short constructor stores, so an empty length
     * never passes for a known size.
     */
    public boolean hasFileSize() {
        return fileSize > 0;
    }

    public boolean isResumeSupported() {
        return resumeSupported;
    }

    public void setResumeSupported(boolean resumeSupported) {
        this.resumeSupported = resumeSupported;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * There is no way back: once set, downloaded stays true for this object.
     */
    public void markDownloaded() {
        downloaded = true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadFile)) {
            return false;
        }
        DownloadFile other = (DownloadFile) o;
        return downloadId == other.downloadId && downloadFileId == other.downloadFileId;
    }

    @Override
    public int hashCode() {
        // Example: download 2, file 5 gives 31*2+5 = 67; the long sum is cut to its low 32 bits by
        // the cast.
        return (int) (31 * downloadId + downloadFileId);
    }
}
