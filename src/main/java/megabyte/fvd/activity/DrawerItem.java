/*
 * Pairs a drawer entry's icon and title resource ids with the MenuAction it triggers. run passes
 * straight through to that action.
 */
package megabyte.fvd.activity;

final class DrawerItem {
   private int iconRes;
   private int titleRes;
   private MenuAction action;

   public DrawerItem(int iconRes, int titleRes, MenuAction action) {
      this.iconRes = iconRes;
      this.titleRes = titleRes;
      this.action = action;
   }

   public final int getIconRes() {
      return this.iconRes;
   }

   public final int getTitleRes() {
      return this.titleRes;
   }

   public final void run() {
      this.action.run();
   }
}
