package megabyte.fvd.file;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file, or a folder together with everything inside it. A link to a folder is removed
 * without touching the folder it points to.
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
      File[] children = isLink(file)?null:file.listFiles();
      for(int i = 0; children != null && i < children.length; ++i) {
         deleteTree(children[i]);
      }

      return file.delete();
   }

   private static boolean isLink(File file) {
      File parent = file.getAbsoluteFile().getParentFile();
      if(parent == null) {
         return false;
      }

      try {
         File inRealParent = new File(parent.getCanonicalFile(), file.getName());
         return !inRealParent.getCanonicalFile().equals(inRealParent.getAbsoluteFile());
      } catch (IOException e) {
         return true;
      }
   }
}
