package megabyte.fvd.downloadmanager.engine.core;

/**
 * Defines the progress callback for notifying orchestrating class of progress start
 * 
 */
public interface ProgressListener {
  
  /**
   * Notify the parent thread that the download is in progress
   *
   * @param threadId id of the thread that recorded progress
   */
  void onProgress(long threadId);
}
