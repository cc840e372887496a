/*
 * Counts the distinct thread ids passed to onProgress and disconnects the shared connection when
 * that count equals the segment count. Repeat reports from one thread are absorbed by the set, and
 * synchronized keeps concurrent callers from racing on it.
 */
package megabyte.fvd.downloadmanager.engine;

import java.util.HashSet;
import java.util.Set;

import megabyte.fvd.downloadmanager.engine.core.ConnectionHandle;
import megabyte.fvd.downloadmanager.engine.core.NoOpProgressListener;

final class SegmentCompletionTracker extends NoOpProgressListener {
    
    private ConnectionHandle connection;
    private int expected;
    private Set reportedThreadIds;
    
    public SegmentCompletionTracker(ConnectionHandle connection, int segmentCount) {
        super();
        
        this.connection = connection;
        this.expected = segmentCount;
        this.reportedThreadIds = new HashSet(segmentCount);
    }
    
    // Disconnects once every expected thread has reported progress
    @Override
    public final synchronized void onProgress(long threadId) {
        this.reportedThreadIds.add(threadId);
        // A repeated id leaves the size at the expected count, so the condition can hold again;
        // the isConnected check keeps disconnect from running twice.
        if(this.reportedThreadIds.size() == this.expected && this.connection.isConnected()) {
            this.connection.disconnect();
        }
    }
}
