/*
 * Sends app lifecycle events to Analytics: foreground with an attribution pair, background with no
 * params, and a new-session event with network, device, display, accelerometer and build details.
 * The session event is also sent to Firebase from a ThreadPools task. That task reuses the network
 * type and display metrics read on the calling thread and adds a root check. Exceptions thrown
 * while gathering or posting on the calling thread are logged and swallowed, so session tagging
 * cannot crash the caller.
 */
package yoda.analytics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.AppInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.utils.RootUtil;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import kotlin.Pair;

import yoda.perf.AnalyticsEventTagger;
import quanolor.utils.ThreadPools;

public class OlaAppAnalyticsHelper {
    public void logAppForeground(Pair<String,String> attribution) {
        // The attribution pair is turned into the event's param map by AnalyticsEventTagger.
        Analytics.logEvent("app_in_foreground", AnalyticsEventTagger.toHashMap(attribution));
    }

    public void logAppBackground() {
        Analytics.logEventWithoutParams("app_in_background");
    }

    public void logNewAppSession(Pair<String,String> attribution) {
        try {
            HashMap<String, String> params = new HashMap<>();

            String networkType = StringUtils.getNetworkType(OlaApp.appContext);
            DisplayMetrics displayMetrics = OlaApp.appContext.getResources().getDisplayMetrics();

            SensorManager sensorManager = null;
            Sensor accelerometer = null;
            // The assignment sits inside the condition. If the sensor service is missing,
            // accelerometer stays null and the three accelerometer fields below are sent as "N/A".
            if ((sensorManager = (SensorManager) OlaApp.appContext.getSystemService(Context.SENSOR_SERVICE)) != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            params.put("nw_type", networkType);
            params.put("adv_id", GAIDUtils.getCachedGaid(OlaApp.appContext));
            params.put("device_id", DeviceInfo.getDeviceId());
            params.put("phone model", DeviceInfo.getPhoneModel());
            params.put("phone brand", DeviceInfo.getPhoneBrand());
            params.put("network speed", String.valueOf(StringUtils.getNetworkSpeed()));
            params.put("pixel density", String.valueOf(DeviceInfo.getDeviceDensity()));
            params.put("screen_height", String.valueOf(DeviceInfo.getScreenHeight()));
            params.put("screen_width", String.valueOf(DeviceInfo.getScreenWidth()));
            params.put("density", String.valueOf(displayMetrics.density));
            params.put("densityDpi", String.valueOf(displayMetrics.densityDpi));
            params.put("apk_type", AppInfo.getDensity());
            // Each accelerometer field checks for null on its own, so a missing sensor still lets
            // every other param be sent.
            params.put("accelerometerResolution", accelerometer != null ? String.valueOf(accelerometer.getResolution()) : "N/A");
            params.put("acclerometerVendor", accelerometer != null ? StringUtils.nullSafe(accelerometer.getVendor()) : "N/A");
            params.put("acclerometerVersion", accelerometer != null ? String.valueOf(accelerometer.getVersion()) : "N/A");
            params.put("androidId", StringUtils.nullSafe(DeviceInfo.getAndroidId()));
            params.put("androidOs", StringUtils.nullSafe(DeviceInfo.getOsVersion()));
            params.put("architecture", StringUtils.nullSafe(System.getProperty("os.arch")));
            params.put("board", StringUtils.nullSafe(Build.BOARD));
            params.put("buildTag", StringUtils.nullSafe(Build.TAGS));
            params.put("buildId", StringUtils.nullSafe(Build.ID));
            params.put("buildVersion", String.valueOf(Build.VERSION.SDK_INT));

            // The attribution pair is added after all device fields have been put.
            AnalyticsEventTagger.putPair(params, attribution);

            Analytics.logEvent("new app session", params);
            //Duplicate Event on Firebase
            final String networkType2 = networkType;
            final DisplayMetrics dm = displayMetrics;
            ThreadPools.INSTANCE.post("fabric-app-launch", new Runnable() {
                @Override
                public void run() {
                    // A nullable Boolean keeps "check failed" apart from false. Any Exception or
                    // Error from the root check leaves it null, and "NA" is sent instead.
                    Boolean isRooted = null;
                    try {
                        isRooted = RootUtil.isDeviceRooted(OlaApp.appContext);
                    } catch (Exception | Error ignored) {
                    }
                    String rooted = isRooted != null ? String.valueOf(isRooted) : "NA";
                    Bundle bundle = new Bundle();
                    // The version is a fixed literal, the same string AppInstallNotifier compares
                    // against.
                    bundle.putString("app_version", "7.3.4");
                    bundle.putString("android_release", Build.VERSION.RELEASE);
                    bundle.putString("android_api_level", String.valueOf(Build.VERSION.SDK_INT));
                    bundle.putString("rooted", rooted);
                    bundle.putString("network_type", networkType2);
                    bundle.putString("screen_size", DeviceInfo.getDeviceDensity());
                    bundle.putString("manufacturer", Build.MANUFACTURER);
                    bundle.putString("model", Build.MODEL);
                    bundle.putString("density", String.valueOf(dm.density));
                    bundle.putString("densityDpi", String.valueOf(dm.densityDpi));
                    bundle.putString("apk_type", AppInfo.getDensity());
                    // The instance is used directly, bypassing FireBaseAnalytics, so no common
                    // attributes or fingerprint params are added and user-id keys are not
                    // stripped.
                    FirebaseAnalytics.getInstance(OlaApp.appContext).logEvent("new_session", bundle);
                }
            });
            OLog.debug("new app session event : Event tagged");
        } catch (Exception e) {
            OLog.error(e, "new app session exception");
        }
    }
}
