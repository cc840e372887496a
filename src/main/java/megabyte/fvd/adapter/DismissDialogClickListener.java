/*
 * Dialog button handler that dismisses the AlertDialog it was built with, not the DialogInterface
 * passed to onClick. The file manager's make-directory and rename dialogs use it as their cancel
 * button.
 */
package megabyte.fvd.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
   private final AlertDialog dialog;
   final FileManagerAdapter adapter;

   DismissDialogClickListener(FileManagerAdapter adapter, AlertDialog dialog) {
      this.adapter = adapter;
      this.dialog = dialog;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.dialog.dismiss();
   }
}
