/*
 * Reads the new name from the dialog's text field when its button is pressed and renames the file
 * within its parent folder. On success, the marks are cleared and the adapter refreshed; on an
 * error, a toast shows and nothing changes.
 */
package megabyte.fvd.adapter;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import java.io.File;

/**
 * Renames the file to the name typed in the dialog, in the same directory. An existing file of
 * that name is never replaced.
 */
final class RenameClickListener implements DialogInterface.OnClickListener {
   private final EditText nameInput;
   private final File file;
   final FileManagerAdapter adapter;

   RenameClickListener(FileManagerAdapter adapter, EditText nameInput, File file) {
      this.adapter = adapter;
      this.nameInput = nameInput;
      this.file = file;
   }

   public final void onClick(DialogInterface dialog, int which) {
      String newName = this.nameInput.getText().toString();
      // An empty name is refused before any file call.
      if(newName.length() == 0) {
         Toast.makeText(this.adapter.activity, R.string.renameNoNameError, Toast.LENGTH_SHORT).show();
      } else {
         // The new file keeps the parent folder; only the name changes.
         File target = new File(this.file.getParentFile(), newName);
         // The exists check runs first, so renameTo is never tried over an existing file. For
         // example, renaming a.mp4 to b.mp4 when b.mp4 exists shows the error and leaves both
         // files as they were.
         if(target.exists() || !this.file.renameTo(target)) {
            Toast.makeText(this.adapter.activity, R.string.renameUnknownError, Toast.LENGTH_SHORT).show();
         } else {
            // The mark held the old name, which no longer exists.
            this.adapter.markedFiles.clear();
            this.adapter.refresh();
         }
      }

   }
}
