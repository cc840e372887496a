/*
 * MainActivity posts this runnable on resume and removes it on pause. Each run refreshes the
 * current section if it is a download list, then posts itself again.
 */
package megabyte.fvd.activity;

/**
 * Reloads the shown download list every second while the activity is in the foreground,
 * so running downloads show their progress.
 */
final class ListRefresher implements Runnable {
   static final long INTERVAL_MS = 1000L;
   final MainActivity activity;

   ListRefresher(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.currentSection instanceof DownloadListSection) {
         ((DownloadListSection)this.activity.currentSection).refresh();
      }

      // Reposting here keeps the loop going until onPause removes the pending callback.
      this.activity.handler.postDelayed(this, INTERVAL_MS);
   }
}
