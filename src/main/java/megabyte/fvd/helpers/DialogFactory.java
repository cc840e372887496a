/*
 * Builds the app's AlertDialogs: a tutorial prompt, a delete confirmation, a new-download form and
 * a playlist-variant picker. In the download form, PositiveClickHandler reads the two edit fields
 * and starts a download or resolves a playlist. OnDismissForwarder relays every close to the
 * DialogCallback, and the cancel button does nothing itself. The picker lists master playlist
 * entries by name and hands the chosen one to an ItemSelectedListener; showPlaylistSelectionDialog
 * pairs it with FileNameSelectionListener so that a choice starts a download. One shared no-op
 * listener and one empty callback serve callers that need no reaction.
 */
package megabyte.fvd.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.jodie.downloadvideopro.R;

import java.util.List;

import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.PlaylistEntry;
import megabyte.fvd.playlist.PlaylistParser;

public class DialogFactory {
    static final String TAG = DialogFactory.class.getSimpleName();
    /**
     * One stateless instance serves every negative button that should only close the dialog, which
     * AlertDialog already does on any button click.
     */
    private static final DialogInterface.OnClickListener noOpListener = new NoOpClickListener();
    /**
     * Lets the two create*DownloadDialog helpers pass a real callback, so the listeners can call
     * it without null checks.
     */
    private static final EmptyDialogCallback emptyCallback = new EmptyDialogCallback();

    private DialogFactory() {
    }

    public static AlertDialog createTutorialDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // -1 tells applyTitle to set no icon.
        applyTitle(builder, context.getResources().getString(R.string.tutorialDialogTitle), -1);
        builder.setMessage(R.string.tutorialDialogMessage);
        builder.setPositiveButton(R.string.tutorialDialogPositiveButton, listener);
        builder.setNegativeButton(R.string.tutorialDialogNegativeButton, noOpListener);
        return builder.create();
    }

    public static AlertDialog createConfirmDeleteDialog(Context context, DialogInterface.OnClickListener listener) {
        String msg = context.getResources().getString(R.string.confirmDeleteDialogSummary);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        applyTitle(builder, context.getResources().getString(R.string.alertConfirmDialogTitle), -1);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.yesBtn, listener);
        builder.setNegativeButton(R.string.noBtn, noOpListener);
        return builder.create();
    }

    public static AlertDialog createNewDownloadDialog(Activity activity) {
        return buildNewDownloadDialog(activity, -1, null, null, emptyCallback);
    }

    public static AlertDialog createPrefilledDownloadDialog(Activity activity, String name, String url) {
        return buildNewDownloadDialog(activity, -1, name, url, emptyCallback);
    }

    /**
     * An icon of -1 skips setIcon, and a null fileName or link shows as an empty field. The
     * callback gets onFinished after each positive click and onDismissed whenever the dialog
     * closes.
     */
    public static AlertDialog buildNewDownloadDialog(Activity activity, int icon, String fileName, String link, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.add_new_download_dialog, null);
        EditText nameEdit = (EditText) view.findViewById(R.id.newDownloadNameEdit);
        EditText urlEdit = (EditText) view.findViewById(R.id.newDownloadUrlEdit);
        if (fileName == null) {
            fileName = "";
        }
        nameEdit.setText(fileName);
        if (link == null) {
            link = "";
        }
        urlEdit.setText(link);
        applyTitle(builder, activity.getResources().getString(R.string.newDownloadDialogTitle), icon);
        builder.setView(view);
        // The dismiss listener fires on every close, including after either button, so onDismissed
        // also follows onFinished.
        builder.setOnDismissListener(new OnDismissForwarder(callback));
        builder.setPositiveButton(R.string.newDownloadDialogPositiveButton, new PositiveClickHandler(callback, nameEdit, urlEdit, activity));
        builder.setNegativeButton(R.string.newDownloadDialogNegativeButton, new NoOpCancelListener(callback));
        return builder.create();
    }

    public static AlertDialog createPlaylistSelectionDialog(Activity activity, MasterPlaylist playlist, ItemSelectedListener callback) {
        List<PlaylistEntry> entries = PlaylistParser.getEntries(playlist);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ItemSelectionClickListener selectionClickListener = new ItemSelectionClickListener(entries, callback);
        builder.setTitle(R.string.masterPlayListSelectDownloadDialogTitle);
        // Index i of the items array matches index i of entries, and ItemSelectionClickListener
        // relies on this to map the checked row back to its entry.
        CharSequence[] items = new CharSequence[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            items[i] = entries.get(i).name;
        }
        // Row 0 is pre-checked to match the listener's starting selectedIndex of 0, so pressing OK
        // without tapping a row picks the first entry.
        builder.setSingleChoiceItems(items, 0, selectionClickListener);
        // One listener handles the rows and both buttons and tells them apart by its which
        // argument.
        builder.setPositiveButton(R.string.masterPlayListSelectDownloadDialogPositiveButton, selectionClickListener);
        builder.setNegativeButton(R.string.masterPlayListSelectDownloadDialogNegativeButton, selectionClickListener);
        return builder.create();
    }

    static void showPlaylistSelectionDialog(Activity activity, String url, MasterPlaylist playlist) {
        createPlaylistSelectionDialog(activity, playlist, new FileNameSelectionListener(url)).show();
    }

    private static void applyTitle(AlertDialog.Builder builder, String title, int icon) {
        // A null title also skips the icon, so an icon never appears without a title.
        if (title != null) {
            builder.setTitle(title);
            if (icon != -1) {
                builder.setIcon(icon);
            }
        }
    }
}
