/*
 * Drawer command that first tells Navigation a section was selected and then has MainActivity show
 * its history section.
 */
package megabyte.fvd.activity;

import megabyte.fvd.nav.Navigation;

final class ShowHistoryAction implements MenuAction {
   final MainActivity activity;

   ShowHistoryAction(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      Navigation.onSectionSelected();
      MainActivity.showSection(this.activity, this.activity.historySection);
   }
}
