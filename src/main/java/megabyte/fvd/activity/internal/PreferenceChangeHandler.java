package megabyte.fvd.activity.internal;

import android.content.SharedPreferences;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.downloadmanager.DownloadStarter;

public final class PreferenceChangeHandler {
   /**
    * Registers with the application's preferences. That preference object holds the listener until
    * it is unregistered.
    */
   public static void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
      DownloadManagerApplication.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(listener);
   }

   /**
    * Routes a changed preference key to the matching DownloadStarter hook. Keys not listed here
    * are ignored. The key must not be null, because equals is called on it.
    */
   public static void onPreferenceChanged(String key) {
      boolean threshold = false;
      if(key.equals("lowBatteryThreshold")) {
         threshold = true;
      }

      // A fresh DownloadStarter is created for each change.
      if(threshold) {
         (new DownloadStarter())
         .onLowBatteryThresholdChanged();
      } else if(key.equals("downloadNetworkInterface")) {
         (new DownloadStarter())
         .onNetworkInterfaceChanged();
      } else {
         // Any of the three notification keys triggers the same single notification-settings
         // update.
         boolean notifications = false;
         if(key.equals("downloadProgressNotifications")) {
            notifications = true;
         } else if(key.equals("downloadFinishNotifications")) {
            notifications = true;
         } else if(key.equals("downloadFinishVibrate")) {
            notifications = true;
         }

         if(notifications) {
            (new DownloadStarter())
            .onNotificationSettingsChanged();
         }
      }

   }
}
