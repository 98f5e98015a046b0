/*
 * Stores string values in a private SharedPreferences file after encrypting them with
 * UtilCryptLib, and reads them back by decrypting. putSecure generates a random IV and stores a
 * JSON object holding the Base64 ciphertext under data and the IV under iv; getSecure reverses
 * this, and both log and swallow failures. The preferences and one shared editor are cached
 * statically on first use. clearAll empties them together with a second, public preferences file.
 */
package com.razorpay.upi.turbo_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;

public final class SecurePrefs {
    public static volatile SharedPreferences privatePrefs;
    public static volatile SharedPreferences.Editor privateEditor;

    public static void clearAll(Context context) {
        getEditor(context).clear().apply();

        SharedPreferences publicPref = context.getSharedPreferences("rzp_turbo_views_public_preference", Context.MODE_PRIVATE);
        publicPref.edit().clear().apply();
    }

    /**
     * Double-checked lazy creation of one editor shared by every caller; the volatile field makes
     * the created instance visible across threads.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        if(privateEditor == null) {
            synchronized (SecurePrefs.class) {
                if(privateEditor == null) {
                    privateEditor = getPrefs(context).edit();
                }
            }
        }
        return privateEditor;
    }

    /**
     * The first Context passed decides which preferences get cached; later contexts are ignored.
     */
    public static SharedPreferences getPrefs(Context context) {
        if(privatePrefs == null) {
            synchronized (SecurePrefs.class) {
                if(privatePrefs == null) {
                    privatePrefs = context.getSharedPreferences("rzp_turbo_views_private_preference", Context.MODE_PRIVATE);
                }
            }
        }
        return privatePrefs;
    }

    public static void putSecure(Context context, String key, String value) {
        if (value == null) {
            return;
        }

        try {
            SecureRandom random = new SecureRandom();
            // 130 random bits in base 32 give at most 26 characters, and UtilCryptLib uses only
            // the first 16 bytes as the IV.
            String iv = new BigInteger(130, random).toString(32);
            UtilCryptLib cryptLib = new UtilCryptLib();
            String encValue = cryptLib.encrypt(value, "UtilConstants.SECURE_PREF_KEY", iv);
            JSONObject jsonOb = new JSONObject();
            jsonOb.put("data", encValue);
            jsonOb.put("iv", iv);
            String jsonVal = jsonOb.toString();
            // Put and commit run under the class lock because the editor is shared; commit writes
            // synchronously.
            synchronized (SecurePrefs.class) {
                SharedPreferences.Editor editor = getEditor(context);
                editor.putString(key, jsonVal);
                editor.commit();
            }
        } catch (Exception unableToEnc) {
            Log.e("Unable to encrypt value", unableToEnc.getLocalizedMessage());
        }
    }

    public static String getSecure(Context context, String key) {
        try {
            String jsonVal = getPrefs(context).getString(key, null);
            // A missing key returns null without decrypting; a corrupt entry also ends in null
            // through the catch.
            if (jsonVal == null) {
                return null;
            }

            JSONObject jsonOb = new JSONObject(jsonVal);
            UtilCryptLib cryptLib = new UtilCryptLib();
            return cryptLib.decrypt(jsonOb.getString("data"), "UtilConstants.SECURE_PREF_KEY", jsonOb.getString("iv"));
        } catch (Exception unableTo) {
            Log.e("Unable to decrypt value",unableTo.getLocalizedMessage());
            return null;
        }
    }
}
