/*
 * Lets a dialog's owner learn that its positive action ran or that it closed.
 */
package megabyte.fvd.helpers;

public interface DialogCallback {
    void onFinished();

    void onDismissed();
}
