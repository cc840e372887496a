package megabyte.fvd.downloadmanager.engine.core;

/**
 * Control surface shared by a download and its worker threads. Workers poll it for cancel, state
 * and a network error, and report bytes through it.
 */
public interface TaskControl {
  
  /**
   * Returns the download state
   *
   * @return the state
   */
  int getState();
  
  /**
   * Adds the given number of bytes to the total downloaded bytes
   *
   * @param count the byte count
   */
  void addBytes(long count);
  
  /**
   * Returns true if the download has stopped with a network error
   *
   * @return true on a network error
   */
  boolean isNetworkError();
  
  /**
   * Flags the task as cancelled
   */
  void cancel();
  
  /**
   * Returns boolean indicating if the task was cancelled
   *
   * @return true if cancelled
   */
  boolean isCancelled();
}
