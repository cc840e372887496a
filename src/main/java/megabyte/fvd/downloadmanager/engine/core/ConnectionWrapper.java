/*
 * Adds a fallback check and close to ConnectionHandle for a download's first GET. The fallback
 * lasts exactly as long as the handle counts as connected, so close, disconnect or a finished
 * SingleStreamDownloader each end it.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The first plain GET of a download. While it is open and its body unread, it can still be
 * streamed as a single-stream fallback.
 */
public class ConnectionWrapper extends ConnectionHandle {

  public ConnectionWrapper(HttpURLConnection connection) {
    super(connection);
  }

  /**
   * Returns true while the response is open and unread. A {@link SingleStreamDownloader} that
   * streamed it disconnects it when done, and close or disconnect end it too.
   *
   * @return true if the response can still be streamed
   */
  public final boolean hasFallback() {
    return this.isConnected();
  }

  /**
   * Closes the response stream and disconnects. Calling it again does nothing.
   */
  public final synchronized void close() {
    // Uses the same lock as disconnect, so the stream is closed at most once.
    if (this.isConnected()) {
      try {
        this.getConnection().getInputStream().close();
      } catch (IOException e) {
        // the body may already be gone; disconnect anyway
      }
      this.disconnect();
    }
  }
}
