/*
 * Relays a dialog's dismissal to the callback's onDismissed, however the dialog closes, including
 * after a button press.
 */
package megabyte.fvd.helpers;

import android.content.DialogInterface;

final class OnDismissForwarder implements DialogInterface.OnDismissListener {
    private final DialogCallback mCallback;

    OnDismissForwarder(DialogCallback dialogCallback) {
        this.mCallback = dialogCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.mCallback.onDismissed();
    }
}
