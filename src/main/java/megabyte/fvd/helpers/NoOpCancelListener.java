/*
 * Serves as the negative-button listener of the new-download dialog. It stores the callback but
 * calls nothing, and the dismiss listener still reports the close.
 */
package megabyte.fvd.helpers;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnClickListener {
    private final DialogCallback callback;

    NoOpCancelListener(DialogCallback dialogCallback) {
        this.callback = dialogCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
