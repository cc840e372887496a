/*
 * Looks up drawable resource ids by index in the current theme's FileTypeDrawables attribute
 * array. Index 2 serves as the default image and is decoded into a Bitmap.
 */
package megabyte.fvd.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import megabyte.fvd.AttributeIds;

public final class FileTypeResources {
    private Context context;

    public FileTypeResources(Context context) {
        this.context = context;
    }

    public final Bitmap getDefaultBitmap() {
        return BitmapFactory.decodeResource(
                this.context.getResources(),
                resolveAttributeId(AttributeIds.FileTypeDrawables, 2));
    }

    public final int getFileTypeResourceId(int attrIndex) {
        return resolveAttributeId(AttributeIds.FileTypeDrawables, attrIndex);
    }

    private int resolveAttributeId(int[] attrs, int attrIndex) {
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs);
        // Gives 0 when the attribute at that index is unset or is not a resource.
        int resId = typedArray.getResourceId(attrIndex, 0);
        // The id is read before recycle because the TypedArray must not be used after it is
        // recycled.
        typedArray.recycle();
        return resId;
    }
}
