package yoda.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.lorvinor.customer.app.OlaApp;

/**
 * Reads the current connection of the app's context.
 */
public final class NetworkUtils {

    private static final String NONE = "NONE";

    private NetworkUtils() {
    }

    private static NetworkCapabilities capabilities() {
        Context context = OlaApp.appContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getNetworkCapabilities(manager.getActiveNetwork());
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * WIFI, CELLULAR, ETHERNET, OTHER, or NONE when offline.
     */
    public static String getNetworkType() {
        NetworkCapabilities caps = capabilities();
        if (caps == null) {
            return NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "CELLULAR";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        return "OTHER";
    }

    public static String networkType() {
        return getNetworkType();
    }

    /**
     * The estimated downstream bandwidth in kbps, or 0 when offline.
     */
    public static int downloadSpeed() {
        NetworkCapabilities caps = capabilities();
        return caps == null ? 0 : caps.getLinkDownstreamBandwidthKbps();
    }
}
