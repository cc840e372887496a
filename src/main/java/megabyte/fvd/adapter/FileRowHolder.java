/*
 * Holds a file row's image, name and check box; RowClickListener reads the entry name from the
 * check box's tag through it.
 */
package megabyte.fvd.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one file row, kept in the row's tag so a recycled row is rebound without looking
 * them up again.
 */
final class FileRowHolder {
   ImageView typeImage;
   TextView nameText;
   CheckBox markCheckBox;

   FileRowHolder() {
   }
}
