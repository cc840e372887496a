/*
 * Holds one shared LayoutParams instance, passed when a web view is added so that it fills its
 * parent.
 */
package megabyte.fvd.config;

import android.view.ViewGroup;

/**
 * Layout parameters shared by the views that code creates.
 */
public final class Layouts {
    /**
     * A web view fills its parent.
     */
    public static final ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private Layouts() {
    }
}
