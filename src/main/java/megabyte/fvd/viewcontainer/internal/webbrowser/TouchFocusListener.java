/*
 * Gives a touched view focus on press or release if it lacks it; WebViewFactory attaches it to
 * every WebView it creates.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements View.OnTouchListener {
    
    /** 
     * Constructor 
     */
    TouchFocusListener() {}
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!v.hasFocus())
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN 
            		|| event.getAction() == MotionEvent.ACTION_UP)
            {
                v.requestFocus();               
            }
        }
        // Returning false leaves the touch to the view's own handling, such as scrolling and
        // links.
        return false;
    }
}
