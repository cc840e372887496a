package megabyte.fvd.downloadmanager.engine.core;

/**
 * Storage back-end used by {@link ProgressNotifier} to persist downloader progress.
 */
public interface ProgressStore {
  
  /**
   * Returns true if the store is overloaded, false otherwise.
   *
   * @return true if the store is overloaded.
   */
  boolean isOverloaded();
  
  /**
   * Persists the current progress.
   */
  void flush();
}
