/*
 * Client-side entry to DownloadService: each public method becomes one Intent sent with
 * startService, and its action is a DownloadMessageType name. Requests about an existing download
 * carry only its id under EXTRA_ID. A new download carries EXTRA_URL and EXTRA_PATH instead. Every
 * call returns at once, and the results come only through the service's broadcasts, which carry
 * EXTRA_ID and EXTRA_RESULT. The key constants are package-visible so DownloadService reads the
 * same names.
 */
package megabyte.fvd.downloadmanager;

import android.content.Intent;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.helpers.DownloadItemFactory;
import megabyte.fvd.helpers.FileNames;

/**
 * The app's way to DownloadService: each call sends the service an Intent whose action is a
 * DownloadMessageType name, with the download's id, or the URL and path of a new download.
 */
public class DownloadStarter
{

    static final String EXTRA_ID = "downloadId";
    static final String EXTRA_URL = "url";
    static final String EXTRA_PATH = "path";
    /**
     * Appears only in the service's answers and holds a DownloadResult name.
     */
    static final String EXTRA_RESULT = "result";

    /**
     * Downloads the URL into the download folder under the name the URL gives.
     */
    public void startDownload(String url)
    {
        // The file name comes from running the whole URL through FileNames.sanitizeFileName.
        startNamedDownload(FileNames.sanitizeFileName(url), url);
    }

    /**
     * Downloads the URL into the download folder under the given name.
     */
    public void startNamedDownload(String name, String url)
    {
        start(DownloadItemFactory.createNamed(name, url));
    }

    /**
     * Starts a new download made by DownloadItemFactory; the service answers START_DOWNLOAD_RESP.
     */
    public void start(Download item)
    {
        // Only the URL and path are sent, and the item's other fields are dropped. The service
        // makes a new row with a free variant of that path.
        send(newIntent(DownloadMessageType.START_DOWNLOAD_REQ)
            .putExtra(EXTRA_URL, item.getUrl())
            .putExtra(EXTRA_PATH, item.getFilePath()));
    }

    /**
     * Answered PAUSE_NOT_SUPPORTED when the download could not be resumed afterwards.
     */
    public void pause(Download download)
    {
        send(DownloadMessageType.PAUSE_DOWNLOAD_REQ, download);
    }

    /**
     * Queues a paused or failed download again.
     */
    public void resume(Download download)
    {
        send(DownloadMessageType.RESUME_DOWNLOAD_REQ, download);
    }

    /**
     * Starts the download again from nothing.
     */
    public void restart(Download download)
    {
        send(DownloadMessageType.RESTART_DOWNLOAD_REQ, download);
    }

    /**
     * Stops the download and removes it.
     */
    public void cancel(Download download)
    {
        send(DownloadMessageType.REMOVE_DOWNLOAD_REQ, download);
    }

    /**
     * Re-checks every download against the new battery threshold.
     */
    public void onLowBatteryThresholdChanged()
    {
        send(DownloadMessageType.BATTERY_NEW_SETTINGS_IND);
    }

    /**
     * Re-checks every download against the new network policy.
     */
    public void onNetworkInterfaceChanged()
    {
        send(DownloadMessageType.CONNECTIVITY_NEW_SETTINGS_IND);
    }

    /**
     * Shows or removes the progress notification as the new settings say.
     */
    public void onNotificationSettingsChanged()
    {
        send(DownloadMessageType.NOTIFICATIONS_NEW_SETTINGS_IND);
    }

    /**
     * Picks up the downloads that were queued or running before the app ended.
     */
    public void onApplicationStart()
    {
        send(DownloadMessageType.ON_APPLICATION_START);
    }

    /**
     * Re-checks every download when the app comes back from the background.
     */
    public void onApplicationEnterForeground()
    {
        send(DownloadMessageType.ON_APPLICATION_ENTER_FOREGROUND);
    }

    /**
     * Package-visible so the broadcast receivers can send indications that concern no single
     * download.
     */
    final void send(DownloadMessageType type)
    {
        send(newIntent(type));
    }

    private void send(DownloadMessageType type, Download download)
    {
        send(newIntent(type).putExtra(EXTRA_ID, download.getId()));
    }

    private static Intent newIntent(DownloadMessageType type)
    {
        // The Intent names DownloadService explicitly, so only that service receives it.
        return new Intent(DownloadManagerApplication.getAppContext(), DownloadService.class).setAction(type.name());
    }

    private static void send(Intent intent)
    {
        // startService starts the service when it is not running, so every message reaches
        // onStartCommand.
        DownloadManagerApplication.getAppContext().startService(intent);
    }
}
