/*
 * Sorts download files by file id, smallest first, using Long.compare so the ids are never
 * subtracted.
 */
package megabyte.fvd.downloadmanager.model.sort;

import java.util.Comparator;

import megabyte.fvd.downloadmanager.model.DownloadFile;

/**
 * Orders download files by file id, ascending, which is their track order.
 */
public class DownloadFileComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        // Both elements must be DownloadFile; any other type throws ClassCastException here.
        return Long.compare(((DownloadFile) first).getDownloadFileId(), ((DownloadFile) second).getDownloadFileId());
    }
}
