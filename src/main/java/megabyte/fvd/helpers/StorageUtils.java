/*
 * Reads a storage root's block size through StatFs and its free space through File, giving null
 * instead of a number when the root can't be read.
 */
package megabyte.fvd.helpers;

import android.os.StatFs;

import java.io.File;
import java.math.BigInteger;

/**
 * Block size and free space of a storage root from {@link StoragePaths#getStorageRoot(String)}.
 */
public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();

    private StorageUtils() {
    }

    /**
     * The file system's block size in bytes, or null when the root cannot be read.
     */
    public static Long getBlockSize(String root) {
        try {
            // StatFs throws for a path it cannot read; the catch turns that into null.
            return Long.valueOf(new StatFs(root).getBlockSize());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bytes free for this app, or null when the root is missing (storage not mounted).
     */
    public static BigInteger getFreeSpace(String root) {
        File file = new File(root);
        if (!file.exists()) {
            return null;
        }
        // The existence check above keeps a missing root, null, apart from a full volume, 0.
        return BigInteger.valueOf(file.getUsableSpace());
    }
}
