/*
 * Keeps download artifacts in an in-memory list and hands out copies, so callers never hold the
 * stored objects. The accessor given at construction does the type-specific work of copying each
 * artifact and reading its download ID. Lookup, existence check and removal by download ID all
 * filter the list with a DownloadIdPredicate; getAll uses a predicate that matches everything.
 */
package megabyte.fvd.db.dao.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of download artifacts. Artifacts are stored and handed out as copies made by the given accessor.
 */
public class DownloadArtifactCache {

    public interface DownloadArtifactAccessor {

        Object copy(Object downloadArtifact);
        
        long getDownloadId(Object downloadArtifact);
    }

    private ArtifactPredicate matchAllPredicate = new MatchAllPredicate();
    /**
     * Holds the cache's own copies; removeByPredicate replaces this list with a new one instead of
     * editing it.
     */
    private List downloadArtifactsList = new ArrayList();
    private DownloadArtifactAccessor downloadArtifactAccessor;  

    public DownloadArtifactCache(DownloadArtifactAccessor downloadArtifactAccessor) {
        this.downloadArtifactAccessor = downloadArtifactAccessor;
    }
    
    public List getAll() {
        return getByPredicate(matchAllPredicate);
    }
    
    public List getByDownloadId(long downloadId) {
        return getByPredicate(new DownloadIdPredicate(downloadArtifactAccessor, downloadId));
    }
    
    public boolean hasArtifacts(long downloadId) {
        return containsByPredicate(new DownloadIdPredicate(downloadArtifactAccessor, downloadId));
    }
    
    public boolean contains(Object downloadArtifact) {
        return downloadArtifactsList.contains(downloadArtifact);
    }
    
    public void insert (Object downloadArtifact) {
        if (!contains(downloadArtifact)) { 
            // Stores a copy, so later changes to the caller's object don't reach the cache; if an
            // equal artifact is already cached, it is kept and nothing is added.
            downloadArtifactsList.add(downloadArtifactAccessor.copy(downloadArtifact));
        }
    }
    
    public void replace (Object downloadArtifact) {
        // Does nothing unless an equal artifact is cached; then it swaps that entry for a fresh
        // copy of the given one.
        if (contains(downloadArtifact)) { 
            remove(downloadArtifact);
            insert(downloadArtifact);
        }
    }
    
    public void removeByDownloadId(long downloadId) {
        removeByPredicate(new DownloadIdPredicate(downloadArtifactAccessor, downloadId));
    }
    
    public void remove(Object downloadArtifact) {
        downloadArtifactsList.remove(downloadArtifact);
    }
    
    public void clear() {
        downloadArtifactsList.clear();       
    }

    private List getByPredicate(ArtifactPredicate predicate) {
        List detachedArtifactsList = new ArrayList(downloadArtifactsList.size());
        for (Object artifact : downloadArtifactsList) {
            if (predicate.test(artifact)) {
                // Copies each match so callers can change the results without touching the cache;
                // an empty cache or no match gives an empty list.
                detachedArtifactsList.add(downloadArtifactAccessor.copy(artifact));
            }
        }
        return detachedArtifactsList;
    }
    
    private boolean containsByPredicate(ArtifactPredicate downloadIdPredicate) {
        for(Object artifact : downloadArtifactsList) {
            if (downloadIdPredicate.test(artifact)) {
                return true;
            }
        }
        return false;
    }
    
    private void removeByPredicate(ArtifactPredicate downloadIdPredicate) {
        // Builds a new list of the artifacts that survive instead of removing while iterating,
        // which would throw ConcurrentModificationException.
        List artifactsWithoutDeletedOnes = new ArrayList(downloadArtifactsList.size());
        for(Object artifact : downloadArtifactsList) {
            if (!downloadIdPredicate.test(artifact)) {
                artifactsWithoutDeletedOnes.add(artifact);
            }
        }
        this.downloadArtifactsList = artifactsWithoutDeletedOnes;
    }
}
