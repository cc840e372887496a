/*
 * Holds theme attribute ids that are passed together to Context.obtainStyledAttributes, so each
 * drawable is read back at its index in this array.
 */
package megabyte.fvd;

import com.jodie.downloadvideopro.R;

/**
 * Theme attribute arrays for Context.obtainStyledAttributes.
 */
public final class AttributeIds {
    /**
     * Drawables of the file types: 0 folder, 1 audio, 2 default bitmap, 3 image, 4 other.
     */
    public static final int[] FileTypeDrawables = {
            R.attr.fileTypeFolderDrawable,
            R.attr.fileTypeAudioDrawable,
            R.attr.fileTypeDefaultBitmap,
            R.attr.fileTypeImageDrawable,
            R.attr.fileTypeOtherDrawable
    };

    private AttributeIds() {
    }
}
