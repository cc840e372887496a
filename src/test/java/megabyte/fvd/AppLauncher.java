/*
 * Smoke run of the app rather than a check: it starts MainActivity under Robolectric, lets queued
 * main-thread work finish, prints the title, whether the tutorial dialog is up, every drawer entry
 * and what the main section shows, then clicks the first drawer entry and prints the title and
 * section again. Nothing is asserted, so it fails only when a step throws.
 */
package megabyte.fvd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jodie.downloadvideopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import megabyte.fvd.activity.MainActivity;

/**
 * The app's start here: creates the Application and MainActivity under Robolectric and prints what
 * the screen shows. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during startup, so the printed state is the
        // settled one.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Tutorial dialog shown: " + (dialog != null && dialog.isShowing()));
        ListView drawer = (ListView) activity.findViewById(R.id.mainDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each drawer row is built fresh from the adapter and is assumed to be a TextView.
            System.out.println("Drawer: " + ((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
        }
        printSection(activity);
        // Position 0 is the first drawer entry; idling afterwards lets the section switch finish
        // before the second printout.
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        printSection(activity);
    }

    private static void printSection(MainActivity activity) {
        // Only the first child of the section container is looked at: a ListView is read as a
        // downloads list, and anything else is searched for a web page.
        View section = ((ViewGroup) activity.findViewById(R.id.mainSectionContainer)).getChildAt(0);
        if (section instanceof ListView) {
            ListView list = (ListView) section;
            System.out.println("Section lists " + list.getAdapter().getCount() + " downloads");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + ((TextView) row.findViewById(R.id.downloadName)).getText()
                        + " - " + ((TextView) row.findViewById(R.id.downloadStatus)).getText());
            }
        } else {
            WebView page = findWebView(section);
            System.out.println("Section shows page: " + (page == null ? null : page.getUrl()));
        }
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none, which the caller prints as null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
