/*
 * Stores string values encrypted with UtilCryptLib in a private SharedPreferences file, and can
 * clear that file and a second public preferences file. setProtectedValue encrypts with a fresh
 * random IV and saves a JSON object holding the ciphertext and that IV. getProtectedValue parses
 * that JSON and decrypts with the same key string and the stored IV. The private preferences and
 * one shared editor are cached in static fields on first use and reused whatever Context is passed
 * later. Encryption and decryption errors are logged and swallowed: reads return null and writes
 * are skipped.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;

public class SharedPreferenceUtil {
    private static final String NAME_PUBLIC = "rzp_turbo_views_public_preference";
    private static final String NAME_PRIVATE = "rzp_turbo_views_private_preference";

    private static final String KEY_SDK_VERSION = "sdk_version";


    /**
     * JSON field names for the ciphertext and its IV inside each stored value.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_IV = "iv";

    /**
     * Cached from the first Context passed and never reset, so clearing empties the file but keeps
     * these handles.
     */
    private static volatile SharedPreferences privatePrefs;
    private static volatile SharedPreferences.Editor privateEditor;

    static void clearAllPrefs(Context context) {
        clearPrivatePrefs(context);
        clearPublicPrefs(context);
    }

    /**
     * Reads seven protected entries, wipes both preference files, then writes the entries back.
     * The reads must come before clearAllPrefs, because it removes them. Each value is
     * re-encrypted with a new IV.
     */
    public static void clearAllPrefsExceptEssentials(Activity activity) {
        String merchantKey = getProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.MERCHANT_KEY);
        String custId = getProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.RZP_CUST_ID);
        String currentOrderId = getProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.RZP_ORDER_ID);
        String handle = getProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.HANDLE);
        String packageName = getProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.PACKAGE_NAME);
        String turboNumberMap = getProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.TURBO_UI_NUMBER_MAP);
        String mobileNumber=getProtectedValue(activity,UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER);
        clearAllPrefs(activity);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.MERCHANT_KEY, merchantKey);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.RZP_CUST_ID, custId);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.RZP_ORDER_ID, currentOrderId);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.HANDLE, handle);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.PACKAGE_NAME, packageName);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.TURBO_UI_NUMBER_MAP, turboNumberMap);
        setProtectedValue(activity, UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER, mobileNumber);
    }

    static void clearPrivatePrefs(Context context) {
        // apply writes in the background, whereas setValue and removeProtectedValue use commit,
        // which writes before returning.
        getPrivateEditor(context).clear().apply();
    }

    static void clearPublicPrefs(Context context) {
        getPublicEditor(context).clear().apply();
    }

    /**
     * All private writes go through this single editor, created once under the class lock.
     */
    private static SharedPreferences.Editor getPrivateEditor(Context context) {
        if (privateEditor == null) {
            synchronized (SharedPreferenceUtil.class) {
                if (privateEditor == null) {
                    privateEditor = getPrivatePrefs(context).edit();
                }
            }
        }
        return privateEditor;
    }

    private static SharedPreferences getPrivatePrefs(Context context) {
        if (privatePrefs == null) {
            synchronized (SharedPreferenceUtil.class) {
                if (privatePrefs == null) {
                    privatePrefs = context.getSharedPreferences(NAME_PRIVATE, Context.MODE_PRIVATE);
                }
            }
        }
        return privatePrefs;
    }

    /**
     * Returns null when the key is absent or when parsing or decryption throws. The exception is
     * only logged.
     */
    public static String getProtectedValue(Context context, String key) {
        try {
            String encryptedWithIv = getValue(context, key);
            if (encryptedWithIv == null) {
                return null;
            }
            // The stored string is the JSON object written by setProtectedValue, with the
            // ciphertext under "data" and the IV under "iv".
            JSONObject encryptedJsonObject = new JSONObject(encryptedWithIv);
            UtilCryptLib cryptLib = new UtilCryptLib();
            String json = cryptLib.decrypt(encryptedJsonObject.getString(KEY_DATA),
                    "UtilConstants.SECURE_PREF_KEY", encryptedJsonObject.getString(KEY_IV));
            return json;
        } catch (Exception e) {
            Log.e("Unable to decrypt value", e.getLocalizedMessage());
        }
        return null;
    }

    static SharedPreferences.Editor getPublicEditor(Context context) {
        // Returns a new editor on every call, unlike the cached private editor.
        return getPublicPrefs(context).edit();
    }

    private static SharedPreferences getPublicPrefs(Context context) {
        try {
            // Falls back to MODE_PRIVATE when the first mode throws, which newer Android versions
            // do for MODE_WORLD_READABLE.
            return context.getSharedPreferences(NAME_PUBLIC, Context.MODE_WORLD_READABLE);
        } catch (Exception e) {
            return context.getSharedPreferences(NAME_PUBLIC, Context.MODE_PRIVATE);
        }
    }

    private static String getValue(Context context, String key) {
        return getPrivatePrefs(context).getString(key, null);
    }

    static void removeProtectedValue(Context context, String key) {
        final SharedPreferences.Editor prefs = getPrivateEditor(context);
        prefs.remove(key);
        // commit writes the removal to disk before returning.
        prefs.commit();
        return;
    }

    static void setProtectedValue(Context context, String key, String value) {
        try {
            SecureRandom randomGenerator = new SecureRandom();
            // 130 random bits printed in base 32 give a string of at most 26 characters, since
            // 32^26 = 2^130. A new IV is generated for every write.
            String initializationVector = new BigInteger(130, randomGenerator).toString(32);

            UtilCryptLib cryptLib = new UtilCryptLib();
            String encryptedValue = cryptLib.encrypt(value, "UtilConstants.SECURE_PREF_KEY", initializationVector);

            JSONObject finalObject = new JSONObject();
            finalObject.put(KEY_DATA, encryptedValue);
            finalObject.put(KEY_IV, initializationVector);

            // Saved under the caller's key as a JSON string that getProtectedValue can parse back.
            setValue(context, key, finalObject.toString());
        } catch (Exception e) {
            Log.e("Unable to encrypt value", e.getLocalizedMessage());
        }
    }

    /**
     * Synchronized on the class, the same monitor the lazy getters lock, so concurrent setValue
     * calls don't interleave their put and commit on the shared editor.
     */
    private synchronized static void setValue(Context context, String key, String value) {
        final SharedPreferences.Editor prefs = getPrivateEditor(context);
        prefs.putString(key, value);
        prefs.commit();
    }
}
