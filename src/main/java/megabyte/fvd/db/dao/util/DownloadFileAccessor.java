/*
 * Lets the download artifact cache copy DownloadFile objects and read their download ID by casting
 * each argument; any other type throws ClassCastException.
 */
package megabyte.fvd.db.dao.util;

import megabyte.fvd.downloadmanager.model.DownloadFile;

final class DownloadFileAccessor implements DownloadArtifactCache.DownloadArtifactAccessor {
            
    @Override
    public final Object copy(Object downloadFile) {
        return ((DownloadFile)downloadFile).copy();
    }
    
    @Override
    public final long getDownloadId(Object downloadFile) {
        return ((DownloadFile)downloadFile).getDownloadId();
    }
}
