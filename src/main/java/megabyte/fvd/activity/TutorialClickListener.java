/*
 * Records that the tutorial was accepted, so Settings.isTutorialShown keeps MainActivity from
 * showing the dialog on later starts.
 */
package megabyte.fvd.activity;

import android.content.DialogInterface;

import megabyte.fvd.config.Settings;

/**
 * Positive button of the tutorial dialog: the tutorial is not shown again. "Later" leaves it for
 * the next start.
 */
final class TutorialClickListener implements DialogInterface.OnClickListener {
   public final void onClick(DialogInterface dialog, int which) {
      Settings.setTutorialShown();
   }
}
