/*
 * Three outcome constants that DownloadMessages.parseResult builds from their names.
 */
package megabyte.fvd.downloadmanager;

public enum DownloadResult
{
    OK,
    NOK,
    PAUSE_NOT_SUPPORTED
}
