/*
 * Fallback downloader built on BaseDownloader. The constructor takes over the first GET's
 * connection and starts the download itself. run truncates the target file and copies the response
 * body into it through copyStream, passing errors to onError. It always disconnects at the end,
 * which also ends the request's fallback.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

/**
 * Streams the whole body of the first GET into the file from byte 0. It starts itself on
 * construction, and disconnects the request when it ends, so the request offers no fallback after.
 */
public class SingleStreamDownloader extends BaseDownloader {

  private static final String TAG = SingleStreamDownloader.class.getSimpleName();

  public SingleStreamDownloader(ConnectionWrapper request, String name, long size, int bufferSize, TaskControl control) throws MalformedURLException {
    // Progress goes to a no-op listener, and the URL comes from the connection itself.
    super(request.getConnection().getURL().toString(), name, size, bufferSize, control, new NoOpProgressListener());
    // An interrupt disconnects the request, so a blocked read ends.
    this.setConnection(request);
    this.start();
  }

  @Override
  public void run() {
    RandomAccessFile outFile = null;

    try {
      outFile = new RandomAccessFile(this.getFilePath(), "rw");
      // Bytes from an earlier, longer attempt are dropped, since one stream always starts at 0.
      outFile.setLength(0L);
      this.copyStream(this.getConnection().getInputStream(), outFile, defaultListener);
    } catch (Exception e) {
      this.onError(e);
    } finally {
      if (outFile != null) {
        try {
          outFile.close();
        } catch (IOException e) {
          ;
        }
      }

      // This is in finally, so a failed copy also releases the connection.
      this.disconnect();
    }
  }

  @Override
  public final boolean isFinished() {
    // Nothing is stored for a single stream and a new attempt starts again from byte 0.
    return true;
  }
}
