/*
 * Off the main thread, runs a FileDeleter and then the adapter's fileOps.removeFile for every
 * path. Once all paths are done, it refreshes the adapter on the main thread.
 */
package megabyte.fvd.adapter;

import android.os.AsyncTask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import megabyte.fvd.file.FileDeleter;

/**
 * Deletes folders or several files in the background, removes them from the media store, then
 * refreshes the list.
 */
final class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
   final FileManagerAdapter adapter;
   private final List paths;

   DeleteFilesTask(FileManagerAdapter adapter, List paths) {
      this.adapter = adapter;
      this.paths = paths;
   }

   protected final Void doInBackground(Void... params) {
      Iterator iterator = this.paths.iterator();

      while(iterator.hasNext()) {
         File file = (File)iterator.next();
         (new FileDeleter(file)).delete();
         // Removed from the store after the delete, whether or not the deletion succeeded.
         this.adapter.fileOps.removeFile(file);
      }

      return null;
   }

   protected final void onPostExecute(Void result) {
      // Runs on the main thread after all deletions, where the list can be rebuilt.
      this.adapter.refresh();
   }
}
