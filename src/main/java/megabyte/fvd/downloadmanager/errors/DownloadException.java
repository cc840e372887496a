/*
 * Checked exception that pairs an optional message with an int error reason fixed at construction;
 * getErrorCode gives it back to the code that catches it.
 */
package megabyte.fvd.downloadmanager.errors;

/**
 * A download failure that carries its own error reason, one of the codes shown by
 * DownloadStatusText (for example 2002 for a remote file that is gone).
 */
public class DownloadException extends Exception {

  /**
   * Final, so the reason never changes after construction.
   */
  private final int errorCode;

  /**
   * @param errorCode the error reason
   */
  public DownloadException(int errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * @param message the detail message
   * @param errorCode the error reason
   */
  public DownloadException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  /**
   * Returns the error reason given when this exception was made.
   *
   * @return the error reason
   */
  public final int getErrorCode() {
    return this.errorCode;
  }
}
