/*
 * Two choices: Wi-Fi alone, or any available interface.
 */
package megabyte.fvd.settings;

/**
 * Which network interfaces downloads may use.
 */
public enum ConnectionPolicy {
    WIFI_ONLY,
    ANY_INTERFACE
}
