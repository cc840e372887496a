/*
 * Loads the settings screen from its XML resource and seeds the download folder editor with the
 * folder Settings reports, so the user edits the current value rather than a blank field.
 */
package megabyte.fvd.activity;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.config.Settings;

/**
 * Settings screen. Its preferences write the application's default preferences under the keys
 * that Settings reads; list and text values are stored as strings.
 */
public class SettingsActivity extends PreferenceActivity {
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTitle(R.string.settingsTitle);
      this.addPreferencesFromResource(R.xml.settings);
      // The default folder is only known at run time, so the editor starts from the current one.
      EditTextPreference directory = (EditTextPreference)this.findPreference(Settings.DOWNLOAD_DIRECTORY);
      // Settings returns the stored folder, or the public Downloads folder when none is stored.
      directory.setText(Settings.getDownloadDirectory());
   }
}
