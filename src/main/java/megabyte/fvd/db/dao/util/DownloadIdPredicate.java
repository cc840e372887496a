/*
 * Matches artifacts whose download ID, read through the cache's accessor, equals the ID fixed at
 * construction; for example, one built with 7 accepts only artifacts whose accessor returns 7.
 */
package megabyte.fvd.db.dao.util;

final class DownloadIdPredicate implements ArtifactPredicate {
    private DownloadArtifactCache.DownloadArtifactAccessor accessor;
    private long downloadId;
    
    public DownloadIdPredicate(DownloadArtifactCache.DownloadArtifactAccessor accessor, long downloadId) {
        this.accessor = accessor;
        this.downloadId = downloadId;
    }
    
    @Override
    public final boolean test(Object artifact) {
        return this.downloadId == accessor.getDownloadId(artifact);
    }
}
