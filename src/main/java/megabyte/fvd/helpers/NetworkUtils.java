/*
 * Reports whether Wi-Fi or mobile data is connected and whether the configured connection policy
 * allows downloading now. Each network type is looked up separately, and any exception, including
 * an absent network type, reads as false.
 */
package megabyte.fvd.helpers;

import android.content.Context;
import android.net.ConnectivityManager;

import megabyte.fvd.DownloadManagerApplication;
import megabyte.fvd.settings.ConnectionPolicy;
import megabyte.fvd.config.Settings;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        // Wi-Fi is checked first; mobile is queried only when Wi-Fi is not connected.
        return isWifiConnected() || isMobileConnected();
    }

    /**
     * Any failure, including no such network, reads as not connected.
     */
    private static boolean isWifiConnected() {
        try {
            return ((ConnectivityManager) DownloadManagerApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isMobileConnected() {
        try {
            return ((ConnectivityManager) DownloadManagerApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canDownloadOnPolicy() {
        try {
            ConnectionPolicy connectionPolicy = Settings.getConnectionPolicy();
            if (connectionPolicy != ConnectionPolicy.WIFI_ONLY || !isWifiConnected()) {
                // Here a Wi-Fi-only policy without Wi-Fi gives false, ANY_INTERFACE needs any
                // connected network, and any other policy gives false.
                return connectionPolicy == ConnectionPolicy.ANY_INTERFACE && isNetworkAvailable();
            } else {
                // Reached only with a Wi-Fi-only policy while Wi-Fi is connected.
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
