/*
 * Builds a ListView of downloads from the download DAO, keeping either only the successful ones or
 * all the rest. The list is reloaded whenever the section is activated or refresh is called.
 * MainActivity creates two of these sections, and ListRefresher refreshes the shown one every
 * second.
 */
package megabyte.fvd.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import megabyte.fvd.adapter.DownloadListAdapter;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.viewcontainer.ViewContainer;

/**
 * A section that lists downloads from the database: either the finished ones (history) or all
 * the others.
 */
final class DownloadListSection extends ViewContainer {
   /** Status of a download that completed successfully */
   static final int STATUS_SUCCESSFUL = 8;
   private final MainActivity activity;
   private final boolean finished;
   private final int titleRes;
   private final ListView listView;
   private final DownloadListAdapter adapter;

   /**
    * @param finished True for the finished downloads, false for every other one
    * @param titleRes Section title
    */
   DownloadListSection(MainActivity activity, boolean finished, int titleRes) {
      this.activity = activity;
      this.finished = finished;
      this.titleRes = titleRes;
      this.listView = new ListView(activity);
      this.adapter = new DownloadListAdapter(activity, this.loadDownloads());
      this.listView.setAdapter(this.adapter);
   }

   public final String getName() {
      return this.activity.getString(this.titleRes);
   }

   public final Activity getActivity() {
      return this.activity;
   }

   public final View getView() {
      return this.listView;
   }

   public final void onActivate() {
      super.onActivate();
      this.activity.setTitle(this.titleRes);
      // The downloads may have changed while another section was shown, so the list is reloaded on
      // every activation.
      this.refresh();
   }

   /**
    * Reloads the rows from the database.
    */
   final void refresh() {
      this.adapter.setDownloads(this.loadDownloads());
   }

   private List loadDownloads() {
      List downloads = new ArrayList();
      // Every row is loaded and filtered in memory, so each refresh reads the whole table.
      Iterator iterator = DaoRegistry.getDownloadDao().loadAll().iterator();

      while(iterator.hasNext()) {
         Download download = (Download)iterator.next();
         // Keeps a download when its success matches the section: with finished true, only
         // STATUS_SUCCESSFUL passes; with false, every other status does. Each download therefore
         // lands in exactly one of the two sections.
         if((download.getStatus() == STATUS_SUCCESSFUL) == this.finished) {
            downloads.add(download);
         }
      }

      return downloads;
   }
}
