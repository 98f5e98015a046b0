/*
 * Gathers device identifiers and hardware details: Android ID, device or instance ID, Wi-Fi MAC,
 * SSID and BSSID, SIM and subscriber data, screen size, density and OS version. One instance is
 * made by getInstance from the application context and holds the context used for Wi-Fi and
 * resource lookups. Most identifiers are cached in static fields shared by the static and instance
 * methods. init must run before the hashed MAC, the hashed device ID or the cached MAC are set,
 * and initAfterPermissionsGranted recomputes the device ID hash. From Android Q on, most telephony
 * and Wi-Fi values become NA or an instance ID.
 */
package com.lorvinor.customer.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MurMurUtil;
import com.lorvinor.customer.utils.RootUtil;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import kotlin.Unit;

import yoda.extensions.CoroutineExtensions;
import yoda.utils.ObjectsUtils;
import yoda.utils.permission.PermissionUtils;

import quanolor.utils.OptionalUtils;

public class DeviceInfo {

    /**
     * Static although only the instance method init writes it, so every caller sees one cached
     * value.
     */
    private static String mMacAddress;

    private boolean mRooted;

    /**
     * Cached IDs shared by all calls; initAfterPermissionsGranted clears sDeviceId to force a
     * fresh lookup.
     */
    private static String sAndroidId, sDeviceId;

    private static DeviceInfo sInstance;

    public static final float DENSITY_DEFAULT_SCALE = 0.00625f;//160/25600
    /**
     * Filled on the first width or height request and reused for every later call.
     */
    private static ScreenResolution sScreenResolution;

    public static final String ANDROID_ID_KEY = "android_id";
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String MAC_ID_KEY = "mac_id";
    public static final String OS_VERSION_KEY = "os_version";
    public static final String PHONE_MODEL_KEY = "phone_model";
    public static final String OS_TYPE_KEY = "os_type";
    public static final String NETWORK_TYPE_KEY = "network_status";
    public static final String DEVICE_IDENTIFIER_KEY = "device_identifier";
    public static final String DEVICE_RESOLUTION_KEY = "resolution";
    public static final String INSTANCE_ID_KEY = "instance_id";
    public static final String OS_TYPE_KEY_HEADER = "x-os";
    public static final String MAC_INTERFACE = "wlan0";
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    /**
     * Mutable static copy of the model name, taken when the class loads; getPhoneModel reads Build
     * directly instead.
     */
    public static String device_model = android.os.Build.MODEL;
    public static final String CLIENT_ID_KEY = "client";

    /**
     * Filled by init through initNetworkInfo; null until then.
     */
    private static String mHashMacAddress;
    private static String mHashDeviceId;
    private Context mContext;
    /**
     * Shared TelephonyManager holder, set by the constructor and fetched again lazily when empty.
     * An empty Optional makes the telephony lookups return null.
     */
    private static Optional<TelephonyManager> optTele;

    private static class ScreenResolution {
        public int width, height;
    }

    /**
     * Loads the MAC address and the root flag right away, starts the root-beer check on a
     * coroutine, then hashes the MAC and the device ID. getRootBeerCheck reports NA until that
     * coroutine finishes, and also when the check yields null. On the first run mMacAddress is
     * still empty, so getMacAddress falls through to getMacID.
     */
    @SuppressLint("HardwareIds")
    public void init() {
        System.currentTimeMillis();
        OLog.log("Loading up device info");
        mMacAddress = getMacAddress();
        mRooted = RootUtil.isDeviceRooted();
        CoroutineExtensions.INSTANCE.runOnCoroutine(() -> {
            Boolean isRoot = RootUtil.checkRootBeer(mContext);
            mRootBeerStatus = isRoot != null ? isRoot.toString() : "NA";
            return Unit.INSTANCE;
        });
        initNetworkInfo();
    }

    /**
     * Written from the coroutine started in init and read by getRootBeerCheck.
     */
    private String mRootBeerStatus = "NA";

    public boolean isRooted() {
        return mRooted;
    }

    /**
     * Private, so only getInstance creates instances. It also resets the static optTele used by
     * the static telephony lookups.
     */
    private DeviceInfo(Context context) {
        this.mContext = context;
        optTele = Optional.ofNullable((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * From Q on, each call runs getDeviceIdOrNull and stores the result, with no Android ID
     * fallback. Before Q the value is looked up once and cached. The lookup reads the
     * TelephonyManager device ID under READ_PHONE_STATE through PermissionUtils, and uses the
     * Android ID when that is empty. Before Q it reads the static optTele, which the constructor
     * sets, so getInstance should have run first.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            sDeviceId = getDeviceIdOrNull();
        } else {
            if (TextUtils.isEmpty(sDeviceId)) {
                if (!optTele.isPresent()) {
                    optTele = Optional.ofNullable((TelephonyManager) OlaApp.appContext.getSystemService(Context.TELEPHONY_SERVICE));
                }
                sDeviceId = optTele.map(tm -> PermissionUtils.withPermission("android.permission.READ_PHONE_STATE", tm::getDeviceId)).orElse(null);
                if (TextUtils.isEmpty(sDeviceId)) {
                    sDeviceId = getAndroidId();
                }
            }
        }
        return sDeviceId;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and caches it; an empty result is read again on the
     * next call.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        if (TextUtils.isEmpty(sAndroidId)) {
            sAndroidId = Settings.Secure.getString(OlaApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return sAndroidId;
    }

    /**
     * Returns the cell location only when the phone type is GSM and the reported location is a
     * GsmCellLocation. The read goes through PermissionUtils.withPermissions with the location
     * permissions. Otherwise it returns null, including when there is no TelephonyManager.
     */
    public GsmCellLocation getCellLocation() {
        return optTele.map(tm ->
                PermissionUtils.withPermissions(PermissionController.LOCATION_PERMISSIONS, () ->
                        (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && tm.getCellLocation() instanceof GsmCellLocation ? ((GsmCellLocation) tm.getCellLocation()) : null)
                )
        ).orElse(null);
    }

    /**
     * Reads the app_size integer resource, so the value can differ by resource qualifiers.
     */
    public int getDeviceType() {
        return mContext.getResources().getInteger(R.integer.app_size);
    }

    public static final int SMALL_DEVICE = 0;

    public static final int NORMAL_DEVICE = 1;

    public static final int LARGE_DEVICE = 2;

    /**
     * Lazy singleton: it keeps the first caller's application context and ignores later contexts.
     */
    public static DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context.getApplicationContext());
        }
        return sInstance;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getPhoneBrand() {
        return android.os.Build.BRAND;
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsType() {
        return "android";
    }

    public static int getScreenWidth() {
        if (sScreenResolution == null) {
            getScreenResolution();
        }
        return sScreenResolution.width;
    }

    public static int getScreenHeight() {
        if (sScreenResolution == null) {
            getScreenResolution();
        }
        return sScreenResolution.height;
    }

    /**
     * Replaces the cached resolution; without a WindowManager, width and height both stay 0.
     */
    private static ScreenResolution getScreenResolution() {
        sScreenResolution = new ScreenResolution();
        WindowManager wm = (WindowManager) OlaApp.appContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            sScreenResolution.width = size.x;
            sScreenResolution.height = size.y;
        }
        return sScreenResolution;
    }

    public static String getDeviceDensity() {
        return getStandardDensity(OlaApp.appContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Maps a density scale to the first bucket whose limit it does not exceed. For example, 2.625
     * fails the 2.0 test and passes 3.0, giving xxhdpi. Anything above 4.0 gives NA.
     */
    private static String getStandardDensity(float density) {
        if (density <= 0.75f) return "ldpi";
        if (density <= 1.0f) return "mdpi";
        if (density <= 1.5f) return "hdpi";
        if (density <= 2.0f) return "xhdpi";
        if (density <= 3.0f) return "xxhdpi";
        if (density <= 4.0f) return "xxxhdpi";
        return "NA";
    }

    /**
     * Finds the VERSION_CODES constant whose value equals SDK_INT, and the last matching field
     * wins. Fields that are not ints throw and are skipped by the catches; getInt ignores its
     * object argument because the fields are static. Example: name Q, release 10 and SDK 29 give "
     * Q 10 -  29"; with no match the result is "10 -  29".
     */
    public static String getAndroidVersion() {
        String androidOS;
        final Field[] fields = Build.VERSION_CODES.class.getFields();
        androidOS = "";

        for (final Field field : fields) {
            final String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
                if (fieldValue == android.os.Build.VERSION.SDK_INT) androidOS = fieldName;
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            } catch (final NullPointerException e) {
                e.printStackTrace();
            }
        }

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(androidOS)) {
            builder.append(" ").append(androidOS).append(" ");
        }

        builder.append(android.os.Build.VERSION.RELEASE).append(" - ")
                .append(" ").append(android.os.Build.VERSION.SDK_INT);
        return builder.toString();
    }

    public String getRootBeerCheck() {
        return mRootBeerStatus;
    }

    public String getHashMacAddress() {
        return mHashMacAddress;
    }

    public String getHashDeviceId() {
        return mHashDeviceId;
    }

    /**
     * Returns the MAC cached by init; otherwise it computes one through getMacID without caching
     * it.
     */
    public String getMacAddress() {
        if (ObjectsUtils.isNotEmpty(mMacAddress)) {
            return mMacAddress;
        }
        return getMacID();
    }

    /**
     * Hashes the MAC and the device ID with MurMurUtil into the static hash fields.
     */
    private void initNetworkInfo() {
        mHashMacAddress = MurMurUtil.murmurHash(getMacID());
        mHashDeviceId = MurMurUtil.murmurHash(getDeviceId());
    }

    /**
     * Clears the cached device ID so getDeviceId queries again, then rehashes it; the MAC hash is
     * left as it is.
     */
    public void initAfterPermissionsGranted() {
        sDeviceId = null;
        mHashDeviceId = MurMurUtil.murmurHash(getDeviceId());
    }

    /**
     * Returns NA from Q on, or when there is no WifiManager. Before Q it reads the connection's
     * MAC, and when that equals DEFAULT_MAC_ADDRESS it reads the wlan0 interface instead.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String getMacID() {
        String macId = "NA";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                macId = OptionalUtils.ofSupplier(() -> wifiManager.getConnectionInfo().getMacAddress()).orElse(null);
                if (DEFAULT_MAC_ADDRESS.equalsIgnoreCase(macId)) {
                    macId = getMACAddressFallback();
                }
            }
        }
        return macId;
    }

    /**
     * Formats the wlan0 hardware address as uppercase hex pairs joined by colons; for example,
     * bytes 0x0A and 0xFF give 0A:FF. Returns an empty string when the interface has no address.
     * Returns DEFAULT_MAC_ADDRESS when there is no wlan0 or the enumeration throws.
     */
    private static String getMACAddressFallback() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (MAC_INTERFACE.equalsIgnoreCase(intf.getName())) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // %02X on a byte pads to two digits and prints a negative byte as its
                        // unsigned 8-bit value.
                        buf.append(String.format("%02X:", aMac));
                    }
                    // Drops the trailing colon left by the loop; the check covers a zero-length
                    // address.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            OLog.logException(ex, "Error generating Mac Id");
        }
        return DEFAULT_MAC_ADDRESS;
    }

    /**
     * From Q on it hashes NA. Before Q it hashes the SIM serial read under READ_PHONE_STATE, or
     * null when there is no TelephonyManager.
     */
    @SuppressLint("HardwareIds")
    public String getSimSerialNumber() {
        String simSerialNumber = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? "NA" : optTele.map(tm -> PermissionUtils.withPermission("android.permission.READ_PHONE_STATE", tm::getSimSerialNumber)).orElse(null);
        return MurMurUtil.murmurHash(simSerialNumber);
    }

    /**
     * Same pattern as getSimSerialNumber, applied to the subscriber ID.
     */
    @SuppressLint("HardwareIds")
    public String getSubscriberId() {
        String networkSubscriberId = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? "NA" : optTele.map(tm -> PermissionUtils.withPermission("android.permission.READ_PHONE_STATE", tm::getSubscriberId)).orElse(null);
        return MurMurUtil.murmurHash(networkSubscriberId);
    }

    /**
     * Unlike the SIM and subscriber getters, returns the operator code without hashing it.
     */
    public String getCellMccMnc() {
        String networkOperator = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ? "NA" : optTele.map(tm -> PermissionUtils.withPermission("android.permission.READ_PHONE_STATE", tm::getNetworkOperator)).orElse(null);
        return networkOperator;
    }

    /**
     * From Q on it hashes NA. Before Q it strips the quotes around the SSID; an SSID without
     * quotes or a missing WifiManager gives null, which is then hashed.
     */
    public String getSSID() {
        String ssid = "NA";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = OptionalUtils.ofSupplier(() -> {
                if (wifiManager != null) {
                    String md = wifiManager.getConnectionInfo().getSSID();
                    // the SSID is reported wrapped in double quotes
                    if (md.startsWith("\"") && md.endsWith("\"")) {
                        return md.substring(1, md.length() - 1);
                    }
                }
                return null;
            }).orElse(null);
        }
        return MurMurUtil.murmurHash(ssid);
    }

    /**
     * Hashes the BSSID before Q and NA from Q on; a missing WifiManager keeps NA.
     */
    public String getBSSID() {
        String bssid = "NA";
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                bssid = OptionalUtils.ofSupplier(() -> wifiManager.getConnectionInfo().getBSSID()).orElse(null);
            }
        }
        return MurMurUtil.murmurHash(bssid);
    }

    /**
     * From Q on it returns FingerprintUtil's instance ID. Before that it returns the telephony
     * device ID read under READ_PHONE_STATE, or null. Unlike getDeviceId it copes with a null
     * optTele, does not cache, and never falls back to the Android ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdOrNull() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return FingerprintUtil.getInstanceId();
        }
        if (optTele == null || !optTele.isPresent()) {
            optTele = Optional.ofNullable((TelephonyManager) OlaApp.appContext.getSystemService(Context.TELEPHONY_SERVICE));
        }
        return optTele
                .map(tm -> PermissionUtils.withPermission("android.permission.READ_PHONE_STATE", tm::getDeviceId))
                .orElse(null);
    }
}
