/*
 * Exercises HttpDownload directly against a local TestHttpServer, without the service. create
 * inserts a download row so the engine has an id to write to, and run starts the download and
 * blocks until it finishes. Assertions read the engine's status, error code and byte count, the
 * file on disk, the stored row, and the server's rangedBytes counter. The cases cover
 * single-stream and ranged fetching, resume from stored parts, a server that ignores Range, media
 * playlists with their segments and local playlist, and the error code for each failure.
 */
package megabyte.fvd.downloadmanager.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import megabyte.fvd.TestHttpServer;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.helpers.PlaylistFiles;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestHttpServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestHttpServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the data the same on every run.
        new Random(size).nextBytes(data);
        return data;
    }

    /** Inserts the download as the service does and makes its HttpDownload */
    private static HttpDownload create(String url, String path, int maxChunks) {
        Download download = new Download(path, url);
        DaoRegistry.getDownloadDao().insert(download);
        // The listener does nothing; the tests read state from the HttpDownload and the stored row
        // instead.
        return new HttpDownload(download.getId(), url, path, maxChunks, (o, arg) -> { });
    }

    private static HttpDownload run(HttpDownload download) throws Exception {
        download.start();
        download.awaitFinish();
        return download;
    }

    /** Threads of thread pools waiting for work in LinkedBlockingQueue.take, as a fixed pool's do */
    private static Set<Thread> idlePoolWorkers() {
        Set<Thread> workers = new HashSet<>();
        // Matches every live thread by its stack, so pool workers are found without a reference to
        // their executor.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            if (stack.contains("LinkedBlockingQueue.take") && stack.contains("ThreadPoolExecutor.getTask")) {
                workers.add(thread.getKey());
            }
        }
        return workers;
    }

    private void assertDownloaded(HttpDownload download, byte[] data) throws Exception {
        // Status 8 is what every successful case here ends with, and the byte count must equal the
        // data length.
        assertEquals(8, download.getStatus());
        assertEquals(data.length, download.getDownloaded());
        assertArrayEquals(data, Files.readAllBytes(new File(download.getPath()).toPath()));
    }

    @Test
    public void fetchesSmallFileInOneStream() throws Exception {
        byte[] data = bytes(300000);
        String path = new File(folder.getRoot(), "small.bin").getPath();
        HttpDownload download = run(create(server.put("/small.bin", data, null), path, 4));
        assertDownloaded(download, data);
        // No ranged bytes were counted, so the whole 300,000 bytes came without Range requests.
        assertEquals(0, server.rangedBytes.get());
    }

    @Test
    public void fetchesLargeFileInRangedParts() throws Exception {
        // Four parts of 786,682 bytes and a stride of 3,146,728 leave one byte for a second round.
        byte[] data = bytes(3 * 1048576 + 1001);
        String path = new File(folder.getRoot(), "large.bin").getPath();
        HttpDownload download = run(create(server.put("/large.bin", data, null), path, 4));
        assertDownloaded(download, data);
        // The full length was recorded as the file size.
        assertEquals(data.length, DaoRegistry.getDownloadDao().load(download.getId()).getFileSize());
        // the 1-byte probe plus every byte once
        assertEquals(data.length + 1, server.rangedBytes.get());
    }

    @Test
    public void resumesStoppedDownloadFromStoredParts() throws Exception {
        byte[] data = bytes(3 * 1048576);
        String url = server.put("/resume.bin", data, null);
        String path = new File(folder.getRoot(), "resume.bin").getPath();
        // The 5 ms delay slows the transfer so the stop lands partway through.
        server.delayMs = 5;
        HttpDownload first = create(url, path, 3);
        first.start();
        // Waits for about a third of the bytes, or stops waiting early if the download already
        // finished.
        while (first.getDownloaded() < data.length / 3 && !first.isFinished()) {
            Thread.sleep(5);
        }
        // Stops with status 4 and reason 0; awaitFinish then blocks until the stop has settled.
        first.stop(4, 0);
        first.awaitFinish();
        assertEquals(4, first.getStatus());
        long stored = first.getDownloaded();
        assertTrue(stored < data.length);

        server.delayMs = 0;
        // Resets the counter so only the second run's ranged requests are measured.
        server.rangedBytes.set(0);
        // A new HttpDownload with the first one's id picks up the part rows the first run stored.
        HttpDownload second = run(new HttpDownload(first.getId(), url, path, 3, (o, arg) -> { }));
        // If the stop had left 1,000,000 bytes, the second run would count 3,145,728 − 1,000,000 +
        // 1 = 2,145,729 ranged bytes.
        assertDownloaded(second, data);
        // Only the missing bytes (and the 1-byte probe) were requested again.
        assertEquals(data.length - stored + 1, server.rangedBytes.get());
    }

    @Test
    public void streamsWholeBodyWhenServerIgnoresRange() throws Exception {
        byte[] data = bytes(2 * 1048576 + 7);
        // Every request gets the full body, and the file must still come out whole and correct.
        server.ignoreRange = true;
        String path = new File(folder.getRoot(), "norange.bin").getPath();
        assertDownloaded(run(create(server.put("/norange.bin", data, null), path, 4)), data);
    }

    @Test
    public void fetchesMediaPlaylistSegmentsAndWritesLocalPlaylist() throws Exception {
        byte[][] segments = {bytes(1000), bytes(2000), bytes(3000)};
        server.put("/hls/a.ts", segments[0], null);
        server.put("/hls/b.ts", segments[1], null);
        server.put("/seg/c.ts", segments[2], null);
        // Segment URIs are relative to the playlist; ../seg/c.ts resolves to /seg/c.ts, and the
        // discontinuity sits before the third segment.
        String url = server.put("/hls/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:9.0,\na.ts\n"
                + "#EXTINF:9.0,\nb.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:5.0,\n../seg/c.ts\n#EXT-X-ENDLIST\n")
                .getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        // For a playlist the path is a directory, and the segments and local playlist go inside
        // it.
        File dir = new File(folder.getRoot(), "video");
        // Threads that existed before the run, so pool workers left behind by the download can be
        // told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HttpDownload download = run(create(url, dir.getPath(), 2));

        assertEquals(8, download.getStatus());
        // Each segment file is named after its source file, with its 1-based position in front.
        String[] names = {"1.a.ts", "2.b.ts", "3.c.ts"};
        String playlist = new String(Files.readAllBytes(PlaylistFiles.getPlaylistFile(dir.getPath()).toPath()),
                StandardCharsets.UTF_8);
        int previous = -1;
        for (int i = 0; i < names.length; i++) {
            File segment = new File(dir, names[i]);
            assertArrayEquals(segments[i], Files.readAllBytes(segment.toPath()));
            // The local playlist lists the segments by absolute path, each after the one before
            // it.
            int at = playlist.indexOf(segment.getAbsolutePath());
            assertTrue(playlist, at > previous);
            previous = at;
        }
        assertTrue(playlist, playlist.contains("#EXT-X-DISCONTINUITY\n"));
        assertTrue(playlist, playlist.contains("#EXT-X-TARGETDURATION:10"));
        // the segments' pool ends with the download
        Set<Thread> left = idlePoolWorkers();
        // Polls for up to about 5 seconds, 50 rounds of 100 ms, until every idle pool worker was
        // already present before the run.
        for (int wait = 0; wait < 50 && !before.containsAll(left); wait++) {
            Thread.sleep(100);
            left = idlePoolWorkers();
        }
        left.removeAll(before);
        assertEquals(new HashSet<>(), left);
    }

    @Test
    public void segmentReconnectAnsweredWithWholeBodyFailsWith1008() throws Exception {
        byte[] segment = bytes(300000);
        server.put("/cut/a.ts", segment, null);
        String url = server.put("/cut/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:9.0,\na.ts\n#EXT-X-ENDLIST\n"
                .getBytes(StandardCharsets.UTF_8), null);
        // The server cuts the body after 150,000 of the 300,000 bytes, and the test expects error
        // 1008 once the reconnect is answered with the whole body.
        server.dropAfter = 150000;
        File dir = new File(folder.getRoot(), "cut");
        HttpDownload download = run(create(url, dir.getPath(), 2));
        assertEquals(16, download.getStatus());
        assertEquals(1008, download.getErrorCode());
    }

    @Test
    public void playlistFailureWithoutMessageGives2007() throws Exception {
        HttpDownload download = create(server.url("/none.m3u8"), new File(folder.getRoot(), "none").getPath(), 2);
        // Calls onResolveException directly with an IOException that has no message, so no request
        // reaches the server.
        new ResolveCallback(download, DaoRegistry.getDownloadDao().load(download.getId()))
                .onResolveException(download.getUrl(), new IOException());
        assertEquals(16, download.getStatus());
        assertEquals(2007, download.getErrorCode());
    }

    @Test
    public void failsPlaylistWithByteRangeWith2008() throws Exception {
        // A segment with EXT-X-BYTERANGE is expected to fail the download with 2008, and no local
        // playlist may be written.
        String url = server.put("/br/index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:9.0,\n"
                + "#EXT-X-BYTERANGE:1000@0\nall.ts\n").getBytes(StandardCharsets.UTF_8), null);
        File dir = new File(folder.getRoot(), "ranged");
        HttpDownload download = run(create(url, dir.getPath(), 2));
        assertEquals(16, download.getStatus());
        assertEquals(2008, download.getErrorCode());
        assertFalse(PlaylistFiles.getPlaylistFile(dir.getPath()).exists());
    }

    @Test
    public void missingRemoteFileGives2002() throws Exception {
        // Nothing is served at /gone.bin; the 2002 has to be stored as the row's error reason as
        // well.
        HttpDownload download = run(create(server.url("/gone.bin"), new File(folder.getRoot(), "gone.bin").getPath(), 4));
        assertEquals(16, download.getStatus());
        assertEquals(2002, download.getErrorCode());
        assertEquals(2002, DaoRegistry.getDownloadDao().load(download.getId()).getErrorReason());
    }

    @Test
    public void malformedUrlGives2009() throws Exception {
        // A URL without a scheme is expected to fail with 2009.
        HttpDownload download = run(create("no-scheme/file.bin", new File(folder.getRoot(), "bad.bin").getPath(), 4));
        assertEquals(16, download.getStatus());
        assertEquals(2009, download.getErrorCode());
    }

    @Test
    public void takesExtensionFromContentTypeAndKeepsExistingFile() throws Exception {
        byte[] data = bytes(5000);
        // clip.mp4 already exists and is empty; the download path has no extension, and the
        // response's video/mp4 type supplies .mp4.
        File taken = folder.newFile("clip.mp4");
        String path = new File(folder.getRoot(), "clip").getPath();
        HttpDownload download = run(create(server.put("/watch", data, "video/mp4"), path, 4));
        // Because clip.mp4 is taken, -1 is added before the extension, and the row stores the same
        // path.
        String expected = new File(folder.getRoot(), "clip-1.mp4").getAbsolutePath();
        assertEquals(expected, download.getPath());
        assertEquals(expected, DaoRegistry.getDownloadDao().load(download.getId()).getFilePath());
        assertDownloaded(download, data);
        // The existing file must still be empty, so nothing was written into it.
        assertEquals(0, taken.length());
    }
}
