/*
 * Created with the row's image view and the placeholder that view shows. doInBackground makes a
 * micro thumbnail from the video path. onPostExecute caches the thumbnail and swaps it into the
 * view only if the view still shows that same placeholder.
 */
package megabyte.fvd.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

import megabyte.fvd.core.ThumbnailCache;

/**
 * Makes a video's thumbnail in the background, puts it into the cache and shows it in the row's
 * image. When no thumbnail can be made, the placeholder stays.
 */
final class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
   private final File file;
   private final ImageView imageView;
   private final ThumbnailCache cache;
   private final Bitmap placeholder;

   ThumbnailTask(File file, ImageView imageView, ThumbnailCache cache, Bitmap placeholder) {
      this.file = file;
      this.imageView = imageView;
      this.cache = cache;
      this.placeholder = placeholder;
   }

   protected final Bitmap doInBackground(Void... params) {
      // MICRO_KIND gives a small square thumbnail, and the call returns null when the file cannot
      // be decoded as video.
      return ThumbnailUtils.createVideoThumbnail(this.file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
   }

   protected final void onPostExecute(Bitmap thumbnail) {
      // On null, nothing is cached and the view is not touched.
      if(thumbnail != null) {
         // Cached even when the view has moved on, so a later bind of this file can use it.
         this.cache.put(this.file, thumbnail);
         // A recycled row shows another entry now; it still shows this task's placeholder only if
         // it was not rebound.
         Drawable drawable = this.imageView.getDrawable();
         // The check compares the bitmap object itself: a row rebound to an entry with its own
         // thumbnail shows a different bitmap and is left alone.
         if(drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() == this.placeholder) {
            this.imageView.setImageBitmap(thumbnail);
         }
      }
   }
}
