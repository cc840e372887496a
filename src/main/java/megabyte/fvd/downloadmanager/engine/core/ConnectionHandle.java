/*
 * Wraps an HttpURLConnection with a one-way connected flag. disconnect and isConnected share the
 * object's lock, so a check never sees a half-done disconnect, and the real disconnect happens at
 * most once. getConnection still returns the connection afterwards.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.net.HttpURLConnection;

/**
 * Holds one open connection until it is disconnected. Disconnecting may come from another thread,
 * so a read blocked on the connection can end.
 */
public class ConnectionHandle {

  private HttpURLConnection connection;
  private boolean connected;

  public ConnectionHandle(HttpURLConnection connection) {
    this.connection = connection;
    this.connected = true;
  }

  /**
   * Returns the wrapped connection
   *
   * @return the connection
   */
  public final HttpURLConnection getConnection() {
    return this.connection;
  }

  /**
   * Disconnects the connection. Only the first call has an effect.
   */
  public synchronized void disconnect() {
    // This flag test turns every call after the first into a no-op.
    if (this.connected) {
      this.connected = false;
      this.connection.disconnect();
    }
  }

  /**
   * Returns true until {@link #disconnect()} is called
   *
   * @return true if still connected
   */
  public final synchronized boolean isConnected() {
    return this.connected;
  }
}
