/*
 * Drives the browser screen of MainActivity under Robolectric; each test builds and sets up a
 * fresh activity. Tests act through the URL field in the action bar, options menu ids, the drawer,
 * the tab and bookmark overlays, and the WebView's clients, JavaScript interface and download
 * listener. ShadowWebView records loads, history and cleared caches instead of rendering, and
 * started activities and services are only recorded. Tests therefore check the loaded URL, the
 * recorded intents, which views are shown and the menu. Media and playlists found on a page are
 * reported by calling MyJavascriptInterface.openUrl directly.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jodie.downloadvideopro.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.activity.MainActivity;
import megabyte.fvd.bookmark.Bookmark;
import megabyte.fvd.config.Settings;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.BookmarksDao;
import megabyte.fvd.downloadmanager.DownloadMessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView() {
        // The container holds the current tab's WebView as its first child, so this follows tab
        // switches.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    private ShadowWebView web() {
        return shadowOf(webView());
    }

    private void typeUrl(String url) {
        // The URL field is the action bar's custom view; an Enter key-down submits its text.
        EditText editor = (EditText) activity.getSupportActionBar().getCustomView();
        editor.setText(url);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    private MenuItem downloadItem() {
        // Builds a new menu on each call, so the result reflects the current state: the download
        // item is null while no media URL is pending.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.string.downloadMenuTxt);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private MyJavascriptInterface pageScript() {
        // Null when the current tab has no interface registered under that name.
        return (MyJavascriptInterface) web().getJavascriptInterface("MyJavascriptInterface");
    }

    private void askBeforeDownload(boolean ask) {
        DownloadManagerApplication.getInstance().getPreferences().edit()
                .putBoolean(Settings.ASK_BEFORE_DOWNLOAD, ask).commit();
        // Clears the services started so far, so that assertDownloadStarted sees only later
        // starts.
        shadowOf(activity.getApplication()).clearStartedServices();
    }

    private void assertDownloadStarted() {
        // If no service was started this intent is null and the test fails.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadMessageType.START_DOWNLOAD_REQ.name(), intent.getAction());
    }

    @Test
    public void browserShowsAtStartAndTypedUrlLoads() {
        assertEquals(Settings.getHomePage(), web().getLastLoadedUrl());
        typeUrl("example.com");
        // The test expects a typed host without a scheme to load as http with a trailing slash.
        assertEquals("http://example.com/", web().getLastLoadedUrl());
    }

    @Test
    public void urlThatWebViewCannotLoadGoesToSystem() {
        // false lets the WebView load http itself; a scheme it can't load, such as market, is
        // handed to the system as ACTION_VIEW and true is returned.
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(webView(), "http://a.test/"));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView(), "market://details?id=x"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=x", intent.getDataString());
    }

    @Test
    public void backForwardAndHome() {
        // ShadowWebView keeps no history of loads: the visits are pushed to it
        typeUrl("http://a.test/");
        web().pushEntryToHistory("http://a.test/");
        typeUrl("http://b.test/");
        web().pushEntryToHistory("http://b.test/");
        pageScript().openUrl("http://b.test/clip.mp4");
        assertNotNull(downloadItem());

        // Back goes to the previous history entry and drops the download item offered for the page
        // that was left.
        activity.onBackPressed();
        assertEquals("http://a.test/", webView().getUrl());
        assertNull(downloadItem());
        menu(R.id.browserForward);
        assertEquals("http://b.test/", webView().getUrl());
        menu(R.id.browserBack);
        assertEquals("http://a.test/", webView().getUrl());
        menu(R.id.browserHome);
        assertEquals(Settings.getHomePage(), web().getLastLoadedUrl());
    }

    @Test
    public void secondTabSwitchingAndClearCache() {
        WebView first = webView();
        menu(R.id.browserTabs);
        assertTrue(shown(R.id.tabsOverlay));
        // With the tabs overlay open, back only closes the overlay and keeps the same tab.
        activity.onBackPressed();
        assertFalse(shown(R.id.tabsOverlay));
        assertSame(first, webView());

        menu(R.id.browserTabs);
        activity.findViewById(R.id.newTabButton).performClick();
        WebView second = webView();
        assertNotSame(first, second);
        assertFalse(shown(R.id.tabsOverlay));
        typeUrl("http://two.test/");
        // The typed URL went to the new tab, so the first tab still shows the home page.
        assertEquals(Settings.getHomePage(), shadowOf(first).getLastLoadedUrl());

        menu(R.id.browserTabs);
        ListView tabs = (ListView) activity.findViewById(R.id.tabsList);
        assertEquals(2, tabs.getAdapter().getCount());
        // Row 0 is the first tab; clicking it makes that tab current again.
        tabs.performItemClick(null, 0, 0);
        assertSame(first, webView());

        // Clear cache reaches every open tab, not just the current one.
        menu(R.id.clearCache);
        assertTrue(shadowOf(first).wasClearCacheCalled());
        assertTrue(shadowOf(second).wasClearCacheCalled());
    }

    @Test
    public void newTabGetsThePageBridgeOnlyFromApi17() {
        assertNotNull(pageScript());
        // before API 17 page script reaches every public method of a bridge through reflection
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only while the new tab is made, and is restored in finally so that
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            menu(R.id.browserTabs);
            activity.findViewById(R.id.newTabButton).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(pageScript());
    }

    @Test
    public void pageDownloadWithFileNameOpensPrefilledDialogOrStarts() {
        // Started services are only recorded under Robolectric, so the download itself is never
        // fetched from this address.
        String url = "http://127.0.0.1:1/get?id=7";
        // The quoted file name in the Content-Disposition value prefills the name field of the new
        // download dialog, and the download URL fills the URL field.
        web().getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"clip.mp4\"", "video/mp4", 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("clip.mp4", ((EditText) dialog.findViewById(R.id.newDownloadNameEdit)).getText().toString());
        assertEquals(url, ((EditText) dialog.findViewById(R.id.newDownloadUrlEdit)).getText().toString());

        askBeforeDownload(false);
        // With asking turned off, an unquoted file name starts the download service at once.
        web().getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=clip.mp4", "video/mp4", 10);
        assertDownloadStarted();
    }

    @Test
    public void mediaUrlOfPageShowsDownloadItemThatStartsIt() {
        askBeforeDownload(false);
        assertNull(downloadItem());
        pageScript().openUrl("http://127.0.0.1:1/clip.mp4");
        // Lets anything that openUrl posted to the main Looper run before the menu is built.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = downloadItem();
        assertNotNull(item);

        activity.onOptionsItemSelected(item);
        // Picking the item starts the download and removes the item from the menu.
        assertDownloadStarted();
        assertNull(downloadItem());

        pageScript().openUrl("http://127.0.0.1:1/clip.mp4");
        // A new page starting also clears a pending media URL.
        web().getWebViewClient().onPageStarted(webView(), "http://next.test/", null);
        assertNull(downloadItem());
    }

    @Test
    public void masterPlaylistOfPageShowsItsVariants() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves a master playlist with two variants at one path; the server is stopped in
        // finally.
        server.createContext("/master.m3u8", exchange -> {
            byte[] body = ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nhigh.m3u8\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            pageScript().openUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/master.m3u8");
            long deadline = SystemClock.uptimeMillis() + 10000;
            // The playlist is fetched off the main thread, so this polls for up to about 10
            // seconds, idling the main Looper until the download item appears.
            while (downloadItem() == null && SystemClock.uptimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity.onOptionsItemSelected(downloadItem());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Choosing download for a master playlist opens a list dialog with one row per
            // variant, two here.
            assertEquals(2, dialog.getListView().getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bookmarksAddListOpenDeleteAndIcon() {
        BookmarksDao dao = DaoRegistry.getBookmarksDao();
        String url = "http://bookmarked.test/";
        typeUrl(url);
        Bitmap favicon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The favicon set on the shadow is the icon that the new bookmark stores.
        web().setFavicon(favicon);

        ((ListView) activity.findViewById(R.id.mainDrawer)).performItemClick(null, 2, 2);
        // The drawer click at position 2 above opens the bookmarks overlay.
        assertTrue(shown(R.id.bookmarksOverlay));
        activity.findViewById(R.id.addBookmarkButton).performClick();
        ListView list = (ListView) activity.findViewById(R.id.bookmarksList);
        int count = dao.loadAll().size();
        assertEquals(count, list.getAdapter().getCount());
        // The list shows every stored bookmark, and the one just added is expected in the last
        // row.
        int position = count - 1;
        assertEquals(url, ((Bookmark) list.getAdapter().getItem(position)).getUrl());
        assertSame(favicon, dao.load(url).getIcon());

        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // An icon received later for the page replaces the stored one.
        web().getWebChromeClient().onReceivedIcon(webView(), icon);
        assertSame(icon, dao.load(url).getIcon());

        typeUrl("http://other.test/");
        // Clicking the bookmark loads its URL in place of other.test and closes the overlay.
        list.performItemClick(null, position, 0);
        assertFalse(shown(R.id.bookmarksOverlay));
        assertEquals(url, web().getLastLoadedUrl());
        ((ListView) activity.findViewById(R.id.mainDrawer)).performItemClick(null, 2, 2);
        assertTrue(shown(R.id.bookmarksOverlay));
        // Builds the row view from the adapter and clicks its delete button; the bookmark must
        // leave both the store and the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.bookmarkDelete).performClick();
        assertNull(dao.load(url));
        assertEquals(count - 1, list.getAdapter().getCount());
    }

    @Test
    public void fullScreenShowsAndHides() {
        final boolean[] hidden = new boolean[1];
        // Showing a custom view must show the full-screen container and hide the main content and
        // the action bar.
        web().getWebChromeClient().onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertTrue(shown(R.id.fullScreenVideoView));
        assertFalse(shown(R.id.mainContentView));
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.onBackPressed();
        // Idles the main Looper for a second so that any posted or delayed steps of leaving full
        // screen have run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving full screen must call the callback's onCustomViewHidden.
        assertTrue(hidden[0]);
        assertFalse(shown(R.id.fullScreenVideoView));
        assertTrue(shown(R.id.mainContentView));
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
