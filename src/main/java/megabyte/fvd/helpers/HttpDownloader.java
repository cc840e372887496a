/*
 * Opens HTTP connections for downloads, either on the calling thread or on a shared cached thread
 * pool whose Futures callers collect with getConnection. Each request gets the browser user agent
 * if it is not empty, WebView cookies, an Accept-Encoding value and 10-second connect and read
 * timeouts. Range requests send "bytes=start-end" and leave the end out when it is -1. Responses
 * 301, 302, 303 and 307 are followed by hand for up to five hops. Each hop rebuilds the request
 * with the same method or range and resolves Location against the current URL.
 */
package megabyte.fvd.helpers;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import megabyte.fvd.viewcontainer.internal.webbrowser.UserAgentProvider;

public class HttpDownloader {
    private static final String TAG = HttpDownloader.class.getSimpleName();

    /**
     * The cached pool creates threads as needed and reuses idle ones, so submitted opens run off
     * the caller's thread.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Parses the Range header this class writes, so a redirect can request the same span again.
     * Group 2 is empty for an open-ended range.
     */
    private static Pattern rangePattern = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private HttpDownloader() {
    }

    public static HttpURLConnection open(URL url, String method, String acceptEncoding) throws IOException {
        return openWithRedirects(url, method, acceptEncoding, 0);
    }

    private static HttpURLConnection openWithRedirects(URL url, String method, String acceptEncoding, int redirectCount) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        configureConnection(conn, acceptEncoding);

        // The method must be set before connect; changing it after the connection opens throws.
        conn.setRequestMethod(method);

        conn.connect();

        return followRedirects(url, conn, redirectCount);
    }

    public static Future submitOpen(URL url, String method, String acceptEncoding) {
        return executor.submit(new OpenConnectionTask(url, method, acceptEncoding));
    }

    public static HttpURLConnection openRange(URL url, long startOffset, long endOffset) throws IOException {
        return openRangeWithRedirects(url, startOffset, endOffset, 0);
    }

    private static HttpURLConnection openRangeWithRedirects(URL url, long startOffset, long endOffset, int redirectCount) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Range requests always prefer gzip and accept identity.
        configureConnection(conn, "gzip;q=1.0, identity;q=0.5");

        // Start 1000 with end 1999 gives "bytes=1000-1999"; end -1 gives "bytes=1000-".
        conn.setRequestProperty("Range", "bytes=" + startOffset + "-" + (endOffset != -1L ? Long.valueOf(endOffset) : ""));

        conn.connect();

        return followRedirects(url, conn, redirectCount);
    }

    public static Future openFrom(URL url, long startOffset) {
        // Requests everything from startOffset to the end of the file.
        return submitRange(url, startOffset, -1L);
    }

    public static Future submitRange(URL url, long startOffset, long endOffset) {
        return executor.submit(new RangeConnectionTask(url, startOffset, endOffset));
    }

    /**
     * Blocks until the task finishes. A cancelled task surfaces as InterruptedException, and a
     * failure inside the task is rethrown as its original cause.
     */
    public static HttpURLConnection getConnection(Future future) throws Exception {
        try {
            return (HttpURLConnection) future.get();
        } catch (CancellationException ex) {
            throw new InterruptedException();
        } catch (ExecutionException ex) {
            throw ((Exception) ex.getCause());
        }
    }

    public static boolean hasContentLength(HttpURLConnection conn) {
        // Checks only that the header is present; its value may still fail to parse.
        return conn.getHeaderField("Content-Length") != null;
    }

    public static long getContentLength(HttpURLConnection conn) {
        try {
            // A missing header makes parseLong throw on null, and a non-numeric value also throws;
            // both cases return -1.
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (Exception e) {
            return -1;
        }
    }

    private static void configureConnection(HttpURLConnection conn, String acceptEncoding) {
        String userAgent = UserAgentProvider.getUserAgent();
        if (!userAgent.isEmpty()) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        // followRedirects only acts when this flag is set, and it handles redirect responses that
        // the built-in following leaves unfollowed, such as protocol changes.
        conn.setInstanceFollowRedirects(true);
        conn.addRequestProperty("Accept-Encoding", acceptEncoding);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Sends the WebView's cookies for this URL so downloads share the browser session.
        String cookies = CookieManager.getInstance().getCookie(conn.getURL().toString());
        if (cookies != null) {
            conn.setRequestProperty("Cookie", cookies);
        }
    }

    // Follows up to 5 redirects by hand, keeping the range or method and encoding of the request
    private static HttpURLConnection followRedirects(URL url, HttpURLConnection conn, int redirectCount) throws IOException {
        // The hop count is carried through the recursion. When the limit is reached, the redirect
        // response itself is returned.
        boolean canFollow = conn.getInstanceFollowRedirects() && redirectCount < 5;
        if (canFollow) {
            // Reading the response code waits for the server's response.
            int responseCode = conn.getResponseCode();
            boolean isRedirect = responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307;
            if (isRedirect) {
                redirectCount++;
                String location = conn.getHeaderField("Location");
                String acceptEncoding = conn.getRequestProperty("Accept-Encoding");
                String contentRange = conn.getRequestProperty("Range");
                // The redirect reply is done with once its headers are read
                conn.disconnect();
                if (contentRange != null) {
                    Matcher matcher = rangePattern.matcher(contentRange);
                    if (matcher.matches()) {
                        long startOffset = Long.parseLong(matcher.group(1));
                        // new URL(url, location) resolves a relative Location. An empty end group
                        // maps back to -1, which keeps the range open-ended.
                        conn = openRangeWithRedirects(new URL(url, location), startOffset, matcher.group(2).isEmpty() ? -1 : Long.parseLong(matcher.group(2)), redirectCount);
                    } else {
                        // Only a header in the form written by openRangeWithRedirects is accepted.
                        throw new IOException("Invalid range header in follow redirect method");
                    }
                } else {
                    // A request without a range is repeated at the new address with the same
                    // method and encoding.
                    conn = openWithRedirects(new URL(url, location), conn.getRequestMethod(), acceptEncoding, redirectCount);
                }
            }
        }
        return conn;
    }
}
