/*
 * Builds the drawer, the four sections and the action bar toggle in onCreate, then shows the
 * browser first. The shown section lives in currentSection; showSection swaps it, and Back, the
 * options menu and the refresher all route through it. While the activity is resumed, the handler
 * runs ListRefresher every second. Preference changes go through PreferenceListener, registered in
 * onCreate and unregistered in onDestroy. The activity also serves as the browser's view host and
 * progress listener, lending it the action bar and the page progress bar.
 */
package megabyte.fvd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jodie.downloadvideopro.R;

import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.activity.internal.PreferenceChangeHandler;
import megabyte.fvd.config.Settings;
import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.helpers.DialogFactory;
import megabyte.fvd.progress.ProgressListener;
import megabyte.fvd.ui.ViewHost;
import megabyte.fvd.viewcontainer.ViewContainer;
import megabyte.fvd.viewcontainer.internal.webbrowser.BrowserView;

/**
 * The main screen: one section at a time (browser, bookmarks, downloads, history) under the
 * action bar, and a drawer that switches sections and runs the other actions.
 */
public class MainActivity extends AppCompatActivity implements ViewHost, ProgressListener {
   /** Drawer entries, in the order of the drawer's rows */
   List drawerItems = new ArrayList();
   DrawerLayout drawerLayout;
   View drawerView;
   BrowserView browserSection;
   ViewContainer bookmarksSection;
   ViewContainer downloadsSection;
   ViewContainer historySection;
   /** Section shown now */
   ViewContainer currentSection;
   /**
    * Main-thread handler that ListRefresher reads directly and posts itself on.
    */
   final Handler handler = new Handler();
   /**
    * A single instance, so onPause removes exactly the callback that onResume posted.
    */
   private final Runnable listRefresher = new ListRefresher(this);
   /** Kept here because the preferences hold their listeners weakly */
   private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceListener();
   private ViewGroup sectionContainer;
   private ProgressBar pageProgress;
   private ActionBarDrawerToggle drawerToggle;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      this.drawerLayout = (DrawerLayout)this.findViewById(R.id.mainDrawerLayout);
      this.drawerView = this.findViewById(R.id.mainDrawer);
      this.sectionContainer = (ViewGroup)this.findViewById(R.id.mainSectionContainer);
      this.pageProgress = (ProgressBar)this.findViewById(R.id.mainPageProgress);

      this.drawerItems.add(new DrawerItem(android.R.drawable.stat_sys_download, R.string.drawerDownloads, new ShowDownloadsAction(this)));
      this.drawerItems.add(new DrawerItem(android.R.drawable.ic_menu_recent_history, R.string.drawerHistory, new ShowHistoryAction(this)));
      this.drawerItems.add(new DrawerItem(android.R.drawable.btn_star_big_off, R.string.drawerBookmarks, new ShowBookmarksAction(this)));
      this.drawerItems.add(new DrawerItem(android.R.drawable.ic_menu_rotate, R.string.drawerRefreshList, new RefreshListAction(this)));
      this.drawerItems.add(new DrawerItem(android.R.drawable.ic_menu_preferences, R.string.drawerSettings, new OpenSettingsAction(this)));
      this.drawerItems.add(new DrawerItem(android.R.drawable.ic_menu_share, R.string.drawerShare, new ShareAppAction(this)));
      this.drawerItems.add(new DrawerItem(android.R.drawable.stat_sys_download_done, R.string.drawerTorrentDownloader, new OpenTorrentDownloaderAction(this)));
      // The drawer view from the layout is used as a ListView, so the cast fails if the layout
      // gives it another type.
      ListView drawerList = (ListView)this.drawerView;
      drawerList.setAdapter(new DrawerMenuAdapter(this.drawerItems, this.getLayoutInflater()));
      drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
      // The toggle turns the Up button into the drawer button, and it must be added as a drawer
      // listener to follow opens and closes.
      this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.drawerOpen, R.string.drawerClose);
      this.drawerLayout.addDrawerListener(this.drawerToggle);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // Two list sections over the same DAO that differ only in the finished flag.
      this.downloadsSection = new DownloadListSection(this, false, R.string.drawerDownloads);
      this.historySection = new DownloadListSection(this, true, R.string.drawerHistory);
      this.browserSection = new BrowserView(this, this, this);
      // Bookmarks come from the browser, so the browser section must exist first.
      this.bookmarksSection = this.browserSection.createBookmarksSection();
      // currentSection is still null here, so showSection skips the deactivate step.
      showSection(this, this.browserSection);

      // onDestroy unregisters this same object from the default preferences.
      PreferenceChangeHandler.registerPreferenceListener(this.preferenceListener);
      (new DownloadStarter()).onApplicationStart();
      // The tutorial shows on every start until its positive button sets the flag.
      if(!Settings.isTutorialShown()) {
         DialogFactory.createTutorialDialog(this, new TutorialClickListener()).show();
      }

   }

   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Syncs the toggle's icon with the drawer state restored after onCreate.
      this.drawerToggle.syncState();
   }

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The toggle reloads its resources for the new configuration.
      this.drawerToggle.onConfigurationChanged(newConfig);
   }

   /**
    * Back from the background.
    */
   protected void onRestart() {
      super.onRestart();
      (new DownloadStarter()).onApplicationEnterForeground();
   }

   protected void onResume() {
      super.onResume();
      // post rather than postDelayed, so the lists reload at once on resume.
      this.handler.post(this.listRefresher);
   }

   protected void onPause() {
      super.onPause();
      // Stops the loop; without this line, the refresher would keep reposting itself while the
      // activity is not in the foreground.
      this.handler.removeCallbacks(this.listRefresher);
   }

   protected void onDestroy() {
      DownloadManagerApplication.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
      // Every section gets onClose, whichever one is shown.
      this.bookmarksSection.onClose();
      this.downloadsSection.onClose();
      this.historySection.onClose();
      this.browserSection.onClose();
      super.onDestroy();
   }

   /**
    * Back closes the drawer, else goes to the section; a section that does not handle it leads
    * back to the browser, and the browser then finishes the activity.
    */
   public void onBackPressed() {
      if(this.drawerLayout.isDrawerOpen(this.drawerView)) {
         this.drawerLayout.closeDrawer(this.drawerView);
      } else if(!this.currentSection.onBackPressed()) {
         if(this.currentSection != this.browserSection) {
            showSection(this, this.browserSection);
         } else {
            super.onBackPressed();
         }
      }

   }

   /**
    * The section's items come first, then New download and the file manager.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      this.currentSection.onCreateMenu(menu);
      this.getMenuInflater().inflate(R.menu.main_actions, menu);
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      // The toggle claims the home button while the drawer indicator is shown, so it is asked
      // before the switch.
      if(this.drawerToggle.onOptionsItemSelected(item)) {
         return true;
      }

      switch(item.getItemId()) {
         case R.id.newDownload:
            DialogFactory.createNewDownloadDialog(this).show();
            return true;
         case R.id.openFileManager:
            this.startActivity(new Intent(this, FileManagerActivity.class));
            return true;
         default:
            // Other items go to the current section first, then to the default handling.
            return this.currentSection.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
      }
   }

   /**
    * Reloads the downloads and history lists.
    */
   static void refreshList(MainActivity activity) {
      ((DownloadListSection)activity.downloadsSection).refresh();
      ((DownloadListSection)activity.historySection).refresh();
   }

   /**
    * Deactivates the shown section, puts the given one in its place and rebuilds the menu.
    * The bookmarks section is shown again even when current, so that its list comes back.
    */
   static void showSection(MainActivity activity, ViewContainer section) {
      // For example, choosing Downloads while Downloads is shown returns here without reloading,
      // while choosing Bookmarks while Bookmarks is shown runs onDeactivate and then onActivate on
      // it.
      if(section == activity.currentSection && section != activity.bookmarksSection) {
         return;
      }

      if(activity.currentSection != null) {
         // The outgoing section is deactivated before its view is removed from the container.
         activity.currentSection.onDeactivate();
      }

      activity.currentSection = section;
      // Only one section view is ever in the container.
      activity.sectionContainer.removeAllViews();
      activity.sectionContainer.addView(section.getView());
      // Activated after its view is attached, so it can set the title and reload.
      section.onActivate();
      // Rebuilds the menu so that onCreateOptionsMenu asks the new section for its items.
      activity.supportInvalidateOptionsMenu();
   }

   /**
    * @return Themed context of the action bar
    */
   public Context getContext() {
      // Views placed in the action bar need its themed context to be styled like the bar.
      return this.getSupportActionBar().getThemedContext();
   }

   public void setCustomView(View view, ActionBar.LayoutParams params) {
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setCustomView(view, params);
      // A custom view is shown only while this flag is on; removeCustomView clears it again.
      actionBar.setDisplayShowCustomEnabled(true);
   }

   /**
    * Removes the custom view and shows the title again in its place.
    */
   public void removeCustomView() {
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setDisplayShowCustomEnabled(false);
      actionBar.setCustomView(null);
      actionBar.setDisplayShowTitleEnabled(true);
   }

   public void onFullScreenShown() {
      // Full-screen content from the browser hides the bar, and onFullScreenHidden brings it back.
      this.getSupportActionBar().hide();
   }

   public void onFullScreenHidden() {
      this.getSupportActionBar().show();
   }

   /**
    * Page load progress; the bar hides once the page has loaded.
    */
   public void onProgress(int progress) {
      this.pageProgress.setProgress(progress);
      // For example, 40 leaves the bar visible at 40, and 100 hides it until a lower value
      // arrives.
      this.pageProgress.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
   }
}
