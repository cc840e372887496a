/*
 * Exposes the name of each DownloadMessageType constant as a public string field and parses such
 * names back into enum values. The static initializer fills every field once, when the class is
 * initialized, by calling name() on the matching constant. Each string therefore equals its
 * constant's name, so parseType(startDownloadRequest) gives back START_DOWNLOAD_REQ.
 */
package megabyte.fvd.downloadmanager;

public class DownloadMessages
{

    private static final String TAG = DownloadMessages.class.getSimpleName();
    /**
     * The fields are blank finals, so the static block below must assign each one exactly once.
     */
    public static final String startDownloadRequest;
    public static final String startDownloadResponse;
    public static final String restartDownloadRequest;
    public static final String restartDownloadResponse;
    public static final String pauseDownloadRequest;
    public static final String pauseDownloadResponse;
    public static final String resumeDownloadRequest;
    public static final String resumeDownloadResponse;
    public static final String removeDownloadRequest;
    public static final String removeDownloadResponse;
    public static final String downloadFinishedInd;
    public static final String onApplicationStart;
    public static final String onApplicationEnterForeground;
    public static final String restoreConnectionLostDownloadsInd;
    public static final String connectivityChangeInd;
    public static final String connectivityNewSettingsInd;
    public static final String batteryChargerStateChangeInd;
    public static final String batteryNewSettingsInd;
    public static final String notificationsNewSettingsInd;

    /**
     * Enum.valueOf matches the exact, case-sensitive constant name; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static DownloadMessageType parseType(String name)
    {
        return DownloadMessageType.valueOf(name);
    }

    /**
     * Works like parseType for DownloadResult; the broad throws clause makes callers handle a
     * checked Exception, although valueOf throws only unchecked ones.
     */
    public static DownloadResult parseResult(String name)
        throws Exception
    {
        return DownloadResult.valueOf(name);
    }

    /**
     * Runs once, when the class is initialized, before any field or method of the class can be
     * used.
     */
    static 
    {
        startDownloadRequest = DownloadMessageType.START_DOWNLOAD_REQ.name();
        startDownloadResponse = DownloadMessageType.START_DOWNLOAD_RESP.name();
        restartDownloadRequest = DownloadMessageType.RESTART_DOWNLOAD_REQ.name();
        restartDownloadResponse = DownloadMessageType.RESTART_DOWNLOAD_RESP.name();
        pauseDownloadRequest = DownloadMessageType.PAUSE_DOWNLOAD_REQ.name();
        pauseDownloadResponse = DownloadMessageType.PAUSE_DOWNLOAD_RESP.name();
        resumeDownloadRequest = DownloadMessageType.RESUME_DOWNLOAD_REQ.name();
        resumeDownloadResponse = DownloadMessageType.RESUME_DOWNLOAD_RESP.name();
        removeDownloadRequest = DownloadMessageType.REMOVE_DOWNLOAD_REQ.name();
        removeDownloadResponse = DownloadMessageType.REMOVE_DOWNLOAD_RESP.name();
        downloadFinishedInd = DownloadMessageType.DOWNLOAD_FINISHED_IND.name();
        onApplicationStart = DownloadMessageType.ON_APPLICATION_START.name();
        onApplicationEnterForeground = DownloadMessageType.ON_APPLICATION_ENTER_FOREGROUND.name();
        restoreConnectionLostDownloadsInd = DownloadMessageType.RESTORE_CONNECTION_LOST_DOWNLOADS_IND.name();
        connectivityChangeInd = DownloadMessageType.CONNECTIVITY_CHANGE_IND.name();
        connectivityNewSettingsInd = DownloadMessageType.CONNECTIVITY_NEW_SETTINGS_IND.name();
        batteryChargerStateChangeInd = DownloadMessageType.BATTERY_CHARGER_STATE_CHANGE_IND.name();
        batteryNewSettingsInd = DownloadMessageType.BATTERY_NEW_SETTINGS_IND.name();
        notificationsNewSettingsInd = DownloadMessageType.NOTIFICATIONS_NEW_SETTINGS_IND.name();
    }

}
