/*
 * Records how far one worker of a ranged download has got, so its progress can be stored and
 * picked up again. chunkStart and position move as the worker advances, while chunkSize and
 * nextChunkOffset stay fixed for the object's life. copy() takes a snapshot that still compares
 * equal to the live one.
 */
package megabyte.fvd.downloadmanager.model;

/**
 * The stored state of one ranged worker: it fetches chunks of chunkSize bytes starting at
 * chunkStart, and moves on by nextChunkOffset (part size times part count) after each chunk.
 * Equal, and hashed, by download id and thread id only, so the DAO cache finds an updated copy.
 */
public class DownloadPart {
    private long downloadId;
    private long threadId;
    private long chunkStart;
    private long position;
    private long chunkSize;
    private long nextChunkOffset;

    public DownloadPart(long downloadId, long threadId, long chunkStart, long position, long chunkSize, long nextChunkOffset) {
        this.downloadId = downloadId;
        this.threadId = threadId;
        this.chunkStart = chunkStart;
        this.position = position;
        this.chunkSize = chunkSize;
        this.nextChunkOffset = nextChunkOffset;
    }

    public DownloadPart copy() {
        // Every field is copied, so the snapshot no longer follows setPosition or setChunkStart
        // calls on the live object.
        return new DownloadPart(downloadId, threadId, chunkStart, position, chunkSize, nextChunkOffset);
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getThreadId() {
        return threadId;
    }

    /**
     * Start offset of the current chunk.
     */
    public long getChunkStart() {
        return chunkStart;
    }

    public void setChunkStart(long chunkStart) {
        this.chunkStart = chunkStart;
    }

    /**
     * Absolute file position reached inside the current chunk.
     */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    /**
     * The stride between this worker's chunks; e.g. parts of 1,048,576 bytes over four workers
     * give 4,194,304, so a chunk at 1,048,576 is followed by one at 5,242,880.
     */
    public long getNextChunkOffset() {
        return nextChunkOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadPart)) {
            return false;
        }
        DownloadPart other = (DownloadPart) o;
        return downloadId == other.downloadId && threadId == other.threadId;
    }

    @Override
    public int hashCode() {
        // Example: download 3, thread 1 gives 31*3+1 = 94, cut to an int by the cast.
        return (int) (31 * downloadId + threadId);
    }
}
