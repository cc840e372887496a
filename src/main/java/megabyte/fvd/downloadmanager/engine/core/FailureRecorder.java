package megabyte.fvd.downloadmanager.engine.core;

/**
 * Receives the parts of a multi-part download that fail.
 */
public interface FailureRecorder {

  /**
   * Records a failed part; only the first one is kept.
   *
   * @param failed the part that failed
   */
  void recordFirstFailure(ResumableDownloader failed);
}
