package megabyte.fvd.progress;

/**
 * Receives the load progress of a page.
 */
public interface ProgressListener {
    /**
     * @param progress Progress from 0 to 100
     */
    void onProgress(int progress);
}
