/*
 * Wraps CryptoLib's AES encryption in a JSON envelope holding the ciphertext under "data" and a
 * fresh random IV string under "iv", so decrypt needs only that envelope. Failures are reported to
 * Sentry instead of thrown: encrypt then returns an empty string and decrypt returns null.
 */
package com.razorpay.upi.core.sdk.crypto.base

import com.razorpay.upi.core.sdk.crypto.helper.CryptoLib
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import org.json.JSONObject
import java.math.BigInteger
import java.security.SecureRandom

object CryptoManager {

    private val KEY_DATA = "data"
    private val KEY_IV = "iv"

    fun encrypt(value: String): String {
        return try {
            val random = SecureRandom()
            // A 130-bit random number written in base 32 gives at most 26 characters, and leading
            // zeros make it shorter.
            val ivString = BigInteger(130, random).toString(32)
            val encryptedValue = CryptoLib().encrypt(value, ivString)
            val jsonObject = JSONObject()
            jsonObject.put(KEY_DATA, encryptedValue)
            jsonObject.put(KEY_IV, ivString)
            jsonObject.toString()
        } catch (e: Exception) {
            Sentry.captureException(e)
            ""
        }
    }

    fun decrypt(encryptedString: String): String? {
        return try {
            val jsonObject = JSONObject(encryptedString)
            val cryptoLib = CryptoLib()
            val decryptedData = jsonObject.getString(KEY_DATA)
            val iv = jsonObject.getString(KEY_IV)
            val decryptedValue = cryptoLib.decrypt(decryptedData, iv)
            decryptedValue
        } catch (e: Exception) {
            Sentry.captureException(e)
            null
        }
    }
}
