/*
 * Runs HttpDownloader.openRange on an executor thread with the URL and byte offsets captured at
 * construction, where an end of -1 means read to the end of the file. The connection, or any
 * exception thrown, reaches the caller through the Future.
 */
package megabyte.fvd.helpers;

import java.net.URL;
import java.util.concurrent.Callable;

final class RangeConnectionTask implements Callable {
    private final long startOffset;
    private final URL url;
    private final long endOffset;

    RangeConnectionTask(URL url, long startOffset, long endOffset) {
        this.url = url;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Object call() throws Exception {
        return HttpDownloader.openRange(this.url, this.startOffset, this.endOffset);
    }
}
