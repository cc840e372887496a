/*
 * Fetches a download's list of DownloadFile tasks, each through a ResumableDownloader on a fixed
 * thread pool, from a thread that starts itself at construction. run sorts the tasks, stores each
 * one, submits its part, then waits on the futures in order. A failing part records itself as
 * firstFailure and shuts the pool down. That makes shouldContinue false here, so waiting stops,
 * and the error code comes from that part.
 */
package megabyte.fvd.downloadmanager.engine.core;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.downloadmanager.model.DownloadFile;
import megabyte.fvd.downloadmanager.model.sort.DownloadFileComparator;

public class MultiPartDownloader extends BaseDownloader {
  
  private static final String TAG = MultiPartDownloader.class.getSimpleName();
  private static final NoOpProgressListener NO_OP_LISTENER = new NoOpProgressListener();
  private DownloadFileDao downloadFileDao = DaoRegistry.getDownloadFileDao();
  private ExecutorService executor;
  private List parts;
  ResumableDownloader firstFailure;
  private List tasks;
  private TaskControl control;
  private FailureRecorder failureRecorder;
  private long maxRetries;
  
  public MultiPartDownloader(Download download, List tasks, int maxThreads, int bufferSize, TaskControl control) throws MalformedURLException {
    super(download.getUrl(), download.getFilePath(), download.getFileSize(), bufferSize, control, NO_OP_LISTENER);
    this.parts = new ArrayList();
    this.firstFailure = null;
    // Pool size caps concurrent parts; further parts wait in the pool's queue.
    this.executor = Executors.newFixedThreadPool(maxThreads);
    this.tasks = tasks;
    this.control = control;
    this.maxRetries = 5L;
    this.failureRecorder = new FirstFailureRecorder(this);
    this.start();
  }
  
  @Override
  public final boolean isFinished() {
    Iterator iter = this.parts.iterator();
    
    // True only when every part reports finished, and also for an empty list; the first unfinished
    // part returns false.
    do {
      if (!iter.hasNext()) return true;
    } while (((ResumableDownloader) iter.next()).isFinished());
    
    return false;
  }
  
  @Override
  public final boolean hasError() {
    return super.hasError() || this.firstFailure != null;
  }
  
  @Override
  public final int mapErrorCode() {
    int failureCode = 1000;
    // A part's failure takes precedence; a MalformedURLException of this downloader maps to 2009,
    // and any other own error to 1000.
    if (this.firstFailure != null) failureCode = this.firstFailure.mapErrorCode();
    else if (this.getError() != null && this.getError() instanceof MalformedURLException) failureCode = 2009;
    
    return failureCode;
  }
  
  @Override
  protected final void onError(Exception e) {
    super.onError(e);
    // shutdownNow interrupts running parts and drops queued ones.
    this.executor.shutdownNow();
  }
  
  @Override
  public void run() {
    // Sort, store and submit every part, then wait for all of them
    List futures;
    
    try {
      futures = new ArrayList(this.tasks.size());
      // Sorts the caller's list in place.
      Collections.sort(this.tasks, new DownloadFileComparator());
      
      for (int x = 0; x < this.tasks.size() && this.shouldContinue(); ++x) {
        DownloadFile task = (DownloadFile) this.tasks.get(x);
        this.downloadFileDao.insert(task);
        ResumableDownloader part = new ResumableDownloader(this.executor, task, this.getBufferSize(), this.maxRetries, this.control, NO_OP_LISTENER, this.failureRecorder);
        this.parts.add(part);
        futures.add(this.executor.submit(part));
      }
      
      this.waitForParts(futures);
      // Lets running parts end, then the pool's threads
      this.executor.shutdown();
    } catch (Exception e) {
      this.onError(e);
      return;
    }
  }
  
  @Override
  protected final boolean shouldContinue() {
    // Once the pool is shut down, whether by a part's failure or by run itself, this returns
    // false.
    return super.shouldContinue() && !this.executor.isShutdown() && !this.executor.isTerminated();
  }
  
  private void waitForParts(List taskList) {
    try {
      while (taskList.size() > 0 && this.shouldContinue()) {
        try {
          Future future = (Future) taskList.get(0);
          // Polls the head future for 100 ms at a time; a timeout retries the same future, so
          // shouldContinue is rechecked at least that often.
          future.get(100L, TimeUnit.MILLISECONDS);
          taskList.remove(0);
        } catch (TimeoutException timeout) {}
      }
    } catch (InterruptedException e) {
      // An interrupt stops all parts without recording an error.
      this.executor.shutdownNow();
    } catch (Exception e) {
      // Any other exception from get is recorded as this downloader's error.
      this.onError(e);
    }
  }
}
