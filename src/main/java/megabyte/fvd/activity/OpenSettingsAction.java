/*
 * Drawer command that opens the settings screen through AppActions, using the owning MainActivity.
 */
package megabyte.fvd.activity;

import megabyte.fvd.helpers.AppActions;

final class OpenSettingsAction implements MenuAction {
   final MainActivity activity;

   OpenSettingsAction(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      AppActions.openSettings(this.activity);
   }
}
