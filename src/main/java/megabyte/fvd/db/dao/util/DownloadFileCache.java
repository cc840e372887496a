/*
 * Download artifact cache for DownloadFile objects, grouped and looked up by download ID.
 */
package megabyte.fvd.db.dao.util;

public class DownloadFileCache extends DownloadArtifactCache {

    public DownloadFileCache() {
        super (new DownloadFileAccessor());
    }
    
    public boolean hasFiles(long downloadId) {
        return hasArtifacts(downloadId);
    }
}
