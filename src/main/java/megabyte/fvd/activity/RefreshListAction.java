/*
 * Drawer command that calls MainActivity's static refreshList for the owning activity.
 */
package megabyte.fvd.activity;

final class RefreshListAction implements MenuAction {
   final MainActivity activity;

   RefreshListAction(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      MainActivity.refreshList(this.activity);
   }
}
