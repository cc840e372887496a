/*
 * Creates a directory named by the dialog input inside the adapter's current directory and
 * refreshes the listing on success.
 */
package megabyte.fvd.adapter;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import java.io.File;

final class MakeDirClickListener implements DialogInterface.OnClickListener {
   private final EditText nameInput;
   final FileManagerAdapter adapter;

   MakeDirClickListener(FileManagerAdapter adapter, EditText nameInput) {
      this.adapter = adapter;
      this.nameInput = nameInput;
   }

   public final void onClick(DialogInterface dialog, int which) {
      String dirName = this.nameInput.getText().toString();
      // Blank or whitespace-only input is rejected. A non-blank name is used untrimmed, so
      // surrounding spaces become part of the directory name.
      if(dirName.trim().length() == 0) {
         Toast.makeText(this.adapter.activity, R.string.makeDirNoDirNameError, Toast.LENGTH_SHORT).show();
      } else {
         File dir = new File(this.adapter.currentDir, dirName);
         // mkdir returns false if the name already exists or the parent is missing. Both cases
         // show the same generic error toast.
         if(!dir.mkdir()) {
            Toast.makeText(this.adapter.activity, R.string.makeDirUnknownError, Toast.LENGTH_SHORT).show();
         } else {
            this.adapter.refresh();
         }
      }

   }
}
