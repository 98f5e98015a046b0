/*
 * Keeps string values in a private preferences file, optionally encrypted, and can clear that file
 * and a separate public one. setProtectedValue encrypts with UtilCryptLib under
 * AnalyticsUtil.securityKey and a fresh IV, wraps ciphertext and IV (and, in the versioned
 * overload, the SDK version) in a JSON string and stores it via setValue. getProtectedValue reads
 * that JSON back through getValue and decrypts it. The private preferences and their editor are
 * fetched once and cached, so every later call shares them whatever Context it passes.
 */
package com.razorpay.upi

import com.razorpay.upi.turbo_view.UtilCryptLib

import android.content.Context
import android.content.SharedPreferences

import java.math.BigInteger
import java.security.SecureRandom

import org.json.JSONObject

public object UtilSharedPreference {
    private const val KEY_DATA = "data"
    private const val KEY_IV = "iv"
    private const val KEY_SDK_VERSION = "sdk_version"
    private const val NAME_PRIVATE = "rzp_upi_sdk_private_preference"
    private const val NAME_PUBLIC = "rzp_upi_sdk_public_preference"

    // Initialize both as null
    private var privateEditor: SharedPreferences.Editor? = null
    /**
     * Cached on first use by getPrivatePrefs; getValue and getPrivateEditor both read through it,
     * and clearAllPrefs never resets it.
     */
    private var privatePrefs: SharedPreferences? = null

    private fun clearPrivatePrefs(context: Context) {
        // clear() with apply() removes every private key and writes to disk asynchronously, unlike
        // setValue, which commits synchronously.
        getPrivateEditor(context)!!.clear().apply()
    }

    private fun clearPublicPrefs(context: Context) {
        getPublicEditor(context).clear().apply()
    }

    private fun getPrivateEditor(context: Context): SharedPreferences.Editor? {
        if (privateEditor == null) {
            privateEditor = getPrivatePrefs(context)!!.edit()
        }
        return privateEditor
    }

    private fun getPrivatePrefs(context: Context): SharedPreferences? {
        if (privatePrefs == null) {
            privatePrefs = context.getSharedPreferences(NAME_PRIVATE, Context.MODE_PRIVATE)
        }
        return privatePrefs
    }

    // Falls back to private mode where world-readable preferences are refused
    private fun getPublicPrefs(context: Context): SharedPreferences {
        return try {
            @Suppress("deprecation")
            context.getSharedPreferences(
                NAME_PUBLIC,
                Context.MODE_WORLD_READABLE
            )
        } catch (e: Exception) {
            context.getSharedPreferences(NAME_PUBLIC, Context.MODE_PRIVATE)
        }
    }

    public fun clearAllPrefs(context: Context) {
        clearPrivatePrefs(context = context)
        clearPublicPrefs(context = context)
    }

    /**
     * Unversioned read: returns null when the key is absent and also when parsing or decryption
     * throws, since the exception is caught and not reported.
     */
    public fun getProtectedValue(context: Context, key: String): String? {
        var decrypted: String? = null
        try {
            val protectedValue = getValue(context, key) ?: return null
            val protectedValueJson = JSONObject(protectedValue)
            decrypted = UtilCryptLib().decrypt(
                protectedValueJson.getString(KEY_DATA),
                AnalyticsUtil.securityKey.value,
                protectedValueJson.getString(KEY_IV)
            )
        } catch (e: Exception) {
            e.localizedMessage
        }
        return decrypted
    }

    public fun getPublicEditor(context: Context): SharedPreferences.Editor {
        return getPublicPrefs(context).edit()
    }

    internal fun getValue(context: Context, key: String): String? {
        return getPrivatePrefs(context)!!.getString(key, null)
    }

    public fun setProtectedValue(context: Context, key: String, value: String?) {
        try {
            // 130 random bits written in base 32 give an IV string of at most 26 characters, new
            // for every write.
            val ivBytes = BigInteger(130, SecureRandom()).toString(32)
            val encryptedData = UtilCryptLib().encrypt(
                value,
                AnalyticsUtil.securityKey.value!!,
                ivBytes,
            )
            val protectedValueJson = JSONObject()
            protectedValueJson.put(KEY_DATA, encryptedData)
            protectedValueJson.put(KEY_IV, ivBytes)
            val protectedValue = protectedValueJson.toString()
            setValue(context, key, protectedValue)
        } catch (e: Exception) {
            // On any failure nothing is stored and the earlier value under the key stays as it
            // was; the error is reported and logged.
            AnalyticsUtil.reportError(e, "error", "Unable to encrypt value")
            Logger.e("Unable to encrypt value", e)
        }
    }

    /**
     * Writes through the shared cached editor and commits synchronously, so the value is on disk
     * when this returns.
     */
    internal fun setValue(context: Context, key: String, value: String) {
        val editor: SharedPreferences.Editor = getPrivateEditor(context = context)!!
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Versioned read: a stored JSON with no sdk_version entry, such as one written by the
     * three-argument setProtectedValue, makes getString throw; that is reported and logged like
     * malformed JSON or a failed decryption, and null is returned.
     */
    public fun getProtectedValue(context: Context, key: String, sdkVersion: String): String? {
        var decrypted: String? = null
        try {
            val protectedValue = getValue(
                context = context,
                key = key,
            ) ?: return null
            val protectedValueJson = JSONObject(protectedValue)
            val crypt = UtilCryptLib()
            // Values stored by another SDK version are not read back
            if (sdkVersion == protectedValueJson.getString(KEY_SDK_VERSION)) {
                decrypted = crypt.decrypt(
                    protectedValueJson.getString(KEY_DATA),
                    AnalyticsUtil.securityKey.value,
                    protectedValueJson.getString(KEY_IV)
                )
            }
        } catch (e: Exception) {
            AnalyticsUtil.reportError(e, "error", "Unable to decrypt value")
            Logger.e("Unable to decrypt value", e)
        }
        return decrypted
    }

    public fun setProtectedValue(context: Context, key: String, value: String?, sdkVersion: String?) {
        try {
            // The IV comes from BaseUtils.getRandomString here; getProtectedValue reads it from
            // the JSON either way.
            val ivBytes = BaseUtils.getRandomString()
            val encryptedData = UtilCryptLib().encrypt(
                value,
                AnalyticsUtil.securityKey.value,
                ivBytes
            )
            val protectedValueJson = JSONObject()
            protectedValueJson.put(KEY_DATA, encryptedData)
            protectedValueJson.put(KEY_IV, ivBytes)
            // A null sdkVersion makes JSONObject.put remove the key rather than store it, so the
            // versioned read of this value would then throw and return null.
            protectedValueJson.put(KEY_SDK_VERSION, sdkVersion)
            val protectedValue = protectedValueJson.toString()
            setValue(
                context = context,
                key = key,
                value = protectedValue,
            )
        } catch (e: Exception) {
            AnalyticsUtil.reportError(e, "error", "Unable to encrypt value")
            Logger.e("Unable to encrypt value", e)
        }
    } // setProtectedValue
}
