/*
 * The browser section of the main screen: it builds its own url editor for the action bar, hands
 * submitted urls back to itself through BrowserUrlKeyListener, and offers a bookmarks section that
 * wraps this same browser instance.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.activity.MainActivity;
import megabyte.fvd.progress.ProgressListener;
import megabyte.fvd.ui.ViewHost;
import megabyte.fvd.viewcontainer.ViewContainer;

/**
 * The browser section of the main screen, with the url editor in the action bar
 */
public final class BrowserView extends WebBrowserView {
	/**
	 * Constructor
	 * @param activity Activity to host the view
	 * @param host View host
	 * @param listener Page progress listener
	 */
	public BrowserView(final MainActivity activity,
					   final ViewHost host,
					   final ProgressListener listener) {
		super(activity, host, listener);
	}

	/**
	 * @return Section that shows this browser with its bookmarks list
	 */
	public ViewContainer createBookmarksSection() {
		return new BookmarksSection(this);
	}

	/**
	 * Shows the bookmarks list of the browser
	 */
	void showBookmarks() {
		bookmarks.show();
	}

	@Override
	protected EditText createUrlEditor(final LayoutInflater inflater) {
		final EditText editor = new EditText(inflater.getContext());
		editor.setSingleLine(true);
		// The URI variation suits the keyboard to typing addresses, and IME_ACTION_GO makes the
		// keyboard offer a Go key instead of Enter.
		editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		editor.setImeOptions(EditorInfo.IME_ACTION_GO);
		editor.setHint(R.string.browserUrlHint);
		// Focusing the editor selects the whole current url, so typing replaces it rather than
		// adding to it.
		editor.setSelectAllOnFocus(true);
		editor.setOnKeyListener(new BrowserUrlKeyListener(this));
		return editor;
	}
}
