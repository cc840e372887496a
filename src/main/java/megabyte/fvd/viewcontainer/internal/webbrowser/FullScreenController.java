/*
 * Swaps the browser layout for an HTML5 full-screen view and back. showCustomView records the view
 * and its WebView callback, puts the view in the full-screen frame and hides the main content.
 * hideCustomView reverses this, tells the WebView the view is gone, and notifies the host. A
 * non-null customView is the only marker of full-screen mode, and WebBrowserView checks it when
 * Back is pressed.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.ui.ViewHost;

/**
 * Controls full screen mode in browser
 */
public final class FullScreenController {
	/** Relative layout */
	private RelativeLayout contentView;
	/** Frame layout */
	private FrameLayout fullScreenContainer;
	/** View host */
	private ViewHost host;
	
	/** Custom view */
	private View customView;
	/** Custom view callback */
	private WebChromeClient.CustomViewCallback customViewCallback;
	
	/** 
	 * Constructor 
	 * @param view Browser view
	 * @param host View host
	 */
	public FullScreenController(final View view, final ViewHost host) {
		contentView = (RelativeLayout)view.findViewById(R.id.mainContentView); 
		fullScreenContainer = 
				(FrameLayout)view.findViewById(R.id.fullScreenVideoView);
		this.host = host;
	}
	
	/**
	 * Shows custom view. The view can contain an HTML5 video
	 * @param view View
	 * @param callback Web chrome client callback
	 */
	public void showCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
		// The host is notified before any layout change is made.
		host.onFullScreenShown();
		
    	customViewCallback 	= callback;
    	customView 			= view;
    	fullScreenContainer.addView(customView);
        fullScreenContainer.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        fullScreenContainer.bringToFront();		
	}
	
	/**
	 * Hides custom view
	 */
	public void hideCustomView() {
		// Does nothing when no custom view is shown, so repeated hide calls have no effect.
		if (isShowingCustomView()) {
			customView.setVisibility(View.GONE);
			fullScreenContainer.removeView(customView);
			// Nulling the view here is what makes isShowingCustomView report false from now on.
			customView  = null;
			fullScreenContainer.setVisibility(View.GONE);
			// Tells the WebView its custom view was dismissed; the callback reference is kept but
			// used only while a view is shown.
			customViewCallback.onCustomViewHidden();
			contentView.setVisibility(View.VISIBLE);
			contentView.bringToFront();
			
			host.onFullScreenHidden();
		}		
	}
	
	/**
	 * @return True if there is a custom view currently shown 
	 */
	public boolean isShowingCustomView() {
		return customView != null;
	}
}
