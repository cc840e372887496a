/*
 * Keeps, in the owning MultiPartDownloader, only the first ResumableDownloader that reports
 * failure. Later calls are ignored, and synchronized stops concurrent failures from overwriting
 * it.
 */
package megabyte.fvd.downloadmanager.engine.core;

final class FirstFailureRecorder implements FailureRecorder {
    
    final MultiPartDownloader owner;
    
    FirstFailureRecorder(MultiPartDownloader owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final synchronized void recordFirstFailure(ResumableDownloader failed) {
        if (this.owner.firstFailure == null) {
            this.owner.firstFailure = failed;
        }
    }
}
