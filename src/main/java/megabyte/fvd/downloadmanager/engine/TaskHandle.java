package megabyte.fvd.downloadmanager.engine;

import java.util.concurrent.atomic.AtomicBoolean;

import megabyte.fvd.downloadmanager.engine.core.TaskControl;

/**
 * Adapts an HttpDownload to TaskControl. State, byte counts and the network-error check are
 * delegated to the download, while the cancel flag is held here.
 */
final class TaskHandle implements TaskControl {
    
    final HttpDownload download;
    private AtomicBoolean cancelled;
    
    TaskHandle(HttpDownload download) {
        super();
        
        this.download = download;
        // Atomic so a cancel made on one thread is seen by the downloader threads that poll
        // isCancelled.
        this.cancelled = new AtomicBoolean(false);
    }
    
    @Override
    public final int getState() {
        return this.download.getStatus();
    }
    
    @Override
    public final void addBytes(long byteCount) {
        this.download.addDownloadedBytes(byteCount);
    }
    
    @Override
    public final boolean isNetworkError() {
        return this.download.isNetworkError();
    }
    
    @Override
    public final void cancel() {
        this.cancelled.set(true);
    }
    
    @Override
    public final boolean isCancelled() {
        return this.cancelled.get();
    }
}
