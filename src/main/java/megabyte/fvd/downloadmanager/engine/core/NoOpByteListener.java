/*
 * Discards every byte count; BaseDownloader keeps one as its shared default listener.
 */
package megabyte.fvd.downloadmanager.engine.core;

final class NoOpByteListener implements ByteCountListener {
    
    NoOpByteListener() {
        super();
    }
    
    /* (non-Javadoc)
     * @see ByteCountListener#onBytesRead(int)
     */
    @Override
    public final void onBytesRead(int bytesRead) {}
}
