/*
 * Lets the base copyStream's byte callbacks advance a ResumableDownloader's task count, which also
 * asks its notifier to persist progress.
 */
package megabyte.fvd.downloadmanager.engine.core;

/**
 * Forwards onBytesRead calls to the owning {@link ResumableDownloader}
 * 
 *
 */
final class ResumableProgressForwarder implements ByteCountListener {
    
    final ResumableDownloader owner;
    
    ResumableProgressForwarder(ResumableDownloader owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onBytesRead(int value) {
        this.owner.addProgress(value);
    }
}
