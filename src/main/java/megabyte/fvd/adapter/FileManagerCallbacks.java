package megabyte.fvd.adapter;

import java.io.File;

/**
 * Implemented by the screen that hosts FileManagerAdapter; receives the files the user taps.
 */
public interface FileManagerCallbacks {
   /**
    * Called when a row that is not a folder is clicked.
    */
   void openFile(File file);
}
