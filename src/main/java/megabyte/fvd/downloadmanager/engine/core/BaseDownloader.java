package megabyte.fvd.downloadmanager.engine.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import megabyte.fvd.downloadmanager.errors.DownloadException;

/**
 * Defines the basic structure for a download operation
 * Cancel and progress state is shared through the {@link TaskControl}
*
 */
public abstract class BaseDownloader extends Thread {
  
  private static final String TAG = BaseDownloader.class.getSimpleName();
  
  protected static ByteCountListener defaultListener = new NoOpByteListener();
  private boolean interruptLatched;
  private boolean progressStarted;
  private boolean complete;
  private URL url;
  private String name;
  private long size;
  private int bufferSize;
  private TaskControl control;
  private ProgressListener progressListener;
  private Exception error;
  private ConnectionHandle connection;
  
  public BaseDownloader(String url, String name, long size, int bufferSize, TaskControl control, ProgressListener progressListener) throws MalformedURLException {
    // Latched by shouldContinue from this downloader's running thread; the constructing thread's
    // flag is left alone.
    this.interruptLatched = false;
    this.progressStarted = false;
    this.complete = false;
    this.error = null;
    this.connection = null;
    this.url = new URL(url);
    this.name = name;
    this.size = size;
    this.bufferSize = bufferSize;
    this.control = control;
    this.progressListener = progressListener;
    
  }
  
  /* (non-Javadoc)
   * @see java.lang.Thread#interrupt()
   */
  @Override
  public void interrupt() {
    // Also disconnects, so a read blocked on the connection can end.
    super.interrupt();
    disconnect();
  }
  
  
  abstract public boolean isFinished();
  
  protected int mapErrorCode() {
    // A DownloadException supplies its own code; other IOExceptions map to 1001 and anything else
    // maps to 1008.
    return this.error instanceof DownloadException ? ((DownloadException)this.error).getErrorCode():(this.error instanceof IOException ? 1001:1008);
  }
  
  public final URL getUrl() {
    return this.url;
  }
  
  public final String getFilePath() {
    return this.name;
  }
  
  public final long getSize() {
    return this.size;
  }
  
  public final boolean isComplete() {
    return this.complete;
  }
  
  public boolean hasError() {
    return this.error != null;
  }
  
  public final int getErrorCode() {
    // With no error the code is 1000; subclasses map a code only when an error exists.
    return hasError() ? mapErrorCode() : 1000;
  }
  
  protected final synchronized void setConnection(ConnectionHandle connection) {
    this.connection = connection;
  }
  
  protected final synchronized HttpURLConnection getConnection() {
    // Requires setConnection to have been called first.
    return connection.getConnection();
  }
  
  /**
   * Synchronized with setConnection so an interrupt from another thread acts on the current
   * handle.
   */
  protected final synchronized void disconnect() {
    if(this.connection != null) this.connection.disconnect();
  }
  
  protected void onError(Exception e) {
    this.error = e;
    // Any error cancels the shared control, which stops every downloader that polls it.
    this.control.cancel();
  }
  
  protected final Exception getError() {
    return this.error;
  }
  
  
  /**
   * Returns boolean indicating if the task control reports a network error
   *
   * @return stopped - true or false
   */
  protected final boolean isStopped() {
    return this.control.isNetworkError();
  }
  
  /**
   * Adds the read bytes to the task and notifies the progress listener on this thread's first progress
   *
   * @param byteCount the number of bytes read
   */
  protected final void recordProgress(long byteCount) {
    this.control.addBytes(byteCount);
    
    // The listener is told at most once per downloader, and never after markComplete.
    if (!this.progressStarted && !this.complete) {
      // This is the id of the calling thread. For parts run on an executor that is the pool
      // thread, not this Thread object.
      this.progressListener.onProgress(Thread.currentThread().getId());
      this.progressStarted = true;
    }
  }
  
  /**
   * Marks this downloader complete if no progress has been recorded yet
   */
  protected final void markComplete() {
    // Has effect only before the first progress, so a downloader that has already reported stays
    // counted.
    if (!this.progressStarted) this.complete = true;
  }
  
  /**
   * Returns boolean indicating that the downloads for this thread should continue execution, false otherwise
   * Subclasses may add checks for their own working state.
   *
   * @return true if download should continue
   */
  protected boolean shouldContinue() {
    // The static interrupted() clears the calling thread's flag, so the result is latched to keep
    // a later check from losing it.
    if(!this.interruptLatched) {
      this.interruptLatched = interrupted();
    }
    // Continues only while not interrupted, not cancelled, and while the control state equals 2.
    return !this.interruptLatched && !this.control.isCancelled() && this.control.getState() == 2;
  }
  
  // helper methods
  
  /**
   * Utility method for copying data from the input stream to file
   * Note that this method includes calls to the {@link TaskControl} for the
   * cancel/complete check and various state updates
   *
   * @param source source stream for the download data
   * @param file file to store the data
   * @param listener {@link ByteCountListener} to receive bytes read callbacks
   * @throws Exception if the connection is lost or writing fails
   */
  protected final void copyStream(InputStream source, RandomAccessFile file, ByteCountListener listener) throws Exception {
    byte[] buf = new byte[this.bufferSize];
    int bytesRead;
    
    // Stops on a read of 0 or -1 or when the task stops; the condition is checked again before
    // each write.
    for (bytesRead = readChunk(source, buf); bytesRead > 0 && shouldContinue(); bytesRead = readChunk(source, buf)) {
      file.write(buf, 0, bytesRead);
      listener.onBytesRead(bytesRead);
      this.recordProgress(bytesRead);
    }
    
    // A failed read, or the control reporting a network error, is raised as a DownloadException. A
    // plain end of stream returns normally.
    if (bytesRead == -1) throw new DownloadException("Connection lost: " + this.url, 2000);
    else if (isStopped()) throw new DownloadException("Connection lost: " + this.url, 2000);
  }
  
  /**
   * Fills the buffer unless the stream ends or the task stops. Returns the bytes read, 0 when
   * nothing was read, or -1 on any IOException, including timeouts.
   */
  protected final int readChunk(InputStream stream, byte[] buffer) {
    int bytesRead = 0;
    
    try {
      while (shouldContinue() && bytesRead < buffer.length) {
        int count = stream.read(buffer, bytesRead, buffer.length - bytesRead);
        // At end of stream the partial count is returned, and the next call then returns 0.
        if (count <= 0) return bytesRead;
        bytesRead += count;
      }
    } catch (SocketTimeoutException e) {
      // Bytes already in the buffer are dropped when a read fails partway through.
      return -1;
    } catch (IOException e) {
      return -1;
    }
    
    return bytesRead;
  }
  
  protected final int getBufferSize() {
    return this.bufferSize;
  }
}
