/*
 * Drives downloads end to end under Robolectric. DownloadStarter issues requests, ServicePump
 * hands them to one real DownloadService, and a local TestHttpServer serves the bytes. Each test
 * then polls the download's row through DaoRegistry for the status it expects. The download
 * directory is set to a fresh temporary folder through the preferences, so a download's file path
 * is that folder plus the requested name, and start uses this to find the new row. The cases cover
 * completion, pause and resume, refused pause, cancel, restart after failure, waiting for Wi-Fi or
 * charging, restore at application start and finish notifications.
 */
package megabyte.fvd.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.TestHttpServer;
import megabyte.fvd.config.Settings;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.downloadmanager.model.Download;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final DownloadStarter starter = new DownloadStarter();
    private TestHttpServer server;
    private ServicePump pump;

    @Before
    public void setUp() throws Exception {
        server = new TestHttpServer();
        // The preference is committed before the pump exists, so the service reads the temporary
        // folder from its first command.
        prefs().putString(Settings.DOWNLOAD_DIRECTORY, folder.getRoot().getPath()).commit();
        pump = new ServicePump();
    }

    @After
    public void tearDown() {
        // Stops the local server after each test so its listener does not outlive the test.
        server.stop();
    }

    private static SharedPreferences.Editor prefs() {
        return DownloadManagerApplication.getInstance().getPreferences().edit();
    }

    private static Download load(long id) {
        return DaoRegistry.getDownloadDao().load(id);
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the data the same on every run, and different sizes give
        // different bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    /** Starts downloading /name through DownloadStarter (served only when data is not null) */
    private long start(String name, byte[] data) {
        // With null data nothing is served at that path, which the restart test uses to make the
        // first attempt fail.
        if (data != null) {
            server.put("/" + name, data, null);
        }
        starter.startDownload(server.url("/" + name));
        // Delivery has to happen before the lookup, since the row exists only after the service
        // has handled the start Intent.
        pump.deliver();
        // The lookup by path throws DownloadNotFound if the service did not create a row named
        // after the URL's last segment.
        return DaoRegistry.getDownloadDao().load(new File(folder.getRoot(), name).getPath()).getId();
    }

    /** Waits until the download has the status and the service no longer runs it */
    private void awaitEnd(long id, int status) throws Exception {
        // Both conditions are needed: the row can show the status while the service still counts
        // the download as active.
        pump.await(() -> load(id).getStatus() == status && !pump.getService().isActive(id), 10000);
    }

    private void assertFile(long id, byte[] data) throws Exception {
        assertArrayEquals(data, Files.readAllBytes(new File(load(id).getFilePath()).toPath()));
    }

    @Test
    public void startedDownloadShowsToastAndCompletes() throws Exception {
        byte[] data = bytes(200000);
        long id = start("a.bin", data);
        assertEquals("Download added to queue", ShadowToast.getTextOfLatestToast());
        awaitEnd(id, 8);
        assertFile(id, data);
    }

    @Test
    public void pauseThenResumeCompletes() throws Exception {
        byte[] data = bytes(400000);
        // A 20 ms server delay keeps the 400,000 bytes in flight long enough for the pause to
        // arrive mid-transfer.
        server.delayMs = 20;
        long id = start("p.bin", data);
        // The test waits for status 2 before pausing, and for status 4 after the pause, before
        // resuming.
        pump.await(() -> load(id).getStatus() == 2, 10000);
        starter.pause(load(id));
        pump.await(() -> load(id).getStatus() == 4, 10000);
        // With the delay removed, the resumed transfer finishes well inside the 10-second wait.
        server.delayMs = 0;
        // The resume may arrive while StopThread still stops the download
        starter.resume(load(id));
        awaitEnd(id, 8);
        assertFile(id, data);
    }

    @Test
    public void pauseOfDownloadThatCannotResumeIsRefused() throws Exception {
        List<String> results = new ArrayList<>();
        // Collects the result extra of every pause response broadcast, so the refusal can be read
        // after it arrives.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra(DownloadStarter.EXTRA_RESULT));
            }
        }, new IntentFilter(DownloadMessageType.PAUSE_DOWNLOAD_RESP.name()));
        // The server sends the whole body to every request; the test expects the pause to be
        // refused as PAUSE_NOT_SUPPORTED.
        server.ignoreRange = true;
        server.delayMs = 5;
        long id = start("big.bin", bytes(2 * 1048576));
        // Waits until a file size is recorded, so the pause arrives after the download has started
        // receiving the body.
        pump.await(() -> load(id).getFileSize() > 0, 10000);
        starter.pause(load(id));
        pump.await(() -> !results.isEmpty(), 10000);
        assertEquals(DownloadResult.PAUSE_NOT_SUPPORTED.name(), results.get(0));
        // The refused pause leaves the download running, and it still completes.
        awaitEnd(id, 8);
    }

    @Test
    public void cancelRemovesDownloadAndPartialFile() throws Exception {
        server.delayMs = 20;
        long id = start("c.bin", bytes(400000));
        String path = load(id).getFilePath();
        pump.await(() -> load(id).getStatus() == 2, 10000);
        starter.cancel(load(id));
        // Cancel deletes the row, so contains turns false instead of the status changing.
        pump.await(() -> !DaoRegistry.getDownloadDao().contains(id), 10000);
        assertFalse(new File(path).exists());
    }

    @Test
    public void restartOfFailedDownloadCompletes() throws Exception {
        // Nothing is served at /r.bin yet, so this first attempt ends with status 16 and error
        // reason 2002.
        long id = start("r.bin", null);
        awaitEnd(id, 16);
        assertEquals(2002, load(id).getErrorReason());
        byte[] data = bytes(100000);
        // The data is served only now, and restart reuses the same row and id.
        server.put("/r.bin", data, null);
        starter.restart(load(id));
        awaitEnd(id, 8);
        assertFile(id, data);
    }

    @Test
    public void wifiOnlyHoldsDownloadUntilWifiConnects() throws Exception {
        // With WIFI_ONLY set and no Wi-Fi in the shadow, the start leaves the download waiting for
        // a connection.
        prefs().putString(Settings.NETWORK_INTERFACE, "WIFI_ONLY").commit();
        long id = start("w.bin", bytes(1000));
        assertTrue(load(id).isWaitingForConnection());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected; the connectivity broadcast then lets the receivers start the
        // service again through the pump.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        pump.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitEnd(id, 8);
    }

    @Test
    public void lowBatteryHoldsDownloadUntilCharging() throws Exception {
        // Level 5 of 100 and unplugged, so the download is held with the battery-low flag.
        ServicePump.setBattery(5, 0);
        long id = start("b.bin", bytes(1000));
        assertTrue(load(id).isBatteryLow());
        // Plugged value 2 is USB; the power-connected broadcast makes the receivers start the held
        // download.
        ServicePump.setBattery(5, 2);
        pump.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        awaitEnd(id, 8);
    }

    @Test
    public void applicationStartRestoresDownloadHeldForNetwork() throws Exception {
        server.put("/h.bin", bytes(1000), null);
        // The row is written directly with status 16 and reason 2004, without the service, so only
        // onApplicationStart can bring it back and complete it.
        Download download = new Download(new File(folder.getRoot(), "h.bin").getPath(), server.url("/h.bin"));
        DaoRegistry.getDownloadDao().insert(download);
        DaoRegistry.getDownloadDao().updateStatus(download.getId(), 16, 2004);
        starter.onApplicationStart();
        awaitEnd(download.getId(), 8);
    }

    @Test
    public void finishNotificationOnlyWhenEnabled() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With finish notifications off, the first completed download must post nothing, so the
        // single notification later can only come from on.bin.
        prefs().putBoolean(Settings.FINISH_NOTIFICATIONS, false).commit();
        awaitEnd(start("off.bin", bytes(1000)), 8);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        prefs().putBoolean(Settings.FINISH_NOTIFICATIONS, true).putBoolean(Settings.FINISH_VIBRATE, true).commit();
        awaitEnd(start("on.bin", bytes(1000)), 8);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("on.bin", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        // FINISH_VIBRATE shows up as the vibrate bit in the notification defaults.
        assertTrue((notifications.get(0).defaults & Notification.DEFAULT_VIBRATE) != 0);
    }
}
