/*
 * Lets the download artifact cache copy DownloadPart objects and read their download ID by casting
 * each argument; any other type throws ClassCastException.
 */
package megabyte.fvd.db.dao.util;

import megabyte.fvd.downloadmanager.model.DownloadPart;

final class DownloadPartAccessor implements DownloadArtifactCache.DownloadArtifactAccessor {
            
    @Override
    public final Object copy(Object downloadPart) {
        return ((DownloadPart)downloadPart).copy();
    }
    
    @Override
    public final long getDownloadId(Object downloadPart) {
        return ((DownloadPart)downloadPart).getDownloadId();
    }
}
