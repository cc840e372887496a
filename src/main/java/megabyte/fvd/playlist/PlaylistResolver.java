/*
 * Fetches a playlist over HTTP and hands the parsed result to a PlaylistResolveCallback. resolve
 * chooses the thread: with no Looper on the calling thread it runs resolveNow inline, otherwise it
 * runs resolveNow on the shared pool with a Handler bound to the caller's Looper. resolveNow
 * builds exactly one Runnable, for success or for failure, and runs or posts it last, so each call
 * produces exactly one callback. read drains the response body into a UTF-8 string for
 * PlaylistParser.
 */
package megabyte.fvd.playlist;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import megabyte.fvd.helpers.HttpDownloader;
import megabyte.fvd.playlist.model.Playlist;

/**
 * Fetches a playlist URL and tells the callback whether it holds a master or a media playlist.
 * A caller on a thread with a Looper (the dialogs, on the UI thread) gets the fetch on a worker
 * and the callback later on its own Looper; a caller without one (the download engine's worker)
 * gets the fetch and the callback inline, before resolve returns.
 */
public class PlaylistResolver {
    /**
     * A cached pool gives each concurrent resolve its own thread and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * @param url Playlist URL
     * @param callback Receives the playlist or the failure
     */
    public static void resolve(final String url, final PlaylistResolveCallback callback) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            resolveNow(url, callback, null);
            return;
        }
        // The Handler is created here, on the caller's thread, so the posted result returns to
        // this Looper and not to the pool thread, which has none.
        final Handler handler = new Handler(looper);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                resolveNow(url, callback, handler);
            }
        });
    }

    /**
     * Fetches and parses, then calls back inline, or through handler when it is not null.
     */
    private static void resolveNow(String url, final PlaylistResolveCallback callback, Handler handler) {
        Runnable result;
        try {
            final URL resolvedUrl;
            final Playlist playlist;
            HttpURLConnection connection = null;
            try {
                connection = HttpDownloader.open(new URL(url), "GET", "identity");
                // Any status other than 200, such as 404 or 304, is reported through
                // onResolveException with the code in the message.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("Playlist request answered " + connection.getResponseCode());
                }
                // Read after the response, so it is the URL after redirects, and that is the URL
                // the success callback receives.
                resolvedUrl = connection.getURL();
                playlist = PlaylistParser.parse(read(connection.getInputStream()));
            } catch (MalformedURLException e) {
                throw e;
            } catch (IOException e) {
                throw new IOException("Unable to connect to " + url + ": " + e, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            result = new Runnable() {
                @Override
                public void run() {
                    // A playlist with a master part is reported as master even if a media part is
                    // also set.
                    if (playlist.getMasterPlaylist() != null) {
                        callback.onMasterPlayListResolved(resolvedUrl.toString(), playlist.getMasterPlaylist());
                    } else {
                        callback.onMediaPlayListResolved(resolvedUrl.toString(), playlist.getMediaPlaylist());
                    }
                }
            };
        } catch (Exception e) {
            // A null message is replaced by e.toString(), so a bare NullPointerException arrives
            // with the message "java.lang.NullPointerException", keeping the callback's promise of
            // a non-null message.
            final Exception exception = e.getMessage() != null ? e : new Exception(e.toString(), e);
            result = new Runnable() {
                @Override
                public void run() {
                    // Failures report the URL as passed in, because no redirect target is known.
                    callback.onResolveException(url, exception);
                }
            };
        }
        if (handler != null) {
            handler.post(result);
        } else {
            result.run();
        }
    }

    /**
     * Reads the whole response body as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // A read may fill less than the buffer, so only count bytes are copied each time.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even if reading or decoding throws.
            in.close();
        }
    }
}
