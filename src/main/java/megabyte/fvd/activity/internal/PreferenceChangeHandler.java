/*
 * Routes preference changes to download handling. A caller registers its listener on the
 * application's shared preferences, and onPreferenceChanged maps the changed key to the matching
 * DownloadStarter callback.
 */
package megabyte.fvd.activity.internal;

import android.content.SharedPreferences;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.config.Settings;
import megabyte.fvd.downloadmanager.DownloadStarter;

public final class PreferenceChangeHandler {
   public static void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
      DownloadManagerApplication.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(listener);
   }

   public static void onPreferenceChanged(String key) {
      // key must be non-null, because equals is called on it. A new DownloadStarter is created for
      // each change, and keys other than the five checked here are ignored. The three
      // notification-related keys all share one callback.
      if(key.equals(Settings.LOW_BATTERY_THRESHOLD)) {
         (new DownloadStarter())
         .onLowBatteryThresholdChanged();
      } else if(key.equals(Settings.NETWORK_INTERFACE)) {
         (new DownloadStarter())
         .onNetworkInterfaceChanged();
      } else if(key.equals(Settings.PROGRESS_NOTIFICATIONS)
            || key.equals(Settings.FINISH_NOTIFICATIONS)
            || key.equals(Settings.FINISH_VIBRATE)) {
         (new DownloadStarter())
         .onNotificationSettingsChanged();
      }

   }
}
