/*
 * Runs the clipboard paste off the main thread, then reports a failure and refreshes the list back
 * on the main thread.
 */
package megabyte.fvd.adapter;

import android.os.AsyncTask;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

/**
 * Pastes the adapter's clipboard into the directory shown when the task was made, then refreshes
 * the list; a toast tells when some file could not be pasted.
 */
final class PasteTask extends AsyncTask<Void, Void, Boolean> {
   final FileManagerAdapter adapter;
   private final String targetDir;

   PasteTask(FileManagerAdapter adapter) {
      this.adapter = adapter;
      // The target is fixed at creation, so browsing to another folder while the paste runs does
      // not change where the files go.
      this.targetDir = adapter.currentDir;
   }

   protected final Boolean doInBackground(Void... params) {
      return Boolean.valueOf(this.adapter.clipboard.paste(this.targetDir));
   }

   protected final void onPostExecute(Boolean pasted) {
      // A false result from paste shows the toast; the list is refreshed either way to show what
      // did get pasted.
      if(!pasted.booleanValue()) {
         Toast.makeText(this.adapter.activity, R.string.pasteErrorMsg, Toast.LENGTH_SHORT).show();
      }

      this.adapter.refresh();
   }
}
