/*
 * Exercises MainActivity end to end under Robolectric: each test starts with an empty download
 * table, the download directory set to a temporary folder and a fresh TestHttpServer, then drives
 * the drawer, menu items, dialogs and row buttons and checks titles, listed rows, toasts, started
 * intents and services, and statuses stored in the database. Downloads that really transfer data
 * are started through DownloadStarter and waited on with ServicePump against the stored status,
 * with a limit of 10000.
 */
package megabyte.fvd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jodie.downloadvideopro.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.TestHttpServer;
import megabyte.fvd.config.Settings;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.downloadmanager.DownloadMessageType;
import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.downloadmanager.ServicePump;
import megabyte.fvd.downloadmanager.model.Download;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestHttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the table before the activity starts keeps rows from earlier tests out of every
        // list.
        DaoRegistry.getDownloadDao().deleteAll();
        DownloadManagerApplication.getInstance().getPreferences().edit()
                .putString(Settings.DOWNLOAD_DIRECTORY, folder.getRoot().getPath()).commit();
        server = new TestHttpServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Stops the server so its port and threads do not outlive the test.
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Positions follow the drawer titles checked in the first test: 0 Downloads, 1 History, 2
     * Bookmarks, 3 Refresh list, 4 Settings, 5 Share, 6 Get torrent downloader.
     */
    private void drawer(int position) {
        ((ListView) activity.drawerView).performItemClick(null, position, position);
        idle();
    }

    private View shownView() {
        // The shown section is the first child of the section container: a ListView for download
        // lists, the browser section's view otherwise.
        return ((ViewGroup) activity.findViewById(R.id.mainSectionContainer)).getChildAt(0);
    }

    private View row(int position) {
        ListView list = (ListView) shownView();
        // The row view is built straight from the adapter, so it exists even when the list has not
        // been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Names of the rows the shown list holds, sorted */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ListView) shownView()).getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.downloadName)).getText().toString());
        }
        // Sorted so the assertions do not depend on the adapter's row order.
        Collections.sort(names);
        return names;
    }

    private long insert(String name, int status) {
        // The file is named after the served path, and the status is set directly before the row
        // is inserted, so no transfer is started.
        Download download = new Download(new File(folder.getRoot(), name).getPath(), server.url("/" + name));
        download.setStatus(status, 0);
        DaoRegistry.getDownloadDao().insert(download);
        return download.getId();
    }

    private static Download load(long id) {
        return DaoRegistry.getDownloadDao().load(id);
    }

    private long startDownload(ServicePump pump, String name, byte[] data) {
        server.put("/" + name, data, null);
        // The stored row is then found by the file path built from the served name, which the
        // started download is expected to use.
        new DownloadStarter().startDownload(server.url("/" + name));
        pump.deliver();
        return DaoRegistry.getDownloadDao().load(new File(folder.getRoot(), name).getPath()).getId();
    }

    private AlertDialog newDownloadDialog(String url) {
        // Fills the url field of the new download dialog and confirms it, idling so the outcome is
        // visible.
        shadowOf(activity).clickMenuItem(R.id.newDownload);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newDownloadUrlEdit)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void startShowsBrowserDrawerMenuAndTutorialOnce() {
        assertEquals("Browser", activity.getTitle().toString());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.drawerItems.size(); i++) {
            titles.add(((TextView) ((ListView) activity.drawerView).getAdapter().getView(i, null, null)).getText().toString());
        }
        assertEquals(Arrays.asList("Downloads", "History", "Bookmarks", "Refresh list", "Settings", "Share",
                "Get torrent downloader"), titles);
        RoboMenu menu = new RoboMenu(activity);
        // Building the menu on a RoboMenu checks that the browser menu holds the home and new
        // download items.
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.browserHome));
        assertNotNull(menu.findItem(R.id.newDownload));
        // Starting the activity also started the download service with the application start
        // action.
        assertEquals(DownloadMessageType.ON_APPLICATION_START.name(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        ((AlertDialog) tutorial).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A second activity built after the tutorial was confirmed shows no new dialog, so the
        // tutorial appears only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(tutorial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sectionsListTheirDownloadsAndBackLeadsToBrowserThenFinishes() {
        insert("a.bin", 4);
        insert("b.bin", 8);
        // Downloads lists only the status 4 row and History only the status 8 row.
        drawer(0);
        assertEquals("Downloads", activity.getTitle().toString());
        assertEquals(Arrays.asList("a.bin"), names());
        drawer(1);
        assertEquals(Arrays.asList("b.bin"), names());
        // A row added while History is shown is not listed until Refresh list reloads it.
        insert("c.bin", 8);
        assertEquals(Arrays.asList("b.bin"), names());
        drawer(3);
        assertEquals(Arrays.asList("b.bin", "c.bin"), names());

        // The first back returns to the browser section; the second, with the browser already
        // shown, finishes the activity.
        activity.onBackPressed();
        assertSame(activity.browserSection.getView(), shownView());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlTypedInNewDownloadDialogBecomesFinishedRow() throws Exception {
        ServicePump pump = new ServicePump();
        server.put("/v.mp4", new byte[50000], null);
        newDownloadDialog(server.url("/v.mp4"));
        // Waits until the table holds one row with status 8, the row History then shows as
        // Finished.
        pump.await(() -> DaoRegistry.getDownloadDao().loadAll(8).size() == 1, 10000);
        drawer(1);
        assertEquals(Arrays.asList("v.mp4"), names());
        assertEquals("Finished", ((TextView) row(0).findViewById(R.id.downloadStatus)).getText().toString());
    }

    @Test
    public void emptyUrlGivesToastAndStartsNothing() {
        // The service start from setUp is cleared so the final check sees only what the empty url
        // caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        newDownloadDialog("");
        assertEquals("Please enter a URL", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void rowPauseAndResumeButtonsReachService() throws Exception {
        ServicePump pump = new ServicePump();
        // A 20 ms pause per 8192-byte chunk stretches the 400000-byte transfer over 49 chunks,
        // about 980 ms, leaving time to press pause while the status is 2.
        server.delayMs = 20;
        long id = startDownload(pump, "p.bin", new byte[400000]);
        pump.await(() -> load(id).getStatus() == 2, 10000);
        drawer(0);
        row(0).findViewById(R.id.downloadPauseButton).performClick();
        pump.await(() -> load(id).getStatus() == 4, 10000);
        // With the delay gone the resumed transfer ends quickly; Refresh list rebuilds the row so
        // it shows the resume button.
        server.delayMs = 0;
        drawer(3);
        View resume = row(0).findViewById(R.id.downloadResumeButton);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        pump.await(() -> load(id).getStatus() == 8, 10000);
    }

    @Test
    public void settingsScreenHoldsEverySettingAndItsChangesReachService() throws Exception {
        // With WIFI_ONLY set before the start, the new download is held waiting for a connection.
        DownloadManagerApplication.getInstance().getPreferences().edit()
                .putString(Settings.NETWORK_INTERFACE, "WIFI_ONLY").commit();
        ServicePump pump = new ServicePump();
        long id = startDownload(pump, "w.bin", new byte[1000]);
        assertTrue(load(id).isWaitingForConnection());

        drawer(4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = (SettingsActivity) Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // Every public field of Settings is read as a static string key, and each one needs a
        // preference on the settings screen, except TUTORIAL_SHOWN.
        for (Field field : Settings.class.getFields()) {
            String key = (String) field.get(null);
            assertTrue(key, key.equals(Settings.TUTORIAL_SHOWN) || settings.findPreference(key) != null);
        }
        ((ListPreference) settings.findPreference(Settings.NETWORK_INTERFACE)).setValue("ANY_INTERFACE");
        // Setting ANY_INTERFACE through the preference above releases the waiting download, which
        // then reaches status 8.
        pump.await(() -> load(id).getStatus() == 8, 10000);
    }

    @Test
    public void shareTorrentAndFileManagerStartTheirIntents() {
        drawer(5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser wrapping an ACTION_SEND intent whose text contains the app's
        // package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        drawer(6);
        Intent torrent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, torrent.getAction());
        // The torrent entry opens a play.google.com page with ACTION_VIEW, and the file manager
        // menu item starts FileManagerActivity.
        assertEquals("play.google.com", torrent.getData().getHost());
        shadowOf(activity).clickMenuItem(R.id.openFileManager);
        assertEquals(FileManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
