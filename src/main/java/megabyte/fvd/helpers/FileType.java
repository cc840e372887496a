/*
 * Lists the kinds of file that the app tells apart by extension.
 */
package megabyte.fvd.helpers;

/**
 * Kind of a file by its extension, as UrlChecks.getFileType tells it.
 */
public enum FileType {
    IMAGE,
    AUDIO,
    VIDEO,
    /** Any other extension, or none */
    OTHER
}
