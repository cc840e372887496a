/*
 * Builds one TextView row for each DrawerItem up front, in list order, and serves those fixed
 * views to the drawer list. getView ignores convertView, so each position always returns its own
 * prebuilt row and rows are never recycled.
 */
package megabyte.fvd.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jodie.downloadvideopro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DrawerMenuAdapter extends BaseAdapter {
   private List items = new ArrayList();

   public DrawerMenuAdapter(List items, LayoutInflater layoutInflater) {
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         DrawerItem drawerItem = (DrawerItem)iterator.next();
         // Inflated with a null parent, so layout params on the row layout's root are not applied
         // by any parent.
         TextView item = (TextView)layoutInflater.inflate(R.layout.main_menu_drawer_item, null);
         item.setText(drawerItem.getTitleRes());
         item.setCompoundDrawablesWithIntrinsicBounds(drawerItem.getIconRes(), 0, 0, 0);
         this.items.add(item);
      }

   }

   private View getViewAt(int position) {
      return (View)this.items.get(position);
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      return this.getViewAt(position);
   }

   /**
    * Returns the row view, not the DrawerItem, so callers that need the action must look it up in
    * their own item list by position.
    */
   public final Object getItem(int position) {
      return this.getViewAt(position);
   }

   public final long getItemId(int position) {
      return position;
   }

   public final int getCount() {
      return this.items.size();
   }
}
