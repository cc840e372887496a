/*
 * Download artifact cache for DownloadPart objects, grouped and looked up by download ID.
 */
package megabyte.fvd.db.dao.util;

public class DownloadPartCache extends DownloadArtifactCache {
    
    public DownloadPartCache() {
        super(new DownloadPartAccessor());
    }
    
    public boolean hasParts(long downloadId) {
        return hasArtifacts(downloadId);
    }
}
