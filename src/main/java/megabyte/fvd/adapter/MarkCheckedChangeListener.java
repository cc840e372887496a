/*
 * One listener for all check boxes; it adds or removes the tagged entry name in the adapter's
 * markedFiles.
 */
package megabyte.fvd.adapter;

import android.widget.CompoundButton;

/**
 * Shared check box listener: keeps the adapter's marks in step with the check boxes. The box's
 * tag holds the entry name.
 */
final class MarkCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
   final FileManagerAdapter adapter;

   MarkCheckedChangeListener(FileManagerAdapter adapter) {
      this.adapter = adapter;
   }

   /**
    * setChecked also fires this listener, so a row's tag must name its entry before its checked
    * state is set.
    */
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      String name = (String)button.getTag();
      if(isChecked) {
         this.adapter.markedFiles.add(name);
      } else {
         this.adapter.markedFiles.remove(name);
      }
   }
}
