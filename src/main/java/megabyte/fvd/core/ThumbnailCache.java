/*
 * Keeps up to 100 video thumbnails keyed by File in an LruCache; get returns null on a miss, and
 * put drops the least recently used entry once all 100 are taken.
 */
package megabyte.fvd.core;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Video thumbnails of the file manager by file; the least recently used ones are dropped first.
 */
public final class ThumbnailCache {
   private static final int MAX_THUMBNAILS = 100;
   private final LruCache cache = new LruCache(MAX_THUMBNAILS);

   /**
    * @return The file's thumbnail, or null when it is not cached.
    */
   public final Bitmap get(File file) {
      return (Bitmap)this.cache.get(file);
   }

   public final void put(File file, Bitmap thumbnail) {
      this.cache.put(file, thumbnail);
   }
}
