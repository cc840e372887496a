/*
 * Downloads a file chunk by chunk on its own thread, which starts as soon as the constructor
 * finishes. For each chunk, run requests the byte range from the part's position to the chunk's
 * last byte and writes what arrives at that offset. It then moves the part ahead by its next-chunk
 * offset. Progress lives in the DownloadPart and is flushed through a ProgressNotifier backed by
 * ChunkStore. The loop ends when the chunk start reaches the file size or shouldContinue turns
 * false.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.Future;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadPartDao;
import megabyte.fvd.downloadmanager.errors.DownloadException;
import megabyte.fvd.downloadmanager.model.DownloadPart;
import megabyte.fvd.helpers.HttpDownloader;
import megabyte.fvd.helpers.NetworkUtils;

public class ChunkDownloader extends BaseDownloader {
  
  private static final String TAG = ChunkDownloader.class.getSimpleName();
  DownloadPartDao partDao = DaoRegistry.getDownloadPartDao();
  DownloadPart part;
  private ProgressNotifier notifier;
  private long retryLimit;
  
  public ChunkDownloader(String url, String name, long size, int bufferSize, TaskControl control, DownloadPart part, ProgressListener listener) throws MalformedURLException {
    super(url, name, size, bufferSize, control, listener);
    this.part = part;
    this.retryLimit = 5;
    this.notifier = new ProgressNotifier(new ChunkStore(this));
    // Starts the thread only after every field is set, since run reads part, notifier and
    // retryLimit.
    this.start();
  }
  
  @Override
  public void run() {
    RandomAccessFile outFile = null;
    
    try {
      this.partDao.insert(this.part);
      byte[] buf = new byte[this.getBufferSize()];
      outFile = new RandomAccessFile(this.getFilePath(), "rw");
      
      while (this.part.getChunkStart() < this.getSize() && this.shouldContinue()) {
        long filePos = this.part.getPosition();
        long endByte = this.part.getChunkStart() + this.part.getChunkSize();
        // Range ends are inclusive: chunkStart 0, chunkSize 1000 and size 5000 give 999, while
        // chunkStart 4500 gives 5500, which is clamped to 4999.
        if (endByte < this.getSize()) --endByte;
        else endByte = this.getSize() - 1;
        
        outFile.seek(filePos);
        InputStream inputStream = this.openRangeStream(filePos, endByte);
        
        while (this.shouldContinue() && filePos <= endByte) {
          int bytesRead;
          // A read of zero or a failed read reopens the range from filePos, so the request resumes
          // right after the bytes already written.
          for (bytesRead = this.readChunk(inputStream, buf); bytesRead <= 0 && this.shouldContinue(); bytesRead = this.readChunk(inputStream, buf)) {
            inputStream = this.openRangeStream(filePos, endByte);
          }
          
          if (bytesRead > 0 && this.shouldContinue()) {
            outFile.write(buf, 0, bytesRead);
            filePos += bytesRead;
            // filePos drives this loop, while the part's position is what the store persists; both
            // advance by the same count.
            this.part.setPosition(bytesRead + this.part.getPosition());
            this.notifier.maybeNotify();
            this.recordProgress(bytesRead);
          }
        }
        
        if (this.shouldContinue()) {
          // Position is reset to the new chunk start, so the next pass seeks and requests from
          // there.
          long offset = this.part.getChunkStart() + this.part.getNextChunkOffset();
          this.part.setChunkStart(offset);
          this.part.setPosition(offset);
          this.notifier.maybeNotify();
        }
      }
    } catch (InterruptedIOException e) {
      // A quiet stop: no error is recorded, though finally still flushes, closes and disconnects.
      return;
    } catch (Exception e) {
      this.onError(e);
    } finally {
      this.notifier.notifyFinal();
      
      if (outFile != null) {
        try {
          outFile.close();
        } catch (IOException e) {
          ;
        }
      }
      
      this.disconnect();
    }
  }

  
  @Override
  public final boolean isFinished() {
    return true;
  }
  
  private InputStream openRangeStream(long startByte, long endByte) throws Exception {
    // Each attempt also needs the task to keep going and the network policy to allow downloading;
    // a -1 status or an IOException moves on to the next attempt.
    for (int x = 0; x < this.retryLimit && this.shouldContinue() && NetworkUtils.canDownloadOnPolicy(); ++x) {
      try {
        this.disconnect();
        Future futureConn = HttpDownloader.submitRange(this.getUrl(), startByte, endByte);
        ConnectionHandle connHandler = new ConnectionHandle(HttpDownloader.getConnection(futureConn));
        this.setConnection(connHandler);
        HttpURLConnection conn = connHandler.getConnection();
        if (conn.getResponseCode() != -1) {
          // Only 206 is accepted; for any other status, markComplete sets complete only if this
          // thread has recorded no progress yet.
          if (conn.getResponseCode() == 206) return conn.getInputStream();
          
          this.markComplete();
          String msg = "Bad status code received for URL: " + this.getUrl() + ", code: " + conn.getResponseCode();
          throw new DownloadException(msg, 1002);
        }
      } catch (IOException e) {
        // Tried again while attempts are left
      }
    }
    
    // A stop without a network error becomes InterruptedIOException, which run swallows; used-up
    // attempts or a network error give code 2004.
    if (!this.shouldContinue() && !this.isStopped()) throw new InterruptedIOException();
    else throw new DownloadException("Unable to connect to: " + this.getUrl(), 2004);
  }
}
