/*
 * Deletes a file, or a whole folder tree depth first, because a folder can only be removed once it
 * is empty.
 */
package megabyte.fvd.file;

import java.io.File;

/**
 * Deletes a file, or a folder together with everything inside it.
 */
public final class FileDeleter {
   private final File file;

   public FileDeleter(File file) {
      this.file = file;
   }

   /**
    * @return True when the file or folder is gone.
    */
   public final boolean delete() {
      return deleteTree(this.file);
   }

   private static boolean deleteTree(File file) {
      File[] children = file.listFiles();
      // listFiles gives null for a plain file or an unreadable folder, which skips the loop; a
      // child that stays behind keeps the folder non-empty, so its own delete returns false.
      for(int i = 0; children != null && i < children.length; ++i) {
         deleteTree(children[i]);
      }

      return file.delete();
   }
}
