/*
 * Passes each changed key straight to PreferenceChangeHandler; MainActivity keeps one instance in
 * a field, so the weakly held listener stays alive.
 */
package megabyte.fvd.activity;

import android.content.SharedPreferences;

import megabyte.fvd.activity.internal.PreferenceChangeHandler;

/**
 * Hands every changed preference key to PreferenceChangeHandler, which tells the download service.
 */
final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      PreferenceChangeHandler.onPreferenceChanged(key);
   }
}
