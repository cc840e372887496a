/*
 * Reads the sticky battery-changed broadcast to work out the charge percentage and whether
 * downloads should pause. A pause is advised only when the device is on neither AC nor USB power
 * and the level is below the configured minimum. Each call reads the broadcast again, so results
 * reflect the current state.
 */
package megabyte.fvd.helpers;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.config.Settings;

public final class BatteryUtils {
    public static int getBatteryLevelPercent() {
        Intent intent = getBatteryIntent();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Multiplying before dividing keeps integer precision: level 37 on a scale of 50 gives
        // 3700 / 50 = 74.
        return (level * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
    }

    public static boolean shouldPauseForBattery() {
        // A missing plugged extra gives -1, which counts as not charging.
        int plugged = getBatteryIntent().getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB);
        if (!isCharging && getBatteryLevelPercent() < Settings.getMinBatteryLevel()) {
            return true;
        }
        return false;
    }

    private static Intent getBatteryIntent() {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing to later updates.
        return DownloadManagerApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
