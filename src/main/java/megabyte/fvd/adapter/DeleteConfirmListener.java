/*
 * Holds the adapter so the dialog's Yes button can call deleteMarked; the dialog and the pressed
 * button are ignored.
 */
package megabyte.fvd.adapter;

import android.content.DialogInterface;

/**
 * Yes button of the confirm-delete dialog: deletes the marked files.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final FileManagerAdapter adapter;

   DeleteConfirmListener(FileManagerAdapter adapter) {
      this.adapter = adapter;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.adapter.deleteMarked();
   }
}
