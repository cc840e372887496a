package megabyte.fvd.downloadmanager.engine.core;

/**
 * No-op implementation of {@link ProgressListener}
 *
 */
public class NoOpProgressListener implements ProgressListener {
  
  /**
   * Does nothing. Subclasses override this to react to progress.
   */
  @Override
  public void onProgress(long threadId) {}
  
}
