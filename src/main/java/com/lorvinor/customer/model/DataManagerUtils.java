package com.lorvinor.customer.model;

import android.location.Location;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lorvinor.customer.app.OlaApp;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers shared by the data managers' requests: the standard headers every request carries,
 * the request id and a readable form of a request error.
 */
public final class DataManagerUtils {

    /** The app version sent with every request. */
    public static final String APP_VERSION = "7.3.4";

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int GEOHASH_PRECISION = 7;

    private DataManagerUtils() {
    }

    /** Client, OS, app version, device and session; a new map the caller may add to. */
    public static Map<String, String> getStandardHeaderWithoutGeoHash(OlaApp app) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put(DeviceInfo.CLIENT_ID_KEY, DeviceInfo.getOsType());
        headers.put(DeviceInfo.OS_TYPE_KEY_HEADER, DeviceInfo.getOsType());
        headers.put("X-APP-VERSION", APP_VERSION);
        String deviceId = DeviceInfo.getDeviceId();
        if (deviceId != null) {
            headers.put("X-DEVICE-ID", deviceId);
        }
        String sessionId = CustomerSession.getSessionId();
        if (sessionId != null) {
            headers.put("X-SESSION-ID", sessionId);
        }
        return headers;
    }

    /** The standard headers and the geohash of the user's last known location, when there is one. */
    public static Map<String, String> getStandardHeader(URL url, OlaApp app) {
        Map<String, String> headers = getStandardHeaderWithoutGeoHash(app);
        Location location = app != null ? UserProfile.getInstance(app).getUserLocation() : null;
        if (location != null) {
            headers.put("X-GEOHASH", geoHash(location.getLatitude(), location.getLongitude(), GEOHASH_PRECISION));
        }
        return headers;
    }

    /** Standard base-32 geohash of the point, of the given length. */
    static String geoHash(double latitude, double longitude, int precision) {
        double[] lat = {-90.0, 90.0};
        double[] lng = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < precision) {
            double[] range = even ? lng : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            if (value >= mid) {
                ch |= 1 << (4 - bit);
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (bit < 4) {
                bit++;
            } else {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    /**
     * An id for one request: SHA-256, in hex, of its path, its body (when it has one) and the time
     * it was made.
     */
    public static String generateChecksum(byte[] path, byte[] body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            if (path != null) {
                digest.update(path);
            }
            if (body != null) {
                digest.update(body);
            }
            digest.update(String.valueOf(System.nanoTime()).getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The error's class, http status and message. */
    public static String volleyErrorToStr(VolleyError error) {
        if (error == null) {
            return "null";
        }
        NetworkResponse response = error.networkResponse;
        return String.format("%s [ status = %s, message = %s ]", error.getClass().getSimpleName(),
                response != null ? String.valueOf(response.statusCode) : "NA", error.getMessage());
    }
}
