/*
 * Saves, loads and deletes icon bitmaps as PNG files in the app's private storage, using the
 * application context taken at construction. Each method appends the png extension to the given
 * name, so "42" maps to the file "42.png", and the same name must be passed to save, load and
 * delete. Failures are swallowed rather than thrown.
 */
package megabyte.fvd.db.dao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import megabyte.fvd.DownloadManagerApplication;

public class IconFileAccesser {

    private static final String TAG = IconFileAccesser.class.getSimpleName();

    private static final Bitmap.CompressFormat ICON_SAVE_FORMAT = Bitmap.CompressFormat.PNG;
    private static final String ICON_SAVE_FORMAT_FILE_EXT = "png";

    private Context context;
    
    public IconFileAccesser () {
        this.context = DownloadManagerApplication.getAppContext();
    }
    
    public void saveIcon (String iconFilename, Bitmap icon) {
        FileOutputStream fos = null;

        try {
            // MODE_PRIVATE overwrites any existing file with the same name.
            fos = context.openFileOutput(iconFilename + "." + ICON_SAVE_FORMAT_FILE_EXT, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            icon.compress(ICON_SAVE_FORMAT, 100, fos);
            fos.flush();
        } 
        catch (Exception e) {
            // the icon is not saved
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignore) {
                }
            } 
        }
    }
    
    public Bitmap loadIcon(String iconFilename) {
        FileInputStream fileInputStream = null;
        Bitmap icon = null;

        try {
            fileInputStream = context.openFileInput(iconFilename + "." + ICON_SAVE_FORMAT_FILE_EXT);
            // Yields null if the file is missing, because the exception leaves icon unset, or if
            // the data can't be decoded, because decodeStream then returns null.
            icon = BitmapFactory.decodeStream(fileInputStream);
        } catch (Exception exception) {
            // the icon, if decoded, is still returned
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        return icon;
    }
    
    public void deleteIcon(String iconFilename) {
        context.deleteFile(iconFilename + "." + ICON_SAVE_FORMAT_FILE_EXT);
    }
}
