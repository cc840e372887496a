/*
 * Shows a FileManagerAdapter in a plain ListView, starting in the download folder from Settings,
 * and passes menu selections and Up to the adapter. The adapter calls back openFile for taps on
 * files. openFile builds a view intent from the file's extension and hands it to whichever app
 * handles that type.
 */
package megabyte.fvd.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import java.io.File;

import megabyte.fvd.adapter.FileManagerAdapter;
import megabyte.fvd.adapter.FileManagerCallbacks;
import megabyte.fvd.config.Settings;
import megabyte.fvd.core.FileManagerConfig;
import megabyte.fvd.file.clipboard.FileClipboard;
import megabyte.fvd.helpers.TextSanitizer;

/**
 * The file manager screen: lists the download folder; the options menu marks, cuts, copies,
 * pastes, deletes and renames, and Up goes to the parent folder. A tapped file opens in the app
 * that views its type.
 */
public final class FileManagerActivity extends AppCompatActivity implements FileManagerCallbacks {
   private FileManagerAdapter adapter;

   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The activity itself is passed as the callbacks, so taps on files come back to openFile.
      this.adapter = new FileManagerAdapter(this, Settings.getDownloadDirectory(), new FileClipboard(), this, new FileManagerConfig());
      ListView listView = new ListView(this);
      listView.setAdapter(this.adapter);
      this.setContentView(listView);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   }

   public final boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.file_manager_actions, menu);
      return true;
   }

   /**
    * Up goes to the parent folder; the file-manager items go to the adapter.
    */
   public final boolean onOptionsItemSelected(MenuItem item) {
      // Up in the action bar moves one folder up rather than leaving the screen.
      if(item.getItemId() == android.R.id.home) {
         this.adapter.navigateUp();
         return true;
      }

      // Items the adapter does not handle fall through to the default handling.
      return this.adapter.handleMenuItem(item) || super.onOptionsItemSelected(item);
   }

   /**
    * Opens the file with a view intent typed by its extension; without an app for it, a toast
    * says so.
    */
   public final void openFile(File file) {
      // MimeTypeMap matches lowercase extensions, so "Clip.MP4" is looked up as "mp4"; an unknown
      // extension gives null.
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(TextSanitizer.getExtension(file.getName()).toLowerCase());
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // With no known type, the wildcard type lets any app that views files be offered.
      intent.setDataAndType(Uri.fromFile(file), type == null?"*/*":type);

      try {
         this.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         Toast.makeText(this, R.string.openFileNoAppErrorMsg, Toast.LENGTH_SHORT).show();
      }
   }
}
