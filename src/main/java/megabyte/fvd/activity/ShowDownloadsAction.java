/*
 * Drawer command that first tells Navigation a section was selected and then has MainActivity show
 * its downloads section.
 */
package megabyte.fvd.activity;

import megabyte.fvd.nav.Navigation;

final class ShowDownloadsAction implements MenuAction {
   final MainActivity activity;

   ShowDownloadsAction(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      Navigation.onSectionSelected();
      MainActivity.showSection(this.activity, this.activity.downloadsSection);
   }
}
