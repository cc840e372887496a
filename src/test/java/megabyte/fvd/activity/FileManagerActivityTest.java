/*
 * Drives FileManagerActivity under Robolectric against a temporary folder holding a sub folder,
 * two text files and a hidden file, set as the download directory before the activity starts.
 * AsyncTask jobs are collected in a list instead of running, and runBackground runs them and then
 * idles the main looper, so each test decides when background copying, deleting and thumbnail work
 * happens. Helpers click menu items, find shown rows by name, tick row checkboxes and answer the
 * latest dialog; tests then compare the adapter's entries, toasts and the real files on disk.
 */
package megabyte.fvd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jodie.downloadvideopro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.adapter.FileManagerAdapter;
import megabyte.fvd.config.Settings;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final List<Runnable> background = new ArrayList<>();
    private File root;
    private FileManagerActivity activity;
    private ListView list;
    private FileManagerAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Canonical form gives the root a single spelling, so the path strings compared with
        // adapter.getDirectory() match.
        root = temp.getRoot().getCanonicalFile();
        assertTrue(new File(root, "sub").mkdir());
        assertTrue(new File(root, "a.txt").createNewFile());
        assertTrue(new File(root, "b.txt").createNewFile());
        assertTrue(new File(root, ".hidden").createNewFile());
        // Has to be set before the activity is built so tasks it starts while opening are caught
        // too; background keeps them in submission order.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        prefs().putString(Settings.DOWNLOAD_DIRECTORY, root.getPath()).commit();
        activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        adapter = (FileManagerAdapter) list.getAdapter();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return DownloadManagerApplication.getInstance().getPreferences().edit();
    }

    private void runBackground() {
        // Jobs are taken from the front until none remain, so a job that queues another also gets
        // it run; idling afterwards delivers the results the jobs posted back to the main thread.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are plain file names, and the assertions expect them in plain name order, with
            // folders mixed in among files.
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    private View row(String name) {
        // Idling first lets the ListView lay out its rows; only rows currently laid out are
        // searched, and a name that is not shown fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.fileManagerFileName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Ticking a row's checkbox is how these tests mark a file for the menu actions.
     */
    private void mark(String name) {
        ((CheckBox) row(name).findViewById(R.id.fileManagerFileMarkCheckBox)).setChecked(true);
    }

    /**
     * Depth-first search of the dialog's views for its first text field; null when there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private EditText answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = findEdit(dialog.getWindow().getDecorView());
        // The prefilled text is saved and put back after the click, so the returned field shows
        // what the dialog offered, such as the old name in the rename test.
        String before = edit.getText().toString();
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.setText(before);
        return edit;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsTheFolderAndShowsHiddenFilesOnlyWhenSet() {
        // .hidden stays out while SHOW_HIDDEN_FILES is off, and refresh() reloads the folder with
        // the new setting.
        assertEquals(List.of("a.txt", "b.txt", "sub"), names());
        row("sub");
        prefs().putBoolean(Settings.SHOW_HIDDEN_FILES, true).commit();
        adapter.refresh();
        assertEquals(List.of(".hidden", "a.txt", "b.txt", "sub"), names());
    }

    @Test
    public void marksAndUnmarksAll() {
        // Mark all ticks the three listed entries, and unmark all clears both the marked set and
        // the row checkboxes.
        menu(R.id.fileManagerMarkAll);
        assertEquals(3, adapter.getMarkedFiles().size());
        assertTrue(((CheckBox) row("b.txt").findViewById(R.id.fileManagerFileMarkCheckBox)).isChecked());
        menu(R.id.fileManagerUnMarkAll);
        assertTrue(adapter.getMarkedFiles().isEmpty());
        assertFalse(((CheckBox) row("b.txt").findViewById(R.id.fileManagerFileMarkCheckBox)).isChecked());
    }

    @Test
    public void makesAFolderAndRejectsAnEmptyName() {
        menu(R.id.fileManagerMakeDir);
        // An empty name and a name of only spaces give the same error toast and create nothing.
        answerDialog("");
        assertEquals(activity.getString(R.string.makeDirNoDirNameError), toast());
        // Clearing the recorded toast makes the next check depend on the second attempt alone.
        ShadowToast.reset();
        menu(R.id.fileManagerMakeDir);
        answerDialog("   ");
        assertEquals(activity.getString(R.string.makeDirNoDirNameError), toast());
        assertFalse(new File(root, "   ").exists());
        menu(R.id.fileManagerMakeDir);
        // A valid name makes the folder on disk and the list shows it, with no background step
        // needed.
        answerDialog("New");
        assertTrue(new File(root, "New").isDirectory());
        assertTrue(names().contains("New"));
    }

    @Test
    public void rowClickOpensAFolderOrAFileAndUpReturns() {
        mark("a.txt");
        // Opening a folder changes the adapter's directory and drops the marks made in the parent;
        // the home button then goes back up to the root.
        row("sub").performClick();
        assertEquals(new File(root, "sub").getPath(), adapter.getDirectory());
        assertTrue(adapter.getMarkedFiles().isEmpty());
        menu(android.R.id.home);
        assertEquals(root.getPath(), adapter.getDirectory());
        // A file row instead asks Android to view the file through an ACTION_VIEW intent carrying
        // its file uri.
        row("a.txt").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(root, "a.txt")), intent.getData());
    }

    @Test
    public void copiesThenCutsAndPastes() {
        menu(R.id.fileManagerPaste);
        assertEquals(activity.getString(R.string.clipBoardEmptyErrorMsg), toast());
        mark("a.txt");
        menu(R.id.fileManagerCopy);
        row("sub").performClick();
        menu(R.id.fileManagerPaste);
        // The copy runs as a queued background job, and the source file stays in the root.
        runBackground();
        assertEquals(List.of("a.txt"), names());
        assertTrue(new File(root, "a.txt").exists());
        // Copy keeps its clipboard, so a second paste into the folder that already holds a.txt
        // runs and ends with pasteErrorMsg.
        menu(R.id.fileManagerPaste);
        runBackground();
        assertEquals(activity.getString(R.string.pasteErrorMsg), toast());

        menu(android.R.id.home);
        mark("b.txt");
        // Cut moves b.txt: after the paste it is gone from the root.
        menu(R.id.fileManagerCut);
        row("sub").performClick();
        menu(R.id.fileManagerPaste);
        runBackground();
        assertEquals(List.of("a.txt", "b.txt"), names());
        assertFalse(new File(root, "b.txt").exists());
        // Unlike copy, the cut clipboard is empty after one paste, and this toast comes without
        // any background step.
        menu(R.id.fileManagerPaste);
        assertEquals(activity.getString(R.string.clipBoardEmptyErrorMsg), toast());
    }

    @Test
    public void deletesWithAndWithoutConfirmation() throws Exception {
        menu(R.id.fileManagerDelete);
        assertEquals(activity.getString(R.string.noFileSelectedErrorMsg), toast());
        mark("a.txt");
        // With CONFIRM_DELETE at its default a confirmation dialog appears, and its positive
        // button deletes the file by the time the main looper idles.
        menu(R.id.fileManagerDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(root, "a.txt").exists());

        assertTrue(new File(root, "sub/inner.txt").createNewFile());
        // With confirmation off, the latest dialog stays the earlier one, showing none opened, and
        // the deletion, including the non-empty sub folder, runs as a background job.
        prefs().putBoolean(Settings.CONFIRM_DELETE, false).commit();
        Dialog confirm = ShadowDialog.getLatestDialog();
        mark("sub");
        mark("b.txt");
        menu(R.id.fileManagerDelete);
        assertSame(confirm, ShadowDialog.getLatestDialog());
        runBackground();
        assertFalse(new File(root, "sub").exists());
        // b.txt and sub are gone and the hidden file stays unlisted, so the list is empty.
        assertEquals(List.of(), names());
    }

    @Test
    public void renamesOneMarkedFile() {
        // Rename needs exactly one marked file: none and two each give their own toast.
        menu(R.id.fileManagerRename);
        assertEquals(activity.getString(R.string.noFileSelectedErrorMsg), toast());
        mark("a.txt");
        mark("b.txt");
        menu(R.id.fileManagerRename);
        assertEquals(activity.getString(R.string.fileRenameToManySelectedFilesErrorMsg), toast());
        ((CheckBox) row("b.txt").findViewById(R.id.fileManagerFileMarkCheckBox)).setChecked(false);
        menu(R.id.fileManagerRename);
        // The dialog offered the old name a.txt; after renaming, the list reads b.txt, c.txt, sub.
        assertEquals("a.txt", answerDialog("c.txt").getText().toString());
        assertEquals(List.of("b.txt", "c.txt", "sub"), names());
        mark("c.txt");
        menu(R.id.fileManagerRename);
        // Renaming onto an existing name shows renameUnknownError and leaves c.txt in place.
        answerDialog("b.txt");
        assertEquals(activity.getString(R.string.renameUnknownError), toast());
        assertTrue(new File(root, "c.txt").exists());
    }

    @Test
    public void aVideoRowGetsItsThumbnailInTheBackground() throws Exception {
        File video = new File(root, "clip.mp4");
        assertTrue(video.createNewFile());
        adapter.refresh();
        // Showing the new video's row queues exactly one background job for its thumbnail, and
        // until it runs the image holds some other bitmap.
        ImageView image = (ImageView) row("clip.mp4").findViewById(R.id.fileManagerFileTypeImage);
        assertEquals(1, background.size());
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(frame));
        // The metadata and the frame at time 1000 are registered after the job was queued but
        // before it runs, so they are read only when the job runs.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000, frame);
        runBackground();
        // Once the job has run and the looper idled, the row image is exactly the registered 40 by
        // 30 frame.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(frame));
        adapter.refresh();
        row("clip.mp4");
        // Showing the row again after a refresh queues no new job.
        assertTrue(background.isEmpty());
    }
}
