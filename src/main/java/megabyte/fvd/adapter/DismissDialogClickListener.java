package megabyte.fvd.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Dismisses the dialog captured at construction. The dialog passed to onClick is ignored.
 */
final class DismissDialogClickListener implements DialogInterface.OnClickListener {
   private final AlertDialog dialog;
   final FileManagerAdapter activity;

   DismissDialogClickListener(FileManagerAdapter activity, AlertDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.dialog.dismiss();
   }
}
