package megabyte.fvd.downloadmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs DownloadService under Robolectric, where startService only records the Intent: every
 * recorded Intent goes to one real DownloadService, and the main looper runs in between, so posted
 * work and broadcasts reach the registered receivers (which may start the service again).
 */
public final class ServicePump {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service is created once and then receives every start command for the life of the pump.
     */
    private final ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
    /**
     * Each startCommand gets the next id, 1, 2, 3 and so on, as successive system starts would.
     */
    private int startId;

    /** Also sets a full, unplugged battery: BatteryUtils reads the sticky battery broadcast. */
    public ServicePump() {
        setBattery(100, 0);
    }

    public DownloadService getService() {
        return controller.get();
    }

    /** Runs the main looper and hands the started-service Intents to the service until none is left. */
    public void deliver() {
        boolean delivered;
        // Runs rounds until one delivers nothing, because a command can post work or start the
        // service again.
        do {
            // Idling first runs posted work and pending broadcasts, which may record new start
            // Intents.
            shadowOf(Looper.getMainLooper()).idle();
            delivered = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; delivered = true) {
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        } while (delivered);
    }

    /** Sends the broadcast to the registered receivers, then delivers what they start. */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        deliver();
    }

    /** Keeps delivering until the condition holds; fails after timeoutMs. */
    public void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Delivers before every check, so work done on other threads can trigger receivers and
        // starts between checks.
        for (deliver(); !condition.getAsBoolean(); deliver()) {
            // The failure is asserted only while the condition still fails, so a condition that
            // holds just at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Sets the sticky battery state; plugged is 0 for none, 1 for AC, 2 for USB. */
    public static void setBattery(int levelPercent, int plugged) {
        // The scale is always 100, so the level is a percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", levelPercent).putExtra("scale", 100).putExtra("plugged", plugged));
    }
}
