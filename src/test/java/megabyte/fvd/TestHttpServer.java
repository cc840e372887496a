/*
 * Serves fixed byte arrays from a loopback HTTP server so tests can point real downloads at known
 * content. The public fields are changed from the test thread to shape later answers: ignoreRange
 * forces whole 200 answers, delayMs slows sending, and dropAfter cuts one ranged answer short to
 * imitate a broken connection, while rangedBytes shows how much was asked for with ranges. Bodies
 * and types sit in concurrent maps because requests are handled on pool threads.
 */
package megabyte.fvd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP server on 127.0.0.1 for tests. It serves bodies by path (404 for others), answers
 * "Range: bytes=a-[b]" with 206 unless ignoreRange is set, and counts the bytes of ranged answers.
 */
public final class TestHttpServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /** Answer every request with the whole body and 200 */
    public volatile boolean ignoreRange;
    /** Milliseconds to pause after each 8 KB sent */
    public volatile int delayMs;
    /** When above 0, the next ranged answer ends after this many bytes, and later answers ignore Range */
    public volatile int dropAfter;
    /** Sum of the lengths of the ranges answered with 206 */
    public final AtomicLong rangedBytes = new AtomicLong();

    public TestHttpServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so one slowed answer does not hold up
        // the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves body at path, with a Content-Type when type is not null, and returns its URL */
    public String put(String path, byte[] body, String type) {
        bodies.put(path, body);
        if (type != null) {
            types.put(path, type);
        }
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = bodies.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = body.length - 1;
        int code = 200;
        int end = body.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // The pattern must match the whole header, so forms such as "bytes=-500" or several ranges
        // get the full 200 answer.
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches() && !ignoreRange) {
            from = Integer.parseInt(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                // An end past the body is clipped: for a 20000-byte body, "bytes=100-99999" gives
                // from 100 and to 19999.
                to = Math.min(to, Integer.parseInt(matcher.group(2)));
            }
            code = 206;
            end = to;
            // The cut answer still declares the full range length but writes only dropAfter bytes
            // before the stream closes; dropAfter 5000 with from 100 writes bytes 100 to 5099. The
            // field then resets and ignoreRange is set, so the retry gets the whole body with 200.
            if (dropAfter > 0) {
                end = from + dropAfter - 1;
                dropAfter = 0;
                ignoreRange = true;
            }
            // Adds the declared range length, not the number of bytes actually written.
            rangedBytes.addAndGet(to - from + 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        if (types.containsKey(path)) {
            exchange.getResponseHeaders().set("Content-Type", types.get(path));
        }
        exchange.sendResponseHeaders(code, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // Sends in 8192-byte chunks and sleeps delayMs after each, the last one included: from
            // 100 to 19999 writes 8192, 8192 and 3516 bytes.
            for (int pos = from; pos <= end; pos += 8192) {
                out.write(body, pos, Math.min(8192, end + 1 - pos));
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the connection
        }
    }
}
