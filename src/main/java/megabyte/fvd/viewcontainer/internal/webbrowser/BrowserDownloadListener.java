/*
 * Handles downloads that a WebView hands off instead of displaying. It tries to read a file name
 * from the Content-Disposition header. With a usable name, the ask-before-download setting decides
 * between a prefilled download dialog and an immediate named download. Without one, only the URL
 * goes to the generic launcher. The user agent, MIME type and content length are not used.
 */
package megabyte.fvd.viewcontainer.internal.webbrowser;

import android.app.Activity;
import android.webkit.DownloadListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import megabyte.fvd.config.Settings;
import megabyte.fvd.downloadmanager.DownloadStarter;
import megabyte.fvd.helpers.DialogFactory;
import megabyte.fvd.helpers.DownloadLauncher;
import megabyte.fvd.viewcontainer.ContainerTag;

public final class BrowserDownloadListener implements DownloadListener {
    private static final String TAG = ContainerTag.class.getSimpleName();
    
	/**
	 * Group 1 captures an optional opening quote, and the backreference demands the same closing
	 * one; for attachment; filename="clip.mp4" group 2 is clip.mp4. An unquoted value runs to the
	 * end of the header, so attachment; filename=a.mp4; x=1 yields "a.mp4; x=1".
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN =
	        Pattern.compile(
	            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
	            Pattern.CASE_INSENSITIVE);
	
	/** Activity */
	private Activity activity;
	
	/**
	 * Constructor 
	 * @param act Activity
	 */
	public BrowserDownloadListener(final Activity act) {
		activity = act;
	}
	
	@Override
	public void onDownloadStart(final String url, 
								final String userAgent, 
								final String contentDisposition, 
								final String mimetype, 
								final long contentLength) {
		final String filename = parseFileName(contentDisposition); 
		// An empty name, as from filename="", is treated the same as no name.
		if (filename != null && !filename.isEmpty()) {
            if (Settings.isAskBeforeDownloadEnabled()) {
                DialogFactory.createPrefilledDownloadDialog(activity, filename, url).show();
            } else {
                new DownloadStarter().startNamedDownload(filename, url);
            }
		} else {
			DownloadLauncher.startDownload(activity, url);
		}
	}
    
    /**
     * Tries to parse filename from content disposition parameter 
     * @param contentDisposition Content disposition
     * @return File name or null if can't parse
     */
    private static String parseFileName(final String contentDisposition) {
        String filename = null;
        try {
            if (contentDisposition == null || contentDisposition.length() == 0) {
                return null;
            }
            final Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                filename = m.group(2);
            }
            
            // A name containing either kind of slash is discarded, so the download takes the
            // URL-only path.
            if (filename != null && (filename.contains("/") || filename.contains("\\"))) {
                filename = null;
            }
        } catch (Exception e) {
            return null;
        }
        return filename;
    }
}
