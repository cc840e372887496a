/*
 * Lists one directory's entry names as rows that show a type icon or video thumbnail and a mark
 * checkbox, and carries out file-manager menu commands on the marked entries. currentDir, entries
 * and markedFiles are shared state. Package-level listeners and tasks read and change them through
 * this adapter, and refresh reloads entries and redraws after any change. markedFiles holds bare
 * names relative to currentDir, so it is cleared whenever the directory changes or marked files
 * are deleted. Cut and copy put resolved files on the clipboard, and PasteTask later applies them
 * in the background.
 */
package megabyte.fvd.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jodie.downloadvideopro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import megabyte.fvd.core.FileManagerConfig;
import megabyte.fvd.config.Settings;
import megabyte.fvd.core.ThumbnailCache;
import megabyte.fvd.file.FileDeleter;
import megabyte.fvd.file.clipboard.FileClipboard;
import megabyte.fvd.helpers.DialogFactory;
import megabyte.fvd.helpers.FileType;
import megabyte.fvd.helpers.FileTypeResources;
import megabyte.fvd.helpers.MediaStoreUpdater;
import megabyte.fvd.helpers.PathChecks;
import megabyte.fvd.helpers.TextSanitizer;
import megabyte.fvd.helpers.UrlChecks;

public final class FileManagerAdapter extends BaseAdapter {
   FragmentActivity activity;
   /**
    * Directory being listed. Helper listeners read it to resolve names, and navigateUp replaces it
    * with the parent's absolute path.
    */
   String currentDir;
   /**
    * Set of marked entry names, not paths, so a name can be marked only once.
    */
   Set markedFiles;
   FileClipboard clipboard;
   FileManagerConfig settings;
   MediaStoreUpdater fileOps;
   FileManagerCallbacks callbacks;
   private ThumbnailCache thumbnailCache;
   /**
    * Sorted names produced by listEntries. refresh replaces the list instead of editing it.
    */
   private List entries;
   private RowClickListener rowClickListener;
   private MarkCheckedChangeListener checkChangeListener;
   private DeleteConfirmListener deleteListener;
   private FileTypeResources fileTypeResources;

   /**
    * listEntries runs before fileOps and fileTypeResources are assigned, so it must not depend on
    * either of them.
    */
   public FileManagerAdapter(FragmentActivity activity, String dir, FileClipboard clipboard, FileManagerCallbacks callbacks, FileManagerConfig settings) {
      this.markedFiles = new HashSet();
      this.thumbnailCache = new ThumbnailCache();
      this.rowClickListener = new RowClickListener(this);
      this.checkChangeListener = new MarkCheckedChangeListener(this);
      this.deleteListener = new DeleteConfirmListener(this);
      this.activity = activity;
      this.currentDir = dir;
      this.clipboard = clipboard;
      this.callbacks = callbacks;
      this.settings = settings;
      this.entries = this.listEntries();
      this.fileOps = new MediaStoreUpdater(activity.getContentResolver());
      this.fileTypeResources = new FileTypeResources(activity);
   }

   public final void refresh() {
      this.entries = this.listEntries();
      this.notifyDataSetChanged();
   }

   /**
    * Names that start with a dot count as hidden. With hidden files off, [".nomedia", "b", "A"]
    * becomes ["A", "b"]; natural String order puts uppercase before lowercase.
    */
   private List listEntries() {
      List entries = TextSanitizer.listFileNames(this.currentDir);
      if(!Settings.isShowHiddenFiles()) {
         List filteredList = new ArrayList(entries.size());
         Iterator iterator = entries.iterator();

         while(iterator.hasNext()) {
            String entry = (String)iterator.next();
            if(!entry.startsWith(".")) {
               filteredList.add(entry);
            }
         }

         entries = filteredList;
      }

      Collections.sort(entries);
      return entries;
   }

   File resolveFile(String name) {
      // "." maps to the directory itself and ".." to its parent via TextSanitizer. Any other name
      // becomes a child of currentDir; for example, /sdcard/Movies with clip.mp4 gives
      // /sdcard/Movies/clip.mp4.
      return name.equals(".")?new File(this.currentDir):(name.equals("..")?new File(TextSanitizer.getParentPath(this.currentDir)):new File(this.currentDir, name));
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      // The holder and the shared listeners are attached only when a row is first inflated.
      // Recycled rows keep them, and only the per-row data below changes.
      if(convertView == null) {
         convertView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_manager_file_list_row, null);
         FileRowHolder newHolder = new FileRowHolder();
         newHolder.typeImage = (ImageView)convertView.findViewById(R.id.fileManagerFileTypeImage);
         newHolder.nameText = (TextView)convertView.findViewById(R.id.fileManagerFileName);
         newHolder.markCheckBox = (CheckBox)convertView.findViewById(R.id.fileManagerFileMarkCheckBox);
         newHolder.markCheckBox.setOnCheckedChangeListener(this.checkChangeListener);
         convertView.setOnClickListener(this.rowClickListener);
         convertView.setTag(newHolder);
      }

      String name = this.getEntry(position);
      FileRowHolder holder = (FileRowHolder)convertView.getTag();
      ImageView typeImage = holder.typeImage;
      File file = this.resolveFile(name);
      // A directory that PathChecks reports as a file bundle falls through to the file branch and
      // is shown by its extension.
      if(file.isDirectory() && !PathChecks.isFileBundle(file.getAbsolutePath())) {
         typeImage.setImageResource(this.fileTypeResources.getFileTypeResourceId(0));
      } else {
         String extension = TextSanitizer.getExtension(name);
         FileType fileType = UrlChecks.getFileType(extension);
         Bitmap thumbnail;
         switch(fileType) {
         case IMAGE:
            typeImage.setImageResource(this.fileTypeResources.getFileTypeResourceId(3));
            break;
         case AUDIO:
            typeImage.setImageResource(this.fileTypeResources.getFileTypeResourceId(1));
            break;
         case VIDEO:
            // A cached thumbnail is shown at once. On a miss, the default bitmap is shown now and
            // a ThumbnailTask gets the file, view and cache so the image can be filled in later.
            thumbnail = this.thumbnailCache.get(file);
            if(thumbnail == null) {
               thumbnail = this.fileTypeResources.getDefaultBitmap();
               (new ThumbnailTask(file, typeImage, this.thumbnailCache, thumbnail))
               .execute(new Void[0]);
            }

            typeImage.setImageBitmap(thumbnail);
            break;
         default:
            typeImage.setImageResource(this.fileTypeResources.getFileTypeResourceId(4));
         }
      }

      holder.nameText.setText(name);
      // The tag is updated before setChecked, because setChecked can fire the shared change
      // listener while this row is being rebound.
      holder.markCheckBox.setTag(name);
      holder.markCheckBox.setChecked(this.markedFiles.contains(name));
      return convertView;
   }

   /**
    * Returns true for each of the eight handled menu ids, even when only an error toast is shown,
    * and false for any other id.
    */
   public final boolean handleMenuItem(MenuItem item) {
      boolean result = false;
      Iterator markedIterator;
      String markedName;
      switch(item.getItemId()) {
      case R.id.fileManagerMarkAll:
         this.markedFiles.clear();
         // Marks every listed name. refresh then reloads the listing and redraws all boxes as
         // checked.
         this.markedFiles.addAll(this.entries);
         this.refresh();
         result = true;
         break;
      case R.id.fileManagerUnMarkAll:
         this.markedFiles.clear();
         this.refresh();
         result = true;
         break;
      case R.id.fileManagerMakeDir:
         final AlertDialog alertDialog = (new AlertDialog.Builder(this.activity)).create();
         final EditText dialogView = (EditText)this.activity.getLayoutInflater().inflate(R.layout.file_manager_make_dir_dialog, null);
         alertDialog.setTitle(R.string.makeDirDialogTitle);
         alertDialog.setView(dialogView);
         // MakeDirClickListener reads the typed name from dialogView only when the create button
         // is pressed.
         alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.activity.getResources().getString(R.string.createBtn), new MakeDirClickListener(this, dialogView));
         alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.activity.getResources().getString(R.string.cancelBtn), new DismissDialogClickListener(this, alertDialog));
         alertDialog.show();
         result = true;
         break;
      case R.id.fileManagerCut:
         if(this.markedFiles.isEmpty()) {
            Toast.makeText(this.activity, R.string.noFileSelectedErrorMsg, Toast.LENGTH_SHORT).show();
         } else {
            // The clipboard receives resolved File objects, so a later paste does not depend on
            // this adapter's directory.
            this.clipboard.cut(this.getMarkedPaths());
         }

         result = true;
         break;
      case R.id.fileManagerCopy:
         if(this.markedFiles.isEmpty()) {
            Toast.makeText(this.activity, R.string.noFileSelectedErrorMsg, Toast.LENGTH_SHORT).show();
         } else {
            this.clipboard.copy(this.getMarkedPaths());
         }

         result = true;
         break;
      case R.id.fileManagerDelete:
         if(this.markedFiles.isEmpty()) {
            Toast.makeText(this.activity, R.string.noFileSelectedErrorMsg, Toast.LENGTH_SHORT).show();
         } else if(Settings.isConfirmDeleteEnabled()) {
            DialogFactory.createConfirmDeleteDialog(this.activity, this.deleteListener).show();
         } else {
            this.deleteMarked();
         }

         result = true;
         break;
      case R.id.fileManagerRename:
         final File file;
         if(this.markedFiles.isEmpty()) {
            Toast.makeText(this.activity, R.string.noFileSelectedErrorMsg, Toast.LENGTH_SHORT).show();
         } else if(this.markedFiles.size() > 1) {
            Toast.makeText(this.activity, R.string.fileRenameToManySelectedFilesErrorMsg, Toast.LENGTH_SHORT).show();
         } else {
            markedIterator = this.markedFiles.iterator();
            markedName = (String)markedIterator.next();
            file = this.resolveFile(markedName);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            final AlertDialog renameDialog = builder.create();
            final EditText renameInput = (EditText)this.activity.getLayoutInflater().inflate(R.layout.file_manager_rename_dialog, null);
            // The input is prefilled with the resolved file's name, so the user edits the existing
            // name.
            renameInput.setText(file.getName());
            renameDialog.setTitle(R.string.renameDialogTitle);
            renameDialog.setView(renameInput);
            renameDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.activity.getResources().getString(R.string.renameBtn), new RenameClickListener(this, renameInput, file));
            renameDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.activity.getResources().getString(R.string.cancelBtn), new DismissDialogClickListener(this, renameDialog));
            renameDialog.show();
         }

         result = true;
         break;
      case R.id.fileManagerPaste:
         // An empty clipboard only shows a toast. Otherwise PasteTask does the copying or moving
         // off the UI thread.
         if(this.clipboard.isEmpty()) {
            Toast.makeText(this.activity, R.string.clipBoardEmptyErrorMsg, Toast.LENGTH_SHORT).show();
         } else {
            (new PasteTask(this))
            .execute(new Void[0]);
         }

         result = true;
      }

      return result;
   }

   public final int getCount() {
      return this.entries.size();
   }

   public final String getDirectory() {
      return this.currentDir;
   }

   private String getEntry(int position) {
      return (String)this.entries.get(position);
   }

   /**
    * Unlike getMarkedPaths, this joins names to currentDir directly, so a marked "." or ".."
    * becomes a literal child path instead of the directory or its parent.
    */
   public final List getMarkedFiles() {
      ArrayList marked = new ArrayList(this.markedFiles.size());
      Iterator iterator = this.markedFiles.iterator();

      while(iterator.hasNext()) {
         String filename = (String)iterator.next();
         marked.add(new File(this.currentDir, filename));
      }

      return marked;
   }

   /**
    * Resolves each marked name with resolveFile. The order follows HashSet iteration, not the
    * sorted listing.
    */
   private List getMarkedPaths() {
      ArrayList marked = new ArrayList(this.markedFiles.size());
      Iterator iterator = this.markedFiles.iterator();

      while(iterator.hasNext()) {
         String filename = (String)iterator.next();
         marked.add(this.resolveFile(filename));
      }

      return marked;
   }

   public final Object getItem(int position) {
      return this.getEntry(position);
   }

   public final long getItemId(int position) {
      return position;
   }

   /**
    * Marks refer to names in the old directory, so they are cleared before switching. The stored
    * parent path is absolute.
    */
   public final void navigateUp() {
      File parentDir = this.resolveFile("..");
      this.markedFiles.clear();
      this.currentDir = parentDir.getAbsolutePath();
      this.refresh();
   }

   /**
    * Marks are cleared first, so the next redraw shows no checked boxes. A single regular file is
    * deleted on the spot, removed from the media store and the list refreshed. Anything else,
    * including a single directory, goes to a background DeleteFilesTask.
    */
   final void deleteMarked() {
      List paths = this.getMarkedPaths();
      this.markedFiles.clear();
      if(paths.size() == 1 && ((File)paths.get(0)).isFile()) {
         (new FileDeleter((File)paths.get(0)))
         .delete();
         this.fileOps.removeFile((File)paths.get(0));
         this.refresh();
      } else {
         (new DeleteFilesTask(this, paths))
         .execute(new Void[0]);
      }
   }
}
