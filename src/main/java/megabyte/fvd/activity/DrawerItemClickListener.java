/*
 * Handles taps on the navigation drawer list. The tapped position indexes MainActivity's
 * drawerItems, that item's action runs, and then the drawer view is closed.
 */
package megabyte.fvd.activity;

import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
   final MainActivity activity;

   DrawerItemClickListener(MainActivity activity) {
      this.activity = activity;
   }


   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      ((DrawerItem)this.activity.drawerItems.get(position)).run();
      this.activity.drawerLayout.closeDrawer(this.activity.drawerView);
   }
}
