/*
 * Turns a byte count into a number in the largest unit it reaches: getUnit picks the unit and
 * formatSizeInUnit divides by it.
 */
package megabyte.fvd.helpers;

import megabyte.fvd.units.StorageUnit;

/**
 * Formats byte counts as numbers in a storage unit; the caller appends the unit symbol.
 */
final class SizeFormatter {

    private SizeFormatter() {
    }

    /**
     * The number for the size in its own unit, e.g. 1,572,864 gives "1.5" (MB).
     */
    static String formatSize(long bytes) {
        return formatSizeInUnit(bytes, getUnit(bytes));
    }

    /**
     * The largest unit that the size fills at least once; BYTE below 1 KB.
     */
    static StorageUnit getUnit(long bytes) {
        StorageUnit[] units = StorageUnit.values();
        // Walks from the last enum value down to index 1, relying on StorageUnit being declared
        // smallest first; index 0 is never tested, and anything smaller falls back to BYTE.
        for (int i = units.length - 1; i > 0; i--) {
            if (bytes >= units[i].getBytes()) {
                return units[i];
            }
        }
        return StorageUnit.BYTE;
    }

    /**
     * Whole bytes for BYTE, otherwise one decimal, e.g. 512 KB in MEGA_BYTE gives "0.5".
     */
    static String formatSizeInUnit(long bytes, StorageUnit unit) {
        if (unit == StorageUnit.BYTE) {
            return String.valueOf(bytes);
        }
        // %.1f follows the default locale, so the decimal mark may be a comma.
        return String.format("%.1f", new Object[]{Double.valueOf((double) bytes / (double) unit.getBytes())});
    }
}
