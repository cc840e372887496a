/*
 * Fetches one DownloadFile as a pool task, continuing from its saved byte count when the server
 * answers with partial content and the size is known. run opens a connection at that offset and
 * stores whether the reply was 206, plus any newly learned size. It then copies with its own
 * reconnecting loop, or with the base copyStream for non-resumable files. Byte counts reach the
 * task and its DAO through a ProgressNotifier. A failure goes to the FailureRecorder and shuts
 * down the shared pool.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.downloadmanager.errors.DownloadException;
import megabyte.fvd.downloadmanager.model.DownloadFile;
import megabyte.fvd.helpers.HttpDownloader;
import megabyte.fvd.helpers.NetworkUtils;

public class ResumableDownloader extends BaseDownloader {
  
  private static final String TAG = ResumableDownloader.class.getSimpleName();
  DownloadFileDao downloadFileDao = DaoRegistry.getDownloadFileDao();
  /**
   * The pool is reached only through this reference, which onError dereferences to shut it down.
   */
  private WeakReference serviceRef;
  DownloadFile task;
  private ProgressNotifier notifier;
  private long maxRetries;
  private FailureRecorder callback;
  
  public ResumableDownloader(ExecutorService service, DownloadFile task, int bufferSize, long maxRetries, TaskControl control, ProgressListener listener, FailureRecorder failureRecorder) throws MalformedURLException {
    super(task.getUrl(), task.getFilePath(), task.getFileSize(), bufferSize, control, listener);
    
    serviceRef = new WeakReference(service);
    this.task = task;
    this.maxRetries = maxRetries;
    this.callback = failureRecorder;
    this.notifier = new ProgressNotifier(new ResumableStore(this));
  }
  
  @Override
  public void run() {
    RandomAccessFile outFile = null;
    
    try {
      // A task that is already stopped or already downloaded ends here with no error.
      if (!this.shouldContinue() || this.task.isDownloaded()) return;
      
      // a partly downloaded file can only be continued when it is resumable
      if (this.task.getBytesDownloaded() > 0 && !this.isResumable()) {
        this.failDownload();
        return;
      }
      
      ConnectionStreams streams = this.openConnection(this.task.getBytesDownloaded());
      
      HttpURLConnection conn = streams.connection;
      
      boolean isPartialContent = conn.getResponseCode() == 206;
      
      // Persists only on a change: a stored true with a 200 reply sets it false.
      if (this.task.isResumeSupported() ^ isPartialContent) {
        this.task.setResumeSupported(isPartialContent);
        this.downloadFileDao.updateIsResumeSupported(this.task);
      }
      
      if (!this.task.hasFileSize() && HttpDownloader.hasContentLength(conn)) {
        this.task.setFileSize(HttpDownloader.getContentLength(conn));
        this.downloadFileDao.updateFileSize(this.task);
      }
      
      // Checked again because the reply may have cleared resume support: with 500 bytes saved and
      // a 200 reply, the file fails with 1008 instead of appending a full body at offset 500.
      if (this.task.getBytesDownloaded() > 0 && !this.isResumable()) {
        this.failDownload();
        return;
      }
      
      outFile = new RandomAccessFile(this.task.getFilePath(), "rw");
      // Writes continue right after the saved bytes, at offset 0 for a fresh file.
      outFile.seek(this.task.getBytesDownloaded());
      if (this.isResumable()) this.copyStream(streams.stream, outFile);
      else {
        // The forwarder adds each read to the task count; a failed read or a network error ends in
        // code 2000 from the base method.
        this.copyStream(streams.stream, outFile, new ResumableProgressForwarder(this));
        if (this.shouldContinue()) {
          this.markDownloaded();
          // A stream that ended with no bytes is an error, code 2010.
          if (this.task.getBytesDownloaded() == 0) throw new DownloadException(2010);
        }
      }
    } catch (InterruptedIOException e) {
      return;
    } catch (Exception e) {
      this.onError(e);
    } finally {
      // Flushes the last progress before the connection and file are closed.
      this.notifier.notifyFinal();
      this.disconnect();
      if(outFile != null) {
        try {
          outFile.close();
        } catch (IOException e) {
            // no-op
        }
      }
    }
  }
  
  @Override
  public final boolean isFinished() {
    // Finished when resumable or when nothing is saved yet, so only a partial non-resumable file
    // counts as unfinished.
    return this.isResumable() || this.task.getBytesDownloaded() == 0;
  }
  
  @Override
  protected final void onError(Exception e) {
    // Stores the error and cancels the shared control first, then lets the recorder keep the first
    // failing part, then stops every part in the pool.
    super.onError(e);
    this.callback.recordFirstFailure(this);
    ((ExecutorService) this.serviceRef.get()).shutdownNow();
  }
  
  private void failDownload() {
    this.onError(new DownloadException(1008));
  }
  
  private void copyStream(InputStream in, RandomAccessFile out) throws Exception {
    byte[] buf = new byte[this.getBufferSize()];
    InputStream stream = in;
    
    // Runs until the saved count reaches the known file size.
    while (this.shouldContinue() && this.task.getBytesDownloaded() < this.task.getFileSize()) {
      int count;
      // A zero or failed read reopens the connection at the current byte offset, repeating until
      // data arrives or the task stops. A full-body reply can't continue a partial file.
      for (count = this.readChunk(stream, buf); count <= 0 && this.shouldContinue(); count = this.readChunk(stream, buf)) {
        ConnectionStreams streams = this.openConnection(this.task.getBytesDownloaded());
        if (this.task.getBytesDownloaded() > 0 && streams.connection.getResponseCode() != 206) throw new DownloadException(1008);
        stream = streams.stream;
      }
      
      if (count > 0 && this.shouldContinue()) {
        out.write(buf, 0, count);
        // Both calls are needed: addProgress updates the task count and its persistence, while
        // recordProgress updates the control's total and sends the first-progress notice.
        this.addProgress(count);
        this.recordProgress(count);
      }
    }
    
    // Only an exact match marks the file done; a stop part way through leaves it open for a later
    // resume.
    if (this.task.getBytesDownloaded() == this.task.getFileSize()) this.markDownloaded();
  }
  
  private ConnectionStreams openConnection(long startPos) throws Exception {
    // At most maxRetries attempts, each also needing the task to continue and the network policy
    // to allow downloading.
    for (int x = 0; x < this.maxRetries && this.shouldContinue() && NetworkUtils.canDownloadOnPolicy(); ++x) {
      try {
        // The connection of the attempt before, or of a lost stream, is closed first.
        this.disconnect();
        Future futureConn = HttpDownloader.openFrom(this.getUrl(), startPos);
        ConnectionHandle connHandler = new ConnectionHandle(HttpDownloader.getConnection(futureConn));
        this.setConnection(connHandler);
        HttpURLConnection conn = connHandler.getConnection();
        if (conn.getResponseCode() != -1) {
          // 200 is accepted too; run and copyStream decide whether a full body fits the saved
          // offset.
          if (conn.getResponseCode() == 206 || conn.getResponseCode() == 200) return new ConnectionStreams(conn);
          
          String msg = "Bad status code received for URL: " + this.getUrl() + ", code: " + conn.getResponseCode();
          throw new DownloadException(msg, 1002);
        }
      } catch (IOException e) {
        // Tried again while attempts are left
      }
    }
    
    // A stop by cancel or interrupt, while the control reports no network error, surfaces as
    // InterruptedIOException so run exits quietly. Otherwise the retries were used up.
    if (!this.shouldContinue() && !this.isStopped()) throw new InterruptedIOException();
    else throw new DownloadException("Unable to connect to: " + this.getUrl(), 2004);
  }
  
  /**
   * Package-visible so ResumableProgressForwarder can report bytes read by the base copyStream.
   */
  final void addProgress(long delta) {
    this.task.setBytesDownloaded(this.task.getBytesDownloaded() + delta);
    this.notifier.maybeNotify();
  }
  
  private void markDownloaded() {
    this.task.markDownloaded();
    this.downloadFileDao.updateIsDownloaded(this.task);
  }
  
  // helper methods
  
  private boolean isResumable() {
    // Resuming needs both range support and a known size, since the copy loop stops at that size.
    return this.task.isResumeSupported() && this.task.hasFileSize();
  }
}
