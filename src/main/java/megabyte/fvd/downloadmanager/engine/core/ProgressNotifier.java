/*
 * Limits flushes of a ProgressStore to one per second while a download runs. lastFlushTime starts
 * at construction, so the first flush comes a second later. An overloaded store skips the flush
 * without resetting the timer, so the next call tries again.
 */
package megabyte.fvd.downloadmanager.engine.core;

/**
 * Persists a downloader's progress through its {@link ProgressStore}: now and then while it runs,
 * never while the store is overloaded, and always at the end.
 */
final class ProgressNotifier {

  private static final long FLUSH_INTERVAL_MS = 1000L;
  private ProgressStore store;
  private long lastFlushTime;

  ProgressNotifier(ProgressStore store) {
    this.store = store;
    this.lastFlushTime = System.currentTimeMillis();
  }

  /**
   * Flushes when a second has passed since the last flush and the store is not overloaded.
   */
  final void maybeNotify() {
    long now = System.currentTimeMillis();
    if (now - this.lastFlushTime >= FLUSH_INTERVAL_MS) {
      if (this.store.isOverloaded()) {
        return;
      }
      this.store.flush();
      this.lastFlushTime = now;
    }
  }

  /**
   * Always flushes, so the last progress is stored.
   */
  final void notifyFinal() {
    // Ignores both the interval and the overload, so the last count is always written.
    this.store.flush();
    this.lastFlushTime = System.currentTimeMillis();
  }
}
