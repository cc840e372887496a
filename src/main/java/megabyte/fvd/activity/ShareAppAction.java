/*
 * Drawer command that logs a share analytics event before it passes the owning activity to
 * AppActions.shareApp.
 */
package megabyte.fvd.activity;

import megabyte.fvd.helpers.Analytics;
import megabyte.fvd.helpers.AppActions;

final class ShareAppAction implements MenuAction {
   final MainActivity activity;

   ShareAppAction(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      Analytics.logEvent("share");
      AppActions.shareApp(this.activity);
   }
}
