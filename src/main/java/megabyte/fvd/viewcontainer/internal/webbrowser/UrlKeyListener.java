/*
 * Turns an Enter key press in the URL field into an onUrlSubmitted call with the field's text,
 * then hides the keyboard; subclasses decide what to load.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import megabyte.fvd.helpers.KeyboardUtils;

public abstract class UrlKeyListener implements View.OnKeyListener {
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if  ((event.getAction() == KeyEvent.ACTION_DOWN) &&
			 (keyCode == KeyEvent.KEYCODE_ENTER)) {
			// The listener must be attached to an EditText, or this cast fails.
			final String url = ((EditText) v).getText().toString();			
			onUrlSubmitted(url);
		    KeyboardUtils.hide(v);
		    result = true;
		}
		
		return result;
	}	
	
	/**
	 * Called when user presses enter key and provides url
	 * @param url Url
	 */
	protected abstract void onUrlSubmitted(String url);
}
