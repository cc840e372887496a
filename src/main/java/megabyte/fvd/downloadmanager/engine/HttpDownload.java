/*
 * HTTP download engine whose run() executes on the worker thread. Playlist URLs are resolved into
 * segment files, or resumed from stored file rows, and go to one MultiPartDownloader after a local
 * playlist is written. Other URLs open a GET and pick a single SingleStreamDownloader or several
 * ChunkDownloader range parts, based on status code, length, free space and range support. Worker
 * objects live in chunks, are joined, and then their error flags set the final status through
 * refreshStatus or a fallback. Exceptions pass through handleError.
 */
package megabyte.fvd.downloadmanager.engine;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.downloadmanager.engine.core.BaseDownloader;
import megabyte.fvd.downloadmanager.engine.core.ChunkDownloader;
import megabyte.fvd.downloadmanager.engine.core.ConnectionWrapper;
import megabyte.fvd.downloadmanager.engine.core.MultiPartDownloader;
import megabyte.fvd.downloadmanager.engine.core.NoOpProgressListener;
import megabyte.fvd.downloadmanager.engine.core.ProgressListener;
import megabyte.fvd.downloadmanager.engine.core.SingleStreamDownloader;
import megabyte.fvd.downloadmanager.errors.DownloadException;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.downloadmanager.model.DownloadFile;
import megabyte.fvd.downloadmanager.model.DownloadPart;
import megabyte.fvd.helpers.HttpDownloader;
import megabyte.fvd.helpers.PlaylistFiles;
import megabyte.fvd.helpers.StoragePaths;
import megabyte.fvd.helpers.StorageUtils;
import megabyte.fvd.helpers.TextSanitizer;
import megabyte.fvd.helpers.UrlChecks;
import megabyte.fvd.helpers.UrlUtils;
import megabyte.fvd.playlist.PlaylistEncoding;
import megabyte.fvd.playlist.PlaylistFormat;
import megabyte.fvd.playlist.PlaylistWriter;
import megabyte.fvd.playlist.model.MediaPlaylist;
import megabyte.fvd.playlist.model.MediaPlaylistBuilder;
import megabyte.fvd.playlist.model.Playlist;
import megabyte.fvd.playlist.model.PlaylistBuilder;
import megabyte.fvd.playlist.model.PlaylistTrack;
import megabyte.fvd.playlist.model.PlaylistTrackBuilder;
import megabyte.fvd.playlist.PlaylistResolver;

public class HttpDownload extends AbstractDownload
{

    static final String TAG = HttpDownload.class.getSimpleName();
    /**
     * Shared listener given to range parts when the request has no fallback.
     */
    private static final NoOpProgressListener noopCallback = new NoOpProgressListener();
    /**
     * Worker objects of the current attempt, each used both as a Thread (interrupted, joined) and
     * as a BaseDownloader (status queries); resetChunks clears the list before each new set.
     */
    private List chunks;
    private int maxChunks;

    private HttpDownload(long id, String url, String path, int maxChunks)
    {
        super(id, url, path);
        chunks = new ArrayList(32);
        this.maxChunks = maxChunks;
    }

    public HttpDownload(long id, String url, String path, int maxChunks, Observer observer)
    {
        this(id, url, path, maxChunks);
        addObserver(observer);
    }

    /**
     * Uses the storage block size of the path's root only when it exceeds 8192: 16384 gives 16384,
     * while 4096 or null gives 8192.
     */
    private int getBufferSize()
    {
        Long blockSize = StorageUtils.getBlockSize(StoragePaths.getStorageRoot(getPath()));
        if (blockSize != null && blockSize.longValue() > 8192L)
        {
            return blockSize.intValue();
        } else
        {
            return 8192;
        }
    }

    /**
     * Per part, full earlier passes plus progress in the current one: chunkStart 33,554,432,
     * nextChunkOffset 16,777,216, chunkSize 4,194,304 and position 34,603,008 give 2 * 4,194,304 +
     * 1,048,576 = 9,437,184 bytes.
     */
    private static long countDownloadedBytes(List parts)
    {
        Iterator iterator = parts.iterator();
        long total = 0L;
        do
        {
            if (!iterator.hasNext())
            {
                return total;
            }
            DownloadPart part = (DownloadPart)iterator.next();
            total += (part.getChunkStart() / part.getNextChunkOffset()) * part.getChunkSize() + part.getPosition() - part.getChunkStart();
        } while (true);
    }

    /**
     * Requests the range 0 to 0 and treats only a 206 reply as range support; the connection is
     * disconnected in every case.
     */
    private boolean isRangeSupported()
        throws Exception
    {
        HttpURLConnection connection = null;
        try
        {
            connection = HttpDownloader.getConnection(HttpDownloader.submitRange(new URL(getUrl()), 0L, 0L));
            return connection.getResponseCode() == 206;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * setDownloaded also moves the speed base and persists the count; old worker threads are
     * dropped from the list without being joined.
     */
    private void resetChunks(long downloadedBytes)
    {
        setDownloaded(downloadedBytes);
        chunks.clear();
    }

    /**
     * All workers are interrupted first and then joined; an InterruptedException while joining
     * ends the wait for the remaining ones.
     */
    private void stopChunks()
    {
        try
        {
            for (Iterator iterator = chunks.iterator(); iterator.hasNext(); )
            {
                ((Thread)iterator.next()).interrupt();
            }
            joinChunks();
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * With workers present, a start is allowed only once the first has finished; without them,
     * only when stored parts exist or nothing was downloaded, e.g. no parts and 500 bytes gives
     * false.
     */
    public final synchronized boolean canStart()
    {
        boolean result = false;
        if (chunks.size() > 0)
        {
            result = ((BaseDownloader)chunks.get(0)).isFinished();
        } else if (DaoRegistry.getDownloadPartDao().hasParts(getId()) || getDownloaded() == 0L)
        {
            result = true;
        }
        return result;
    }

    /**
     * files is indexed like the tracks: file i belongs to track i. A null playlist resumes from
     * stored files and leaves the local playlist as it is.
     */
    final void startMediaPlaylist(Download download, List files, MediaPlaylist mediaPlaylist)
    {
        try
        {
            // Any unsupported track aborts with 2008 before a playlist file or directory is
            // written.
            if (mediaPlaylist != null)
            {
                for (Iterator iterator = mediaPlaylist.getTracks().iterator(); iterator.hasNext(); )
                {
                    if (((PlaylistTrack)iterator.next()).hasUnsupportedFeature())
                    {
                        throw new DownloadException(2008);
                    }
                }
            }

            if (mediaPlaylist != null)
            {
                // Write a local playlist that points at the downloaded segment files
                List tracks = mediaPlaylist.getTracks();
                List localTracks = new ArrayList(tracks.size());
                for (int i = 0; i < tracks.size(); i++)
                {
                    // Track i now points at the local path of files.get(i); a files list shorter
                    // than the tracks throws IndexOutOfBoundsException, which handleError maps to
                    // 1000.
                    localTracks.add(new PlaylistTrackBuilder().setUri(((DownloadFile)files.get(i)).getFilePath())
                        .setTrackInfo(((PlaylistTrack)tracks.get(i)).getTrackInfo())
                        .setTrackAttributes(((PlaylistTrack)tracks.get(i)).getTrackAttributes())
                        .build());
                }
                MediaPlaylist localPlaylist = new MediaPlaylistBuilder()
                    .setTargetDuration(mediaPlaylist.getTargetDuration())
                    .setPlaylistProperties(mediaPlaylist.getPlaylistProperties())
                    .setTracks(localTracks)
                    .build();
                Playlist playlist = new PlaylistBuilder().setMediaPlaylist(localPlaylist).build();
                File file = PlaylistFiles.getPlaylistFile(download.getFilePath());
                (new File(download.getFilePath())).mkdirs();
                file.createNewFile();
                // The stream opens with append false, so an existing playlist file is overwritten.
                new PlaylistWriter(new FileOutputStream(file, false), PlaylistFormat.EXT_M3U, PlaylistEncoding.UTF_8).write(playlist);
            }
            // The byte count restarts at 0 and earlier workers are dropped before the single
            // multipart worker is added.
            resetChunks(0L);
            chunks.add(new MultiPartDownloader(download, files, maxChunks, getBufferSize(), new TaskHandle(this)));
            joinChunks();
            // Runs only after the multipart worker has ended, so its error flag is final.
            refreshStatus();
        }
        catch (Exception exception)
        {
            handleError(exception);
        }
    }

    public final void run()
    {
        String extension = null;
        ConnectionWrapper request = null;
        // Work begins only from status 1; if a stop changed the status first, observers are just
        // notified.
        if (getStatus() != 1)
        {
            notifyChanged();
        } else if (UrlChecks.isPlaylistUrl(getUrl()))
        {
            DownloadFileDao fileDao = DaoRegistry.getDownloadFileDao();
            Download download = DaoRegistry.getDownloadDao().load(getId());
            setStatusWithDefaultError(2);
            if (fileDao.hasFiles(download.getId()))
            {
                startMediaPlaylist(download, fileDao.loadAll(download.getId()), null);
                notifyChanged();
            } else
            {
                PlaylistResolver.resolve(getUrl(), new ResolveCallback(this, download));
            }
        } else
        {
            try
            {
                // The GET is opened before the status becomes 2, so if it fails handleError runs
                // while the status is still 1.
                request = new ConnectionWrapper(HttpDownloader.getConnection(HttpDownloader.submitOpen(new URL(getUrl()), "GET", "")));
                Download download = DaoRegistry.getDownloadDao().load(getId());
                setStatusWithDefaultError(2);
                HttpURLConnection connection = request.getConnection();
                // Renaming happens only for a 200 reply when the path has no extension and nothing
                // exists at it yet.
                if (connection.getResponseCode() == 200 && !TextSanitizer.hasExtension(getPath()) && !TextSanitizer.exists(getPath()))
                {
                    // Give the file an extension derived from the response's content type
                    String contentType = connection.getContentType();
                    if (contentType != null)
                    {
                        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                    }
                    if (extension != null)
                    {
                        String fileName = getPath() + "." + extension;
                        // E.g. path /x/video with type video/mp4 becomes /x/video.mp4, made unique
                        // by createUniqueFile and persisted through setPath.
                        setPath(TextSanitizer.createUniqueFile(TextSanitizer.getNameWithoutExtension(fileName), TextSanitizer.getExtension(fileName)).getAbsolutePath());
                    }
                }

                // Responses without a length or of at most 1 MiB are fetched in a single stream
                // A 200 without Content-Length cannot be split into ranges.
                boolean noLength = connection.getResponseCode() == 200 && !HttpDownloader.hasContentLength(connection);
                if (!noLength)
                {
                    // A 200 with Content-Length 1,048,576 goes to a single stream; 1,048,577
                    // continues to the range checks.
                    boolean small = connection.getResponseCode() == 200 && HttpDownloader.hasContentLength(connection)
                        && HttpDownloader.getContentLength(connection) <= 0x100000L;
                    if (!small)
                    {
                        if (connection.getResponseCode() == 404)
                        {
                            throw new DownloadException((new StringBuilder("Remote file not found from URL: ")).append(getUrl()).toString(), 2002);
                        }
                        if (connection.getResponseCode() != 200)
                        {
                            throw new DownloadException((new StringBuilder("Bad status code received for URL: ")).append(getUrl()).append(", code: ").append(connection.getResponseCode()).toString(), 1002);
                        }
                        if (!HttpDownloader.hasContentLength(connection))
                        {
                            throw new DownloadException((new StringBuilder("Can't get ContentLenght from URL: ")).append(getUrl()).toString(), 1004);
                        }
                        long contentLength = HttpDownloader.getContentLength(connection);
                        BigInteger freeSpace = StorageUtils.getFreeSpace(StoragePaths.getStorageRoot(getPath()));
                        // Error 1007 is set before the throw; handleError's later 1000 is then
                        // ignored because setErrorStatus keeps the first code.
                        if (freeSpace == null)
                        {
                            setErrorStatus(1007);
                            throw new Exception("Storage device missing or not mounted");
                        }
                        // Only the missing bytes must fit: a 50 MB file with 20 MB already on disk
                        // needs 30 MB free.
                        if (freeSpace.compareTo(BigInteger.valueOf(contentLength - TextSanitizer.getFileSize(getPath()))) < 0)
                        {
                            setErrorStatus(1006);
                            throw new Exception((new StringBuilder("No enough space to store file, filesize: ")).append(contentLength).append(", space: ").append(freeSpace).toString());
                        }
                        setSize(contentLength);
                        if (isRangeSupported())
                        {
                            List parts = createChunks();
                            long alreadyDownloaded = countDownloadedBytes(parts);
                            // Recorded progress with no local file fails with 2001 instead of
                            // writing into a new file.
                            if (alreadyDownloaded > 0L && !TextSanitizer.exists(getPath()))
                            {
                                throw new DownloadException("Local file deleted for an already started download", 2001);
                            }
                            // A stored size that differs from the new Content-Length fails with
                            // 2003; a stored size of 0 or less skips the check.
                            if (download.getFileSize() > 0L && download.getFileSize() != getSize())
                            {
                                throw new DownloadException((new StringBuilder("Remote file changed, URL: ")).append(getUrl()).toString(), 2003);
                            }
                            if (alreadyDownloaded > 0L)
                            {
                                // When resuming, the open GET is closed; ChunkDownloader receives
                                // the URL, not this connection.
                                request.close();
                            }
                            int partCount = parts.size();
                            // The open request goes to SegmentCompletionTracker only when it
                            // offers a fallback.
                            ProgressListener listener = request.hasFallback() ? new SegmentCompletionTracker(request, partCount) : noopCallback;
                            startChunks(parts, alreadyDownloaded, listener);
                        } else
                        {
                            // Without range support the whole file streams over the already open
                            // request.
                            startSingleChunk(request);
                        }
                    } else
                    {
                        startSingleChunk(request);
                    }
                } else
                {
                    startSingleChunk(request);
                }
                // Blocks until every worker thread has ended.
                joinChunks();
                if (hasFinishedChunk())
                {
                    // The code is read before the fallback attempt, which replaces chunks, and is
                    // used only if no fallback runs.
                    int errorReason = findChunkErrorStatus();
                    if (!tryFallbackDownload(request))
                    {
                        setErrorStatus(errorReason);
                    }
                } else
                {
                    refreshStatus();
                }
            }
            catch (Exception exception)
            {
                handleError(exception);
            }
            finally
            {
                if (request != null)
                {
                    // Closed on every path out of the try, including after exceptions.
                    request.close();
                }
            }
            // Reached after success and after handled errors alike, so observers always hear the
            // outcome of this branch.
            notifyChanged();
        }
    }

    /**
     * Workers are stopped first. Then DownloadException gives its own code, MalformedURLException
     * 2009, SocketTimeoutException 2004 and anything else 1000, unless the status is 4.
     */
    private void handleError(Exception exception)
    {
        stopChunks();
        failIfNotPaused(exception instanceof DownloadException ? ((DownloadException)exception).getErrorCode()
            : exception instanceof MalformedURLException ? 2009
            : exception instanceof SocketTimeoutException ? 2004 : 1000);
    }

    /**
     * The first worker with an error fails the download with the first error code; otherwise it
     * completes only while the status is still 2 and the count equals the size or the size is
     * unknown, so a status changed by stop stays.
     */
    private void refreshStatus()
    {
        Iterator iterator = chunks.iterator();
        boolean failed;
        do
        {
            if (iterator.hasNext())
            {
                if (!((BaseDownloader)iterator.next()).hasError())
                {
                    continue;
                }
                failed = true;
            } else
            {
                failed = false;
            }
            break;
        } while (true);
        if (failed)
        {
            failIfNotPaused(findChunkErrorStatus());
        } else
        {
            if (getStatus() == 2 && (getDownloaded() == getSize() || isSizeUnknown()))
            {
                setStatusWithDefaultError(8);
                return;
            }
        }
    }

    /**
     * Track URIs resolve against the download URL, and each file is named by position: the third
     * track at .../seg.ts becomes 3.seg.ts inside the download's directory, stored with index 2.
     */
    static List getSegmentList(Download download, MediaPlaylist mediaPlaylist)
    {
        List tracks = mediaPlaylist.getTracks();
        List files = new ArrayList(tracks.size());
        for (int i = 0; i < tracks.size(); i++)
        {
            String url = UrlUtils.resolve(download.getUrl(), ((PlaylistTrack)tracks.get(i)).getUri());
            String name = String.format("%d.%s", i + 1, UrlUtils.getFileName(url));
            String path = (new File(download.getFilePath(), name)).getAbsolutePath();
            files.add(new DownloadFile(download.getId(), i, url, path));
        }

        return files;
    }

    /**
     * True as soon as any part thread reports isComplete (aborted before any progress).
     */
    private boolean hasFinishedChunk()
    {
        Iterator iterator = chunks.iterator();
        boolean found;
        do
        {
            if (iterator.hasNext())
            {
                if (!((BaseDownloader)iterator.next()).isComplete())
                {
                    continue;
                }
                found = true;
            } else
            {
                found = false;
            }
            break;
        } while (true);
        return found;
    }

    /**
     * The join sits in the loop's update clause, so each thread is joined right after it is taken;
     * an interrupt of the caller throws and leaves later threads unjoined.
     */
    private void joinChunks()
        throws InterruptedException
    {
        Thread thread;

        for (Iterator iterator = chunks.iterator(); iterator.hasNext(); thread.join())
        {
            thread = (Thread)iterator.next();
        }

    }

    /**
     * Reached only with a Content-Length above 1 MiB; stored parts are reused as they are,
     * otherwise new parts are built from the size and maxChunks.
     */
    private List createChunks()
    {
        List parts;
        List storedParts;

        parts = new ArrayList(maxChunks);
        storedParts = DaoRegistry.getDownloadPartDao().loadAll(getId());
        if (storedParts.size() == 0)
        {
            // Parts of at least 1 MiB cover at most the first 16 MiB and repeat with a stride of partSize * partCount
            long partCount = Math.min((getSize() + 0x100000L - 1L) / 0x100000L, maxChunks);
            long maxSpan = 0x1000000L;
            long partSize = Math.min(maxSpan, getSize()) / partCount;
            long stride = partSize * partCount;
            long index = 0L;
            long start = 0L;
            long end = partSize - 1L;

            for (; index < partCount; index++)
            {
                parts.add(new DownloadPart(getId(), index, start, start, partSize, stride));
                // end is the last byte of the current part, so the next part starts right after it
                // and the parts touch without overlap.
                long nextStart = end + 1L;
                end += partSize;
                start = nextStart;
            }

        } else
        {
            parts.addAll(storedParts);
        }

        return parts;
    }

    /**
     * Only a request with a fallback gets a second try: status back to 2, a single stream on the
     * same request, a wait, then refreshStatus. Any exception returns false, so the caller records
     * the saved error.
     */
    private boolean tryFallbackDownload(ConnectionWrapper request)
    {
        boolean result = false;
        try
        {
            if (request.hasFallback())
            {
                setStatusWithDefaultError(2);
                startSingleChunk(request);
                joinChunks();
                refreshStatus();
                result = true;
            }
        }
        catch (Exception exception)
        {
        }

        return result;
    }

    /**
     * Returns the error code of the first worker, in list order, that has one; 1000 when none
     * does.
     */
    private int findChunkErrorStatus()
    {
        Iterator iterator = chunks.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                return 1000;
            }
            BaseDownloader chunk = (BaseDownloader)iterator.next();
            if (chunk.hasError())
            {
                return chunk.getErrorCode();
            }
        } while (true);
    }

    private void startSingleChunk(ConnectionWrapper request)
        throws MalformedURLException
    {
        resetChunks(0L);
        // The size passed comes from setSize at the range check, or is the constructor's -1 in
        // branches that skip it.
        chunks.add(new SingleStreamDownloader(request, getPath(), getSize(), getBufferSize(), new TaskHandle(this)));
    }

    private void startChunks(List parts, long downloadedBytes, ProgressListener listener)
        throws MalformedURLException
    {
        resetChunks(downloadedBytes);

        TaskHandle handle = new TaskHandle(this);

        DownloadPart part;
        // Every part gets its own ChunkDownloader, all sharing one TaskHandle and one listener;
        // the count restarts from the bytes already done.
        for (Iterator iterator = parts.iterator(); iterator.hasNext(); chunks.add(new ChunkDownloader(getUrl(), getPath(), getSize(), getBufferSize(), handle, part, listener)))
        {
            part = (DownloadPart)iterator.next();
        }

    }

}
