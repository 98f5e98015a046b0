/*
 * Fills string maps with the parameters that analytics events share. These are the user, device
 * and session ids read from BookingRepository live values, the platform and app version, and
 * optionally the device location and hardware details. Each helper writes into the caller's map
 * with put, so a key written twice keeps the later value. An id is added only when its live value
 * is non-null, so callers cannot count on every key being present.
 */
package yoda.rearch.payment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

import yoda.location.LocationTracker;
import yoda.rearch.core.BookingRepository;
import yoda.utils.ObjectsUtils;

public class BaseAnalyticsParams {

    /**
     * Always writes both keys; app_version is empty when the package lookup fails.
     */
    private static void addPlatformInfo(Map<String, String> map) {
        map.put("platform_version", Build.VERSION.RELEASE);
        map.put("app_version", getAppVersion());
    }

    //These are common to all analytics events
    public static void addCommonParams(Map<String, String> map) {
        // Order matters only when keys clash, and none of these four helpers writes the same key.
        addUserId(map);
        addDeviceId(map);
        addSessionId(map);
        addPlatformInfo(map);
    }

    /**
     * The common params (user, device, session and platform) under the name some events use.
     */
    public static void addBaseParams(HashMap<String, String> map) {
        addCommonParams(map);
    }

    /**
     * The params beyond the common ones: device location and device details.
     */
    public static void addExtraParams(HashMap<String, String> map) {
        // Location first, then device details; they write different keys, so the order does not
        // change the result.
        addLocationParams(map);
        addDeviceDetails(map);
    }

    public static void addLocationParams(Map<String, String> params) {
        // Both the live holder and its current value can be null; the three keys are written
        // together or not at all, as decimal strings, so a latitude of 12.97 becomes "12.97".
        if (ObjectsUtils.isNonNull(LocationTracker.INSTANCE.currentLocation())) {
            Location location = LocationTracker.INSTANCE.currentLocation().getValue();
            if (ObjectsUtils.isNonNull(location)) {
                params.put("device_lat", String.valueOf(location.getLatitude()));
                params.put("device_lng", String.valueOf(location.getLongitude()));
                params.put("accuracy", String.valueOf(location.getAccuracy()));
            }
        }
    }

    private static void addDeviceId(Map<String, String> map) {
        DeviceInfo deviceInfo = BookingRepository.getInstance().getBookingLive().getValue();
        if (deviceInfo != null) {
            map.put("device_id", deviceInfo.getHashDeviceId());
        }
    }

    /**
     * Also writes device_id, which addCommonParams writes too; both read the same live value, so
     * calling both on one map leaves a single entry.
     */
    public static void addDeviceDetails(HashMap<String, String> map) {
        DeviceInfo deviceInfo = BookingRepository.getInstance().getBookingLive().getValue();
        if (deviceInfo != null) {
            map.put("device_id", deviceInfo.getHashDeviceId());
        }
        map.put("os_version", DeviceInfo.getOsVersion());
        map.put("phone model", DeviceInfo.getPhoneModel());
        map.put("phone brand", DeviceInfo.getPhoneBrand());

    }

    private static void addSessionId(Map<String, String> map) {
        CustomerSession customerSession = BookingRepository.getInstance().getDetailsLive().getValue();
        if (customerSession != null) {
            // Presence is checked on the live session object, but the id itself comes from
            // CustomerSession's static getter.
            map.put("session_id", CustomerSession.getSessionId());
        }
    }

    private static void addUserId(Map<String, String> map) {
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();

        if (userProfile != null) {
            map.put("user_id", userProfile.getUserId());
        }
    }

    public static String getAppVersion() {
        // Starts empty so a failed lookup returns "" instead of null; flag 0 asks for no extra
        // package data.
        String versionName = "";
        Context context = OlaApp.appContext;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
