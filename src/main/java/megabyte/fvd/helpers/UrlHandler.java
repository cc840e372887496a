/*
 * Lets a web view hand off links it cannot load. canHandle decides and remembers the URL in a
 * static field, and handle then builds an intent for it and starts an activity. The two calls must
 * come in that order, and each canHandle call replaces the remembered URL.
 */
package megabyte.fvd.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.net.URISyntaxException;

/**
 * Hands the urls that a web view cannot load (market:, intent:, mailto:, tel: ...)
 * to the system
 */
public final class UrlHandler {
    /** Url accepted by the last canHandle call, opened by handle */
    private static String pendingUrl;

    /**
     * @param url Url the page navigates to
     * @return True if the url is not one a web view loads; handle then opens it
     */
    public static boolean canHandle(final String url) {
        // URLUtil.isValidUrl accepts the schemes a web view loads, such as http and https; null is
        // never accepted.
        final boolean result = url != null && !URLUtil.isValidUrl(url);
        pendingUrl = result ? url : null;
        return result;
    }

    /**
     * Opens the url accepted by canHandle with a view intent: an intent: url
     * carries its own intent
     * @param webView Web view whose page navigates
     */
    public static void handle(final WebView webView) {
        if (pendingUrl != null) {
            try {
                final Intent intent = pendingUrl.startsWith("intent:")
                    ? Intent.parseUri(pendingUrl, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl));
                webView.getContext().startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                // no application opens the url; the page stays
            }
            // Cleared even when no app could open the URL, so a later handle without a new
            // canHandle does nothing.
            pendingUrl = null;
        }
    }
}
