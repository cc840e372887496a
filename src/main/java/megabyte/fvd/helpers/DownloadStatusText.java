/*
 * Turns a Download into the texts and colour shown for it: progress, speed, a state that may
 * include a failure reason, and a colour resource id. Every localized string is loaded once, when
 * the class initializes, from the application context, so they keep the values read at that
 * moment. Progress is counted in files when the file DAO holds records for the download, and in
 * bytes otherwise.
 */
package megabyte.fvd.helpers;

import com.jodie.downloadvideopro.R;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.db.DaoRegistry;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.downloadmanager.model.Download;
import megabyte.fvd.units.StorageUnit;

public final class DownloadStatusText {
    /**
     * These initializers run on first use of the class and need the application context to be
     * available by then.
     */
    private static final String failedStateText = getResourceString(R.string.downloadStateFailed);
    private static final String pausedStateText = getResourceString(R.string.downloadStatePaused);
    private static final String pendingStateText = getResourceString(R.string.downloadStatePending);
    private static final String runningStateText = getResourceString(R.string.downloadStateRunning);
    private static final String successfulStateText = getResourceString(R.string.downloadStateSuccessful);
    private static final String cannotResumeText = getResourceString(R.string.downloadErrorCannotResume);
    private static final String externalStorageNotFoundText = getResourceString(R.string.downloadErrorExternalStorageNotFound);
    private static final String fileAlreadyExistsText = getResourceString(R.string.downloadErrorFileAlreadyExists);
    private static final String otherFileErrorText = getResourceString(R.string.downloadErrorOtherFileError);
    private static final String httpDataErrorText = getResourceString(R.string.downloadErrorHttpDataError);
    private static final String insufficientSpaceText = getResourceString(R.string.downloadErrorInsufficientSpace);
    private static final String tooManyRedirectsText = getResourceString(R.string.downloadErrorToManyRedirects);
    private static final String unhandledHttpCodeText = getResourceString(R.string.downloadErrorUnhandledHttpCode);
    private static final String unknownErrorText = getResourceString(R.string.downloadErrorUnknown);
    private static final String timeoutErrorText = getResourceString(R.string.downloadErrorTimeout);
    private static final String localFileDeletedText = getResourceString(R.string.downloadErrorLocalFileDeleted);
    private static final String remoteFileRemovedText = getResourceString(R.string.downloadErrorRemoteFileRemoved);
    private static final String remoteFileChangedText = getResourceString(R.string.downloadErrorRemoteFileChanged);
    private static final String connectionLostText = getResourceString(R.string.downloadErrorConnectionLost);
    private static final String waitingForConnectionText = getResourceString(R.string.downloadWaitingForConnection);
    private static final String batteryLowText = getResourceString(R.string.downloadErrorBatteryLow);
    private static final String noStorageAccessText = getResourceString(R.string.downloadErrorNoStorageAccess);
    private static final String badM3U8FormatText = getResourceString(R.string.downloadErrorBadM3U8Format);
    private static final String m3u8WithRangeText = getResourceString(R.string.downloadErrorM3U8WithRange);
    private static final String malformedUrlText = getResourceString(R.string.downloadErrorMalformedUrl);
    private static final String remoteFileHasZeroSizeText = getResourceString(R.string.downloadErrorRemoteFileHasZeroSize);

    public static String getProgressText(Download download) {
        DownloadFileDao dao = DaoRegistry.getDownloadFileDao();
        // A download that has file records is shown as a file count, not as a byte count.
        if (dao.hasFiles(download.getId())) {
            // counts[0] is the number of downloaded files and counts[1] the total, as read below.
            long[] counts = dao.getDownloadedAndTotalFileCount(download.getId());
            long fileCount = counts[0];
            long totalCount = counts[1];
            // With 3 of 12 files done this gives 100*3/12 = 25, shown as "3/12 <files text>
            // (25%)". A total of 0 shows 0% instead of dividing by zero.
            return String.format("%d/%d %s (%d%%)", new Object[]{Long.valueOf(fileCount), Long.valueOf(totalCount), DownloadManagerApplication.getAppContext().getResources().getString(R.string.downloadFilesTxt), Integer.valueOf(totalCount > 0 ? (int) ((100 * fileCount) / totalCount) : 0)});
        } else if (download.isSizeUnknown()) {
            long downloadedBytes = download.getBytesDownloaded();
            return String.format("%s%s", SizeFormatter.formatSize(downloadedBytes), SizeFormatter.getUnit(downloadedBytes).getSymbol());
        } else {
            long downloadedBytes = download.getBytesDownloaded();
            long totalBytes = download.getFileSize();
            // Both amounts use the unit chosen for the total, so they read in the same unit even
            // when little has been downloaded.
            StorageUnit unit = SizeFormatter.getUnit(totalBytes);
            // The percentage uses long arithmetic: 150 of 1000 bytes gives 15000 / 1000 = 15. A
            // total that is not positive shows 0%.
            return String.format("%s (%d%%)", new Object[]{String.format("%s / %s%s", new Object[]{SizeFormatter.formatSizeInUnit(downloadedBytes, unit), SizeFormatter.formatSizeInUnit(totalBytes, unit), unit.getSymbol()}), Integer.valueOf(totalBytes > 0 ? (int) ((100 * downloadedBytes) / totalBytes) : 0)});
        }
    }

    public static String getSpeedText(Download download) {
        // Returns an empty string for a download that is not running or has no positive speed, so
        // callers can show nothing.
        if (!(download.isRunning() && download.getSpeed() > 0)) {
            return "";
        }
        long speed = download.getSpeed();
        // If integer division by a megabyte is at least 1, the speed shows in megabytes with one
        // decimal. Otherwise it shows as a whole number of kilobytes, truncated: a speed of half a
        // megabyte appears as its kilobyte count.
        return speed / StorageUnit.MEGA_BYTE.getBytes() > 0 ? String.format("%.1f %s/s", new Object[]{Double.valueOf(((double) speed) / ((double) StorageUnit.MEGA_BYTE.getBytes())), StorageUnit.MEGA_BYTE.getSymbol()}) : String.format("%d %s/s", new Object[]{Long.valueOf(speed / StorageUnit.KILO_BYTE.getBytes()), StorageUnit.KILO_BYTE.getSymbol()});
    }

    public static String getStatusText(Download download) {
        // A running download that has no bytes yet reads as pending, even with status 2.
        if (download.isRunning() && download.getBytesDownloaded() == 0) {
            return pendingStateText;
        }
        // Only 1, 2, 4 and 8 map to fixed states. Every other status, including 16, which
        // getStatusColor treats as an error, takes the failure branch.
        switch (download.getStatus()) {
            case 1:
                return pendingStateText;
            case 2:
                return runningStateText;
            case 4:
                return pausedStateText;
            case 8:
                return successfulStateText;
            default:
                // These three conditions are checked before the error code and in this order. The
                // first that holds wins and the error reason is ignored.
                if (download.isWaitingForConnection()) {
                    return waitingForConnectionText;
                }
                if (download.isBatteryLow()) {
                    return batteryLowText;
                }
                if (download.hasNoStorageAccess()) {
                    return noStorageAccessText;
                }
                String errorText;
                // Reason codes not listed here, such as 1003 or 2005, give the unknown-error text.
                switch (download.getErrorReason()) {
                    case 1001:
                        errorText = otherFileErrorText;
                        break;
                    case 1002:
                        errorText = unhandledHttpCodeText;
                        break;
                    case 1004:
                        errorText = httpDataErrorText;
                        break;
                    case 1005:
                        errorText = tooManyRedirectsText;
                        break;
                    case 1006:
                        errorText = insufficientSpaceText;
                        break;
                    case 1007:
                        errorText = externalStorageNotFoundText;
                        break;
                    case 1008:
                        errorText = cannotResumeText;
                        break;
                    case 1009:
                        errorText = fileAlreadyExistsText;
                        break;
                    case 2000:
                        errorText = timeoutErrorText;
                        break;
                    case 2001:
                        errorText = localFileDeletedText;
                        break;
                    case 2002:
                        errorText = remoteFileRemovedText;
                        break;
                    case 2003:
                        errorText = remoteFileChangedText;
                        break;
                    case 2004:
                        errorText = connectionLostText;
                        break;
                    case 2007:
                        errorText = badM3U8FormatText;
                        break;
                    case 2008:
                        errorText = m3u8WithRangeText;
                        break;
                    case 2009:
                        errorText = malformedUrlText;
                        break;
                    case 2010:
                        errorText = remoteFileHasZeroSizeText;
                        break;
                    default:
                        errorText = unknownErrorText;
                        break;
                }
                // Reason 2000, for example, yields "<failed text> (<timeout text>)".
                return String.format("%s (%s)", failedStateText, errorText);
        }
    }

    public static int getStatusColor(Download download) {
        // Returns a colour resource id, not a resolved colour value. Pending (1) and paused (4)
        // share one colour, and unlisted codes get the "other" colour.
        switch (download.getStatus()) {
            case 1:
            case 4:
                return R.color.downloadPausedStateColor;
            case 2:
                return R.color.downloadRunningStateColor;
            case 8:
                return R.color.downloadFinishedStateColor;
            case 16:
                return R.color.downloadErrorStateColor;
            default:
                return R.color.downloadOtherStateColor;
        }
    }

    private static String getResourceString(int resourceId) {
        return DownloadManagerApplication.getAppContext().getResources().getString(resourceId);
    }
}
