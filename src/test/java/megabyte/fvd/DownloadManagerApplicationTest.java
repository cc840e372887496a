/*
 * Checks that the application object is Robolectric's app and serves its string resources, that
 * the app theme resolves every file-type drawable attribute, and that the connection policy and
 * battery threshold are read from the shared preferences.
 */
package megabyte.fvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.jodie.downloadvideopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import megabyte.fvd.config.Settings;
import megabyte.fvd.settings.ConnectionPolicy;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerApplicationTest {
    @Test
    public void startsWithItsResourcesAndSettings() {
        DownloadManagerApplication app = DownloadManagerApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("Download added to queue", app.getString(R.string.downloadAddedToQueue));

        // A themed context is needed because the drawables are theme attributes; an attribute the
        // theme does not resolve would give the default 0 and fail the loop below.
        TypedArray drawables = new ContextThemeWrapper(app, R.style.AppTheme)
                .obtainStyledAttributes(AttributeIds.FileTypeDrawables);
        for (int i = 0; i < AttributeIds.FileTypeDrawables.length; i++) {
            assertNotEquals(0, drawables.getResourceId(i, 0));
        }
        drawables.recycle();

        assertEquals(ConnectionPolicy.ANY_INTERFACE, Settings.getConnectionPolicy());
        // Both values are stored as strings; the getters have to turn "WIFI_ONLY" into the enum
        // constant and "30" into the int 30, and they see the committed values on the very next
        // call.
        app.getPreferences().edit().putString(Settings.NETWORK_INTERFACE, "WIFI_ONLY")
                .putString(Settings.LOW_BATTERY_THRESHOLD, "30").commit();
        assertEquals(ConnectionPolicy.WIFI_ONLY, Settings.getConnectionPolicy());
        assertEquals(30, Settings.getMinBatteryLevel());
    }
}
