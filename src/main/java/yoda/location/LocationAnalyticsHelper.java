/*
 * Builds analytics payloads for location state changes and errors and sends them through
 * Analytics.trackEvent, but only while StringUtils.isLocationCheckEnabled returns true. Every
 * event carries the installed Play services version code, read from the package manager on each
 * call. The log and settings-failure methods forward to the track methods, so each event name has
 * a single payload builder.
 */
package yoda.location;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

import static yoda.location.LocationConstants.*;

public class LocationAnalyticsHelper {

    /**
     * Sent with only the Play services version, so the map is sized for one entry.
     */
    public static void trackLastLocationCallback() {
        if (StringUtils.isLocationCheckEnabled()) {
            Map<String, String> analyticsInfo = new HashMap<>(1);
            analyticsInfo.put(ANALYTICS_PLAY_SERVICES_VERSION, getPlayServicesVersion());
            Analytics.trackEvent(ANALYTICS_EVENT_KEY_GET_LAST_LOCATION_CALLBACK, analyticsInfo);
        }
    }

    /**
     * Booleans are sent as the strings "true" or "false", and the status message goes through
     * StringUtils.safeString before it is stored, so a null message does not reach the map as is.
     */
    public static void trackLocationDisabled(boolean userIntervention, boolean isPermDialogVisible, String statusMsg) {
        if (StringUtils.isLocationCheckEnabled()) {
            Map<String, String> analyticsInfo = new HashMap<>(4);
            analyticsInfo.put(ANALYTICS_USER_INTERVENTION, String.valueOf(userIntervention));
            analyticsInfo.put(ANALYTICS_IS_PERM_DIALOG_VISIBLE, String.valueOf(isPermDialogVisible));
            analyticsInfo.put(ANALYTICS_STATUS_MSG, StringUtils.safeString(statusMsg));
            analyticsInfo.put(ANALYTICS_PLAY_SERVICES_VERSION, getPlayServicesVersion());
            Analytics.trackEvent(ANALYTICS_EVENT_KEY_LOCATION_DISABLED, analyticsInfo);
        }
    }

    /**
     * Same four keys as trackLocationDisabled under the location-enabled event name, so the two
     * events can be compared field by field.
     */
    public static void trackLocationEnabled(boolean userIntervention, boolean isPermDialogVisible, String statusMsg) {
        if (StringUtils.isLocationCheckEnabled()) {
            Map<String, String> analyticsInfo = new HashMap<>(4);
            analyticsInfo.put(ANALYTICS_USER_INTERVENTION, String.valueOf(userIntervention));
            analyticsInfo.put(ANALYTICS_IS_PERM_DIALOG_VISIBLE, String.valueOf(isPermDialogVisible));
            analyticsInfo.put(ANALYTICS_STATUS_MSG, StringUtils.safeString(statusMsg));
            analyticsInfo.put(ANALYTICS_PLAY_SERVICES_VERSION, getPlayServicesVersion());
            Analytics.trackEvent(ANALYTICS_EVENT_KEY_LOCATION_ENABLED, analyticsInfo);
        }
    }

    /**
     * The numeric status code is sent as a decimal string, for example 6 becomes "6".
     */
    public static void trackLocationError(int code, String message) {
        if (StringUtils.isLocationCheckEnabled()) {
            Map<String, String> analyticsInfo = new HashMap<>(3);
            analyticsInfo.put(ANALYTICS_STATUS_CODE, String.valueOf(code));
            analyticsInfo.put(ANALYTICS_STATUS_MSG, StringUtils.safeString(message));
            analyticsInfo.put(ANALYTICS_PLAY_SERVICES_VERSION, getPlayServicesVersion());
            Analytics.trackEvent(ANALYTICS_EVENT_KEY_LOCATION_ERROR, analyticsInfo);
        }
    }

    /**
     * A failed location settings check (the settings client's status code and message) is a
     * location error.
     */
    public static void trackSettingsFailure(int code, String message) {
        trackLocationError(code, message);
    }

    /**
     * Any exception from the package lookup, such as Play services not being installed, leaves the
     * version at 0, so the payload then holds "0" and the event is still sent.
     */
    private static String getPlayServicesVersion() {
        int version = 0;
        try {
            version = OlaApp.appContext.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0).versionCode;
        } catch (Exception ignored) {
            // ignored
        }

        return String.valueOf(version);
    }

    public static void logLocationDisabledEvent(boolean userIntervention, boolean isPermDialogVisible, String statusMsg) {
        trackLocationDisabled(userIntervention, isPermDialogVisible, statusMsg);
    }

    public static void logLocationEnabledEvent(boolean userIntervention, boolean isPermDialogVisible, String statusMsg) {
        trackLocationEnabled(userIntervention, isPermDialogVisible, statusMsg);
    }
}
