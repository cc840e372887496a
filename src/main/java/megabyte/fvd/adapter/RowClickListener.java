/*
 * Reads the entry name from the tapped row and resolves it through the adapter. The result is
 * either opened through the callbacks or entered as the new current folder.
 */
package megabyte.fvd.adapter;

import android.view.View;

import java.io.File;

import megabyte.fvd.helpers.PathChecks;
import megabyte.fvd.helpers.PlaylistFiles;

/**
 * Shared row listener: a folder becomes the adapter's current directory, with the marks cleared;
 * any other entry goes to the callbacks to be opened. A file bundle opens as its playlist.
 */
final class RowClickListener implements View.OnClickListener {
   final FileManagerAdapter adapter;

   RowClickListener(FileManagerAdapter adapter) {
      this.adapter = adapter;
   }

   public final void onClick(View v) {
      // The row's tag holds its FileRowHolder, and the check box's tag the entry name.
      String name = (String)((FileRowHolder)v.getTag()).markCheckBox.getTag();
      File file = this.adapter.resolveFile(name);
      if(!file.isDirectory()) {
         this.adapter.callbacks.openFile(file);
      } else if(PathChecks.isFileBundle(file.getAbsolutePath())) {
         this.adapter.callbacks.openFile(PlaylistFiles.getPlaylistFile(file.getAbsolutePath()));
      } else {
         // The marks name entries of the old folder, so they are cleared before moving into the
         // new one.
         this.adapter.markedFiles.clear();
         this.adapter.currentDir = file.getAbsolutePath();
         this.adapter.refresh();
      }
   }
}
