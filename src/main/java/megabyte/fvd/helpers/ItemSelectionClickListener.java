/*
 * Remembers the checked row of a single-choice list dialog. The positive button passes the entry
 * at that index to the callback, and the negative button dismisses the dialog.
 */
package megabyte.fvd.helpers;

import android.content.DialogInterface;

import java.util.List;

import megabyte.fvd.playlist.PlaylistEntry;

final class ItemSelectionClickListener implements DialogInterface.OnClickListener {
    private ItemSelectedListener selectionCallback;
    private List items;
    /**
     * Starts at 0 to match the row the dialog pre-checks.
     */
    private int selectedIndex = 0;

    public ItemSelectionClickListener(List list, ItemSelectedListener itemSelectedListener) {
        this.items = list;
        this.selectionCallback = itemSelectedListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.selectionCallback.onItemSelected((PlaylistEntry) this.items.get(this.selectedIndex));
                return;
            default:
                // A row tap passes the row's index, which is kept until the positive button is
                // pressed.
                this.selectedIndex = which;
                return;
        }
    }
}
