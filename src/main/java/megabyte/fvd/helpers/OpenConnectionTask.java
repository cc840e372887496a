/*
 * Runs HttpDownloader.open on an executor thread with the URL, method and encoding captured at
 * construction. The connection, or any exception thrown, reaches the caller through the Future.
 */
package megabyte.fvd.helpers;

import java.net.URL;
import java.util.concurrent.Callable;

final class OpenConnectionTask implements Callable {
    private final URL url;
    private final String method;
    private final String acceptEncoding;

    OpenConnectionTask(URL url, String method, String acceptEncoding) {
        this.url = url;
        this.method = method;
        this.acceptEncoding = acceptEncoding;
    }

    @Override
    public final Object call() throws Exception {
        return HttpDownloader.open(this.url, this.method, this.acceptEncoding);
    }
}
