/*
 * Reports whether Google Play services can be used on this device, checked against the application
 * context held by OlaApp. Only ConnectionResult.SUCCESS counts as available; any other status,
 * such as a missing or outdated install, counts as unavailable.
 */
package yoda.utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvinor.customer.app.OlaApp;

public class GoogleUtils {

    /**
     * @return true if google play services are available else false;
     */
    public static boolean isGooglePlayAvailable() {

        int isGooglePlayAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(OlaApp.appContext);
        if (isGooglePlayAvailable == ConnectionResult.SUCCESS) {
            return true;
        }
        return  false;
    }

    public static boolean isGooglePlayUnavailable() {
        return !isGooglePlayAvailable();
    }

    public static boolean isPlayServicesUnavailable() {
        return isGooglePlayUnavailable();
    }
}
