package megabyte.fvd.downloadmanager.engine.core;

/**
 * Defines callback for download progress
 * 
 */
public interface ByteCountListener {
  
  /**
   * Notify the callback that this number of bytes was read
   *
   * @param bytesRead byte count
   */
  void onBytesRead(int bytesRead);
}
