/*
 * Implements DialogCallback with methods that do nothing, for dialogs whose owner needs no notice.
 */
package megabyte.fvd.helpers;

public class EmptyDialogCallback implements DialogCallback {
    @Override
    public void onFinished() {
    }

    @Override
    public void onDismissed() {
    }
}
