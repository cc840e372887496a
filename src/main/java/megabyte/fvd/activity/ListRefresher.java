package megabyte.fvd.activity;

/**
 * Reloads the download lists every second while a download list is shown in the foreground,
 * so running downloads show their progress.
 */
final class ListRefresher implements Runnable {
   static final long INTERVAL_MS = 1000L;
   final MainActivity activity;

   private ListRefresher(MainActivity activity) {
      this.activity = activity;
   }

   ListRefresher(MainActivity activity, byte main) {
      this(activity);
   }

   public final void run() {
      if(this.activity.currentSection instanceof DownloadListSection) {
         MainActivity.refreshList(this.activity);
      }

      this.activity.handler.postDelayed(this, INTERVAL_MS);
   }
}
