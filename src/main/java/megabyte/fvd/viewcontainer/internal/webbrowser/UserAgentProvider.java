/*
 * Chooses the WebView user-agent string. Unless the default is selected, it returns the custom
 * string from settings. Otherwise it returns a fixed string that is picked once and cached for the
 * process.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.content.res.Resources;
import android.os.Build;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.config.Settings;

/**
 * Provides UserAgent string for webview
 */
public final class UserAgentProvider {
	/** User agent */
	private static String userAgent = null;
	
	/**
	 * @return User agent string
	 */
	public static String getUserAgent() {
	    // Settings are read on every call, so switching between custom and default affects the
	    // next WebView created.
	    return !Settings.useDefaultUserAgent() ? Settings.getCustomUserAgent() : getDefaultUserAgent();
	}
	
	/**
	 * @return Default user agent string
	 */
	private static String getDefaultUserAgent() {
		// The first result is cached, including the empty string stored below KitKat, so the
		// isPhone resource is read at most once.
		if (userAgent != null) {
			return userAgent;
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //Android 4.4
			    final Resources res = DownloadManagerApplication.getInstance().getResources();
	            final boolean phone = res.getBoolean(R.bool.isPhone);
	            if (phone) {
	                userAgent = "Mozilla/5.0 (Linux; U; Android 4.3; Google Nexus 4 Build/JLS36G) "
	                            + "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";			       
			    } else {
			        userAgent = "Mozilla/5.0 (Linux; U; Android 4.3; Google Nexus 7 Build/JLS36G) "
                                + "AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30";
                    }
			} else {
			    userAgent = "";
			}
		}
		
		return userAgent;
	}
}
