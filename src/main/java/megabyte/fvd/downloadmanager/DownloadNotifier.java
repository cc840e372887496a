/*
 * Builds and posts the download notifications through the system NotificationManager.
 * DownloadService calls showProgress with the downloads that are running now, and showFinished
 * when a download ends by itself. The progress notification uses the fixed id 1. Every finish
 * notification uses id 2 with the download id as its tag, so each ended download keeps its own
 * entry. Settings are read on every call, so a changed setting takes effect at the next call.
 */
package megabyte.fvd.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jodie.downloadvideopro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import megabyte.fvd.config.Settings;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.helpers.DownloadStatusText;

/**
 * The download notifications: one ongoing notification with the joint progress while downloads
 * run, and one for each download that ends, tagged with its id. Each shows only when its setting
 * is on.
 */
final class DownloadNotifier
{

    private static final int PROGRESS_ID = 1;
    private static final int FINISH_ID = 2;
    private final Context context;
    private final NotificationManager manager;

    DownloadNotifier(Context context)
    {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the names and joint progress of the running downloads; the bar is indeterminate while
     * any size is unknown. With none running, or the setting off, the notification is removed.
     */
    final void showProgress(List running)
    {
        // This check comes before any Download is read, so an empty list or a disabled setting
        // only cancels the notification.
        if (running.isEmpty() || !Settings.isProgressNotificationEnabled())
        {
            manager.cancel(PROGRESS_ID);
            return;
        }
        long downloaded = 0L;
        long size = 0L;
        boolean sizeUnknown = false;
        List names = new ArrayList(running.size());
        for (Iterator iterator = running.iterator(); iterator.hasNext();)
        {
            Download download = (Download) iterator.next();
            downloaded += download.getBytesDownloaded();
            size += download.getFileSize();
            // A single unknown size makes the whole bar indeterminate, so the division below only
            // runs when every size, and so their sum, is above 0.
            sizeUnknown |= download.isSizeUnknown();
            names.add(download.getName());
        }
        // Worked example: 30 of 60 bytes plus 10 of 40 gives 40 * 100 / 100 = 40 percent, computed
        // on the long sums before the int cast.
        Notification notification = new NotificationCompat.Builder(context)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.downloadsRunningNotification, Integer.valueOf(running.size())))
            .setContentText(TextUtils.join(", ", names))
            .setProgress(100, sizeUnknown ? 0 : (int) (downloaded * 100L / size), sizeUnknown)
            .setOngoing(true)
            .build();
        manager.notify(PROGRESS_ID, notification);
    }

    /**
     * Shows the download's name and status text, vibrating when that setting is on too.
     */
    final void showFinished(Download download)
    {
        if (!Settings.isFinishNotificationEnabled())
        {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(download.getName())
            .setContentText(DownloadStatusText.getStatusText(download));
        if (Settings.isFinishVibrateEnabled())
        {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // The download id as tag keeps one finish notification per download, and a second finish
        // of the same id replaces the first.
        manager.notify(String.valueOf(download.getId()), FINISH_ID, builder.build());
    }
}
