package megabyte.fvd.activity;

import megabyte.fvd.helpers.AppActions;

/**
 * Drawer action that opens settings. Unlike the share and torrent actions, it logs no analytics
 * event.
 */
final class OpenSettingsAction implements MenuAction {
   final MainActivity activity;

   private OpenSettingsAction(MainActivity activity) {
      this.activity = activity;
   }

   OpenSettingsAction(MainActivity activity, byte main) {
      this(activity);
   }

   public final void run() {
      AppActions.openSettings(this.activity);
   }
}
