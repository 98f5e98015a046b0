package yoda.utils.network;

import android.text.TextUtils;

/**
 * Decides which request paths the HTTP event logs report.
 */
public final class NetworkPathFilter {

    private static final String UNKNOWN = "NA";

    private NetworkPathFilter() {
    }

    /**
     * A path is reported when it is known: not empty and not the "NA" placeholder the
     * interceptors use when the request has no URL.
     */
    public static boolean isAllowedPath(String path) {
        return !TextUtils.isEmpty(path) && !UNKNOWN.equals(path);
    }
}
