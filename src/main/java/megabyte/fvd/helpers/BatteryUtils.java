package megabyte.fvd.helpers;

import android.content.Intent;
import android.content.IntentFilter;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.config.Settings;

public final class BatteryUtils {
    /**
     * Missing scale counts as 1; e.g. level 45 at scale 50 gives 90.
     */
    public static int getBatteryLevelPercent() {
        Intent intent = getBatteryIntent();
        int level = intent.getIntExtra("level", 0);
        return (level * 100) / intent.getIntExtra("scale", 1);
    }

    /**
     * Pauses only when not on AC or USB power and the level is below the configured minimum.
     */
    public static boolean shouldPauseForBattery() {
        int plugged = getBatteryIntent().getIntExtra("plugged", -1);
        // 1 = AC charger, 2 = USB
        boolean isCharging = (plugged == 1 || plugged == 2);
        if (!isCharging && getBatteryLevelPercent() < Settings.getMinBatteryLevel()) {
            return true;
        }
        return false;
    }

    private static Intent getBatteryIntent() {
        return DownloadManagerApplication.getAppContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }
}
