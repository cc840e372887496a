/*
 * Keeps the files the user cut or copied and pastes them into a folder on request. cut and copy
 * replace the held list with a copy of the caller's list and set the mode. paste walks the list: a
 * move first tries a rename, and otherwise the tree is copied recursively through a byte buffer.
 * The source is deleted only after its whole tree has been copied.
 */
package megabyte.fvd.file.clipboard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import megabyte.fvd.file.FileDeleter;

/**
 * Holds the files the user cut or copied until they are pasted into a folder.
 */
public final class FileClipboard {
   private List files = new ArrayList();
   private boolean cutMode;

   /**
    * The files are moved on the next paste; the clipboard is then empty.
    */
   public final void cut(List files) {
      // A private copy, so later changes to the caller's list do not alter what gets pasted.
      this.files = new ArrayList(files);
      this.cutMode = true;
   }

   /**
    * The files are copied on every paste; the clipboard keeps them.
    */
   public final void copy(List files) {
      this.files = new ArrayList(files);
      this.cutMode = false;
   }

   public final boolean isEmpty() {
      return this.files.isEmpty();
   }

   /**
    * Copies or moves every held file or folder into dir under its own name. A name that already
    * exists there, or a folder pasted into itself, is skipped and counts as a failure.
    *
    * @return True when every file was pasted.
    */
   public final boolean paste(String dir) {
      boolean move = this.cutMode;
      boolean result = true;
      Iterator iterator = this.files.iterator();

      while(iterator.hasNext()) {
         // The list must hold File objects; anything else throws ClassCastException here.
         File source = (File)iterator.next();
         File target = new File(dir, source.getName());
         // Example: pasting /s/A into /s/A/sub gives target /s/A/sub/A, which lies under /s/A, so
         // it is refused instead of copying a folder into itself without end.
         if(target.exists() || isInside(target, source)) {
            result = false;
         } else if(move) {
            // renameTo fails across volumes; the files are then copied and the originals deleted.
            if(!source.renameTo(target)) {
               if(copyTree(source, target)) {
                  // Reached only when copyTree reported every child copied, so a failed copy never
                  // costs the source.
                  new FileDeleter(source).delete();
               } else {
                  result = false;
               }
            }
         } else if(!copyTree(source, target)) {
            result = false;
         }
      }

      // Cleared after every move, whatever the result; after a copy the files stay held for
      // further pastes.
      if(move) {
         this.files = new ArrayList();
      }

      return result;
   }

   private static boolean isInside(File file, File dir) {
      // The separator is appended so a sibling such as /s/AB is not taken as lying inside /s/A.
      String dirPath = dir.getAbsolutePath() + File.separator;
      return file.getAbsolutePath().startsWith(dirPath);
   }

   private static boolean copyTree(File source, File target) {
      if(source.isDirectory()) {
         // mkdir fails when the folder already exists or its parent is missing, and the subtree is
         // then not entered.
         if(!target.mkdir()) {
            return false;
         }

         boolean result = true;
         File[] children = source.listFiles();
         for(int i = 0; children != null && i < children.length; ++i) {
            // The &= keeps copying the remaining children after one fails, while still reporting
            // that failure.
            result &= copyTree(children[i], new File(target, children[i].getName()));
         }

         return result;
      } else {
         try {
            copyFile(source, target);
            return true;
         } catch (IOException e) {
            // Removes the partly written target, so a failed copy does not leave a truncated file
            // behind.
            target.delete();
            return false;
         }
      }
   }

   /**
    * The nested finally blocks close the output before the input, and still close the input when
    * opening the output throws.
    */
   private static void copyFile(File source, File target) throws IOException {
      InputStream in = new FileInputStream(source);

      try {
         OutputStream out = new FileOutputStream(target);

         try {
            byte[] buffer = new byte[8192];
            int count;
            while((count = in.read(buffer)) != -1) {
               out.write(buffer, 0, count);
            }
         } finally {
            out.close();
         }
      } finally {
         in.close();
      }
   }
}
