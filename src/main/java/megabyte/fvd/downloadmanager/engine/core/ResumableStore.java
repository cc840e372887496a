/*
 * Backs a ResumableDownloader's ProgressNotifier with the downloader's file DAO. flush writes the
 * task's current downloaded byte count, and overload is reported by that same DAO.
 */
package megabyte.fvd.downloadmanager.engine.core;

final class ResumableStore implements ProgressStore {
    
    final ResumableDownloader owner;
    
    ResumableStore(ResumableDownloader owner) {
        super();
        
        this.owner = owner;
    }
    
    /* (non-Javadoc)
     * @see ProgressStore#isOverloaded()
     */
    @Override
    public final boolean isOverloaded() {
        return this.owner.downloadFileDao.isOverloaded();
    }
    
    /* (non-Javadoc)
     * @see ProgressStore#flush()
     */
    @Override
    public final void flush() {
        this.owner.downloadFileDao.updateBytesDownloaded(this.owner.task);
    }
}
