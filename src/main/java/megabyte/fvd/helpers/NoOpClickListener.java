/*
 * Button listener that does nothing, so the dialog's own close on click is the only effect.
 */
package megabyte.fvd.helpers;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
