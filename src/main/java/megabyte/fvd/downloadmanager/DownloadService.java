/*
 * Owns all download work. onStartCommand dispatches each request through handle, then runs a
 * scheduler check and a progress refresh. Every Handler message except the periodic
 * REFRESH_PROGRESS is followed by the same pair. Two maps hold the shared state: downloads maps
 * ids to running HttpDownloads, and stopping maps ids that StopThread is stopping to a deferred
 * request. stop moves an id from downloads to stopping, and DOWNLOAD_STOPPED removes it and
 * applies the deferred request. startDownload refuses an id found in either map.
 */
package megabyte.fvd.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadDao;
import megabyte.fvd.downloadmanager.engine.HttpDownload;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.file.FileDeleter;
import megabyte.fvd.helpers.BatteryUtils;
import megabyte.fvd.helpers.NetworkUtils;
import megabyte.fvd.helpers.TextSanitizer;

/**
 * Runs the downloads. Requests arrive as Intents whose action is a DownloadMessageType name;
 * answers go out as broadcasts of the same kind, with the download id and a DownloadResult name.
 * All work happens on the main thread: the downloads' observer calls and StopThread's reports are
 * posted to it.
 */
public class DownloadService extends Service implements Observer, Handler.Callback
{

    /**
     * Handler codes: DOWNLOAD_STOPPED comes from StopTracker, DOWNLOAD_CHANGED from update on a
     * download thread, and REFRESH_PROGRESS from showProgress's own one-second timer.
     */
    static final int DOWNLOAD_STOPPED = 1;
    private static final int DOWNLOAD_CHANGED = 2;
    private static final int REFRESH_PROGRESS = 3;
    /**
     * Passed to every HttpDownload as its chunk count.
     */
    private static final int MAX_CHUNKS = 4;
    private static final long PROGRESS_INTERVAL = 1000L;

    final StopTracker stopTracker = new StopTracker(this);
    Handler handler;
    /** Running HttpDownloads by id */
    private final Map downloads = new HashMap();
    /** Ids of the downloads StopThread is stopping, each with the request to apply once stopped, or null */
    private final Map stopping = new HashMap();
    private DownloadDao dao;
    private DownloadScheduler scheduler;
    private DownloadNotifier notifier;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Bound to the main looper, so handleMessage and everything it calls run on the same
        // thread as onStartCommand, and both maps are read and changed on that one thread.
        handler = new Handler(Looper.getMainLooper(), this);
        dao = DaoRegistry.getDownloadDao();
        scheduler = new DownloadScheduler(this);
        notifier = new DownloadNotifier(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Handles the request, then starts or holds back every download as the conditions say and
     * refreshes the progress notification. A restart by the system brings no Intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getAction() != null)
        {
            handle(DownloadMessages.parseType(intent.getAction()), intent);
        }
        scheduler.check();
        showProgress();
        // START_STICKY lets the system restart the service after it is killed, which is why the
        // Intent above may be null.
        return START_STICKY;
    }

    private void handle(DownloadMessageType type, Intent intent)
    {
        // Is -1 when the extra is absent, as for the indications and START_DOWNLOAD_REQ.
        long downloadId = intent.getLongExtra(DownloadStarter.EXTRA_ID, -1L);
        switch (type)
        {
        case START_DOWNLOAD_REQ:
            // getFreePath runs before insert, so the new row's path clashes with no stored
            // download and no existing file.
            Download download = new Download(getFreePath(intent.getStringExtra(DownloadStarter.EXTRA_PATH)),
                intent.getStringExtra(DownloadStarter.EXTRA_URL));
            // insert assigns the id that the answer reads right after.
            dao.insert(download);
            answer(DownloadMessageType.START_DOWNLOAD_RESP, download.getId(), DownloadResult.OK);
            break;
        case PAUSE_DOWNLOAD_REQ:
        case RESUME_DOWNLOAD_REQ:
        case RESTART_DOWNLOAD_REQ:
        case REMOVE_DOWNLOAD_REQ:
            onDownloadRequest(type, downloadId);
            break;
        case CONNECTIVITY_CHANGE_IND:
        case CONNECTIVITY_NEW_SETTINGS_IND:
            if (NetworkUtils.canDownloadOnPolicy())
            {
                // Goes through the RESTORE branch, so only downloads held back for the network
                // (reason 2004) are queued again.
                handle(DownloadMessageType.RESTORE_CONNECTION_LOST_DOWNLOADS_IND, intent);
            }
            break;
        case RESTORE_CONNECTION_LOST_DOWNLOADS_IND:
            restore(2004);
            break;
        case BATTERY_CHARGER_STATE_CHANGE_IND:
        case BATTERY_NEW_SETTINGS_IND:
            if (!BatteryUtils.shouldPauseForBattery())
            {
                // Battery-held downloads (reason 2005) are queued again only once the battery no
                // longer calls for a pause.
                restore(2005);
            }
            break;
        case ON_APPLICATION_START:
        case ON_APPLICATION_ENTER_FOREGROUND:
            // Network, battery and storage may be back; the check after this picks up what was
            // queued or running and holds back again what still cannot run
            restore(2004);
            restore(2005);
            restore(2006);
            break;
        case NOTIFICATIONS_NEW_SETTINGS_IND:
            // Applied by the progress refresh that follows every message
            break;
        default:
            // Answers and indications that the service sends; it receives none of them
            break;
        }
    }

    /**
     * Pause, resume, restart or removal of one download. A download that StopThread is stopping
     * gets the request once it has stopped; a running one is stopped first, except for a resume.
     * A pause that the download cannot resume from is answered PAUSE_NOT_SUPPORTED.
     */
    private void onDownloadRequest(DownloadMessageType request, long downloadId)
    {
        Long id = Long.valueOf(downloadId);
        // A pause is refused up front for a download that could not resume afterwards, and that
        // download is not stopped.
        if (request == DownloadMessageType.PAUSE_DOWNLOAD_REQ && !dao.canBePausedAndResumed(downloadId))
        {
            answer(DownloadMessageType.PAUSE_DOWNLOAD_RESP, downloadId, DownloadResult.PAUSE_NOT_SUPPORTED);
        } else if (stopping.containsKey(id)
            || request != DownloadMessageType.RESUME_DOWNLOAD_REQ && stop(downloadId, 4, 0))
        {
            // Either a stop is already under way, or stop just began one with status 4 and reason
            // 0. The request waits in stopping until DOWNLOAD_STOPPED applies it, and a later
            // request for the same id replaces it. A resume never stops the download.
            stopping.put(id, request);
        } else
        {
            // The download does not run here, or the request is a resume, so the change is made at
            // once.
            apply(request, downloadId);
        }
    }

    /**
     * Applies a request to a download that is not running, then answers it: NOK for an unknown id.
     */
    private void apply(DownloadMessageType request, long downloadId)
    {
        // An unknown id is still answered, with NOK, so every request gets a reply.
        DownloadResult result = dao.contains(downloadId) ? DownloadResult.OK : DownloadResult.NOK;
        if (result == DownloadResult.OK)
        {
            Download download = dao.load(downloadId);
            switch (request)
            {
            case PAUSE_DOWNLOAD_REQ:
                dao.updateStatus(downloadId, 4);
                break;
            case RESUME_DOWNLOAD_REQ:
                dao.updateStatus(downloadId, 1);
                break;
            case RESTART_DOWNLOAD_REQ:
                // Again from nothing: the next check makes a fresh HttpDownload
                new FileDeleter(new File(download.getFilePath())).delete();
                DaoRegistry.getDownloadPartDao().deleteAll(downloadId);
                DaoRegistry.getDownloadFileDao().deleteAll(downloadId);
                // Bytes and size go back to 0, so the progress restarts and the size counts as
                // unknown until the new run learns it.
                dao.updateBytesDownloaded(downloadId, 0L);
                dao.updateSize(downloadId, 0L);
                dao.updateStatus(downloadId, 1);
                break;
            default:
                // A finished file is kept; a partial one goes with its download
                if (download.getStatus() != 8)
                {
                    new FileDeleter(new File(download.getFilePath())).delete();
                }
                dao.delete(downloadId);
                break;
            }
        }
        // Derives the answer type from the request name: for example, PAUSE_DOWNLOAD_REQ becomes
        // PAUSE_DOWNLOAD_RESP.
        answer(DownloadMessages.parseType(request.name().replace("_REQ", "_RESP")), downloadId, result);
    }

    /**
     * Queues again the downloads held back with this error reason.
     */
    private void restore(int errorReason)
    {
        // Only failed rows (status 16) are scanned. Status 1 makes them candidates for the check
        // that follows every message.
        for (Iterator iterator = dao.loadAll(16).iterator(); iterator.hasNext();)
        {
            Download download = (Download) iterator.next();
            if (download.getErrorReason() == errorReason)
            {
                dao.updateStatus(download.getId(), 1);
            }
        }
    }

    /**
     * The path, or the first numbered variant of it that no download and no file uses. Example:
     * /d/a.mp4 gives /d/a-1.mp4 when /d/a.mp4 is taken.
     */
    private String getFreePath(String path)
    {
        String base = TextSanitizer.getNameWithoutExtension(path);
        String extension = TextSanitizer.hasExtension(path) ? "." + TextSanitizer.getExtension(path) : "";
        String freePath = path;
        // Tries the path itself first, then suffixes -1, -2 and so on, testing each candidate in
        // the database and on disk. Example: with a.mp4 and a-1.mp4 taken, the result ends in
        // a-2.mp4.
        for (int i = 1; dao.contains(freePath) || TextSanitizer.exists(freePath); i++)
        {
            freePath = base + "-" + i + extension;
        }
        return freePath;
    }

    private void answer(DownloadMessageType type, long downloadId, DownloadResult result)
    {
        // The answer's action is the type name, with the id and the DownloadResult name as extras
        // under DownloadStarter's keys.
        sendBroadcast(new Intent(type.name())
            .putExtra(DownloadStarter.EXTRA_ID, downloadId)
            .putExtra(DownloadStarter.EXTRA_RESULT, result.name()));
    }

    /**
     * The downloads that DownloadUpdater checks: those queued or running.
     */
    final List getActiveDownloads()
    {
        // Queued rows come first, then running ones.
        List active = dao.loadAll(1);
        active.addAll(dao.loadAll(2));
        return active;
    }

    /**
     * True while the download runs here or StopThread is stopping it.
     */
    final boolean isActive(long downloadId)
    {
        Long id = Long.valueOf(downloadId);
        return downloads.containsKey(id) || stopping.containsKey(id);
    }

    /**
     * Starts a fresh HttpDownload for the download; its thread can start only once.
     */
    final void run(Download download)
    {
        // A new HttpDownload is made on every run, and this service is passed to it as the last
        // argument.
        HttpDownload httpDownload = new HttpDownload(download.getId(), download.getUrl(), download.getFilePath(), MAX_CHUNKS, this);
        downloads.put(Long.valueOf(download.getId()), httpDownload);
        httpDownload.start();
    }

    /**
     * Stops a running download through StopThread with this status and error reason. Returns false
     * when it does not run here.
     */
    final boolean stop(long downloadId, int status, int errorReason)
    {
        // After this removal, onDownloadEnded ignores the ending that the stop causes, because the
        // map no longer holds that HttpDownload. isActive stays true through stopping.
        HttpDownload httpDownload = (HttpDownload) downloads.remove(Long.valueOf(downloadId));
        if (httpDownload == null)
        {
            return false;
        }
        // null means no request waits yet; onDownloadRequest may replace it with one.
        stopping.put(Long.valueOf(downloadId), null);
        // The stop runs on its own thread, so the main thread does not wait for the worker. The
        // result comes back through stopTracker.
        new StopThread(this, httpDownload, status, errorReason).start();
        return true;
    }

    /**
     * Called on a download's thread whenever one of its runs ends.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        // Posting the HttpDownload moves its handling onto the main thread, where the maps are
        // kept.
        handler.obtainMessage(DOWNLOAD_CHANGED, observable).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message)
    {
        if (message.what == DOWNLOAD_STOPPED)
        {
            // remove returns null both when no request waits and when the id is unknown, and in
            // either case nothing is applied. The id leaves the map, so startDownload can run it
            // again.
            DownloadMessageType request = (DownloadMessageType) stopping.remove(message.obj);
            if (request != null)
            {
                apply(request, ((Long) message.obj).longValue());
            }
        } else if (message.what == DOWNLOAD_CHANGED)
        {
            onDownloadEnded((HttpDownload) message.obj);
        }
        // The periodic refresh only redraws. Every other message may change what can run, so the
        // scheduler checks again.
        if (message.what != REFRESH_PROGRESS)
        {
            scheduler.check();
        }
        showProgress();
        return true;
    }

    /**
     * A download that ended by itself, not through a stop here, is reported with
     * DOWNLOAD_FINISHED_IND and, unless it waits for a connection, with the finish notification.
     */
    private void onDownloadEnded(HttpDownload httpDownload)
    {
        Long id = Long.valueOf(httpDownload.getId());
        // An HttpDownload that stop already removed from the map is ignored here.
        if (downloads.get(id) != httpDownload)
        {
            return;
        }
        downloads.remove(id);
        Download download = dao.load(id.longValue());
        // Only finished (8) or failed (16) rows are reported. Any other status is left to the
        // scheduler check that follows.
        if (download.getStatus() == 8 || download.isFailed())
        {
            answer(DownloadMessageType.DOWNLOAD_FINISHED_IND, download.getId(),
                download.getStatus() == 8 ? DownloadResult.OK : DownloadResult.NOK);
            // A download that failed for the network (reason 2004) is still answered but gets no
            // notification, since restore(2004) queues it again later.
            if (!download.isWaitingForConnection())
            {
                notifier.showFinished(download);
            }
        }
    }

    /**
     * Shows the running downloads' progress, again every second while any runs.
     */
    private void showProgress()
    {
        // Each running id is loaded again from the DAO, so the notification shows what the table
        // holds.
        List running = new ArrayList(downloads.size());
        for (Iterator iterator = downloads.keySet().iterator(); iterator.hasNext();)
        {
            running.add(dao.load(((Long) iterator.next()).longValue()));
        }
        notifier.showProgress(running);
        // Removing any pending refresh first keeps at most one queued, however often this runs;
        // with nothing running, the timer stops.
        handler.removeMessages(REFRESH_PROGRESS);
        if (!running.isEmpty())
        {
            handler.sendEmptyMessageDelayed(REFRESH_PROGRESS, PROGRESS_INTERVAL);
        }
    }
}
