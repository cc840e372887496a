/*
 * Checks the HLS playlist code end to end: PlaylistParser on in-memory master and media text,
 * PlaylistWriter by writing a parsed media playlist and parsing the output again, and
 * PlaylistResolver against a local HttpServer. Each test gets a fresh server on a free loopback
 * port, started before the test and stopped after it. Resolver results reach a Recorder callback,
 * which notes the kind of result, its URL, the payload and the thread it ran on. Tests can
 * therefore check both the outcome and the thread the callback was delivered on.
 */
package megabyte.fvd.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import megabyte.fvd.playlist.model.MasterPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylist;
import megabyte.fvd.playlist.model.PlaylistBuilder;
import megabyte.fvd.playlist.model.PlaylistTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Two variants: the first has a RESOLUTION and a relative URI, the second only a BANDWIDTH and
     * an absolute URI, so both naming cases and both kinds of URL are covered.
     */
    private static final String MASTER = "#EXTM3U\n#EXT-X-VERSION:3\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1280000,CODECS=\"avc1.4d401f,mp4a.40.2\",RESOLUTION=1280x720\n"
            + "hi/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=64000\nhttp://cdn.test/audio.m3u8\n";
    /**
     * Uses CRLF line ends and holds one blank line, a titled and an untitled EXTINF, a
     * discontinuity tag between segments and a root-relative second URI.
     */
    private static final String MEDIA = "#EXTM3U\r\n#EXT-X-VERSION:3\r\n#EXT-X-TARGETDURATION:10\r\n"
            + "#EXT-X-MEDIA-SEQUENCE:5\r\n\r\n#EXTINF:9.009,intro\r\nseg1.ts\r\n#EXT-X-DISCONTINUITY\r\n"
            + "#EXTINF:8.0,\r\n/abs/seg2.ts\r\n#EXT-X-ENDLIST\r\n";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base; the second 0
        // leaves the backlog to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only paths ending in master.m3u8 get MASTER; any other path, missing.m3u8 included,
            // gets MEDIA.
            byte[] body = (path.endsWith("master.m3u8") ? MASTER : MEDIA).getBytes("UTF-8");
            // A path containing missing gets status 404, though the body is still written after
            // it.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void parsesMasterVariantsAndNamesThem() {
        MasterPlaylist master = PlaylistParser.parse(MASTER).getMasterPlaylist();
        List<PlaylistEntry> entries = PlaylistParser.getEntries(master);
        assertEquals(2, entries.size());
        // The test expects a variant to be named by its RESOLUTION, and one without a resolution
        // by BANDWIDTH in kilobits: 64000 / 1000 gives "64 kbps".
        assertEquals("1280x720", entries.get(0).name);
        assertEquals("hi/index.m3u8", entries.get(0).url);
        assertEquals("64 kbps", entries.get(1).name);
        assertEquals("http://cdn.test/audio.m3u8", entries.get(1).url);
    }

    @Test
    public void parsesMediaTracksAndFlagsByteRange() {
        MediaPlaylist media = PlaylistParser.parse(MEDIA).getMediaPlaylist();
        assertEquals(10, media.getTargetDuration());
        // TARGETDURATION is read into getTargetDuration and the EXTM3U header is not kept, so only
        // VERSION, MEDIA-SEQUENCE and ENDLIST remain as properties, in file order; the blank CRLF
        // line adds nothing.
        assertEquals(Arrays.asList("#EXT-X-VERSION:3", "#EXT-X-MEDIA-SEQUENCE:5", "#EXT-X-ENDLIST"),
                media.getPlaylistProperties());
        PlaylistTrack first = (PlaylistTrack) media.getTracks().get(0);
        PlaylistTrack second = (PlaylistTrack) media.getTracks().get(1);
        assertEquals("seg1.ts", first.getUri());
        // The track info is the EXTINF text after the colon, with duration and title kept
        // together.
        assertEquals("9.009,intro", first.getTrackInfo());
        // The discontinuity tag sits after seg1.ts and before the next EXTINF, and the test
        // expects it on the second track.
        assertEquals(Arrays.asList("#EXT-X-DISCONTINUITY"), second.getTrackAttributes());
        assertFalse(second.hasUnsupportedFeature());

        // Puts a BYTERANGE tag ahead of the first URI (1000 bytes from offset 0 of all.ts); the
        // parser must still take all.ts as the URI and flag the track as unsupported.
        String ranged = MEDIA.replace("seg1.ts", "#EXT-X-BYTERANGE:1000@0\r\nall.ts");
        PlaylistTrack rangedTrack = (PlaylistTrack) PlaylistParser.parse(ranged).getMediaPlaylist().getTracks().get(0);
        assertEquals("all.ts", rangedTrack.getUri());
        assertTrue(rangedTrack.hasUnsupportedFeature());
    }

    @Test
    public void writtenMediaPlaylistReadsBackTheSame() throws Exception {
        MediaPlaylist media = PlaylistParser.parse(MEDIA).getMediaPlaylist();
        // A one-element array lets the anonymous subclass record the close, since locals it
        // captures must be effectively final.
        final boolean[] closed = new boolean[1];
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        new PlaylistWriter(out, PlaylistFormat.EXT_M3U, PlaylistEncoding.UTF_8)
                .write(new PlaylistBuilder().setMediaPlaylist(media).build());
        // The writer must close the stream it was handed.
        assertTrue(closed[0]);
        // Overriding close leaves the buffer intact, so the written bytes are still readable here.
        String written = out.toString("UTF-8");
        assertTrue(written.trim().endsWith("#EXT-X-ENDLIST"));

        // Round trip: parsing the written text must give the same target duration and properties,
        // and for each of the two tracks the same URI, info and attributes.
        MediaPlaylist back = PlaylistParser.parse(written).getMediaPlaylist();
        assertEquals(media.getTargetDuration(), back.getTargetDuration());
        assertEquals(media.getPlaylistProperties(), back.getPlaylistProperties());
        assertEquals(2, back.getTracks().size());
        for (int i = 0; i < 2; i++) {
            PlaylistTrack a = (PlaylistTrack) media.getTracks().get(i);
            PlaylistTrack b = (PlaylistTrack) back.getTracks().get(i);
            assertEquals(a.getUri(), b.getUri());
            assertEquals(a.getTrackInfo(), b.getTrackInfo());
            assertEquals(a.getTrackAttributes(), b.getTrackAttributes());
        }
    }

    @Test
    public void resolvesMediaUrlOnCallersLooper() throws Exception {
        Recorder recorder = new Recorder();
        // The test thread is Robolectric's main Looper thread, and resolve is expected to return
        // before calling back, so kind is still null right after the call.
        new PlaylistResolver().resolve(base + "media.m3u8", recorder);
        assertNull(recorder.kind);
        // Polls for up to 10 seconds, idling the main Looper each time so that a callback posted
        // to it runs once the fetch is done.
        long deadline = System.currentTimeMillis() + 10000;
        while (recorder.kind == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("media", recorder.kind);
        assertEquals(base + "media.m3u8", recorder.url);
        assertEquals(2, ((MediaPlaylist) recorder.result).getTracks().size());
        // The callback must run on the main Looper thread, the same thread resolve was called
        // from.
        assertEquals(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void resolvesMasterUrlInlineWithoutLooper() throws Exception {
        Recorder recorder = resolveOnPlainThread(base + "master.m3u8");
        assertEquals("master", recorder.kind);
        assertEquals(2, ((MasterPlaylist) recorder.result).getVariants().size());
    }

    @Test
    public void reportsUnreachableAndBadStatus() throws Exception {
        // Binds a free loopback port and closes it at once, so a connection to that port is
        // expected to be refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        Recorder unreachable = resolveOnPlainThread("http://127.0.0.1:" + closedPort + "/x.m3u8");
        assertEquals("exception", unreachable.kind);
        assertTrue(((Exception) unreachable.result).getMessage().startsWith("Unable to connect"));

        Recorder missing = resolveOnPlainThread(base + "missing.m3u8");
        assertEquals("exception", missing.kind);
        // A reachable server that answers 404 must still report an exception, but not the
        // connection-failure one.
        assertFalse(((Exception) missing.result).getMessage().startsWith("Unable to connect"));
    }

    /** Resolves on a thread without a Looper and checks the callback ran there before resolve returned. */
    private static Recorder resolveOnPlainThread(final String url) throws Exception {
        final Recorder recorder = new Recorder();
        // Holds kind as read right after resolve returns; a callback that came later would leave
        // this null.
        final String[] kindOnReturn = new String[1];
        Thread thread = new Thread(() -> {
            PlaylistResolver.resolve(url, recorder);
            kindOnReturn[0] = recorder.kind;
        });
        thread.start();
        // Waits at most 15 seconds; a thread still running by then leaves kindOnReturn null and
        // fails the assertion below.
        thread.join(15000);
        assertTrue(kindOnReturn[0] != null);
        assertEquals(thread, recorder.thread);
        return recorder;
    }

    /**
     * Callback that keeps the last result; record may run on another thread while the test reads
     * these fields.
     */
    private static final class Recorder implements PlaylistResolveCallback {
        volatile String kind;
        String url;
        Object result;
        Thread thread;

        private void record(String kind, String url, Object result) {
            this.url = url;
            this.result = result;
            this.thread = Thread.currentThread();
            // kind is volatile and written last, so a thread that sees it non-null also sees url,
            // result and thread as set before it.
            this.kind = kind;
        }

        @Override
        public void onMasterPlayListResolved(String url, MasterPlaylist masterPlaylist) {
            record("master", url, masterPlaylist);
        }

        @Override
        public void onMediaPlayListResolved(String url, MediaPlaylist mediaPlaylist) {
            record("media", url, mediaPlaylist);
        }

        @Override
        public void onResolveException(String url, Exception exception) {
            record("exception", url, exception);
        }
    }
}
