package com.razorpay.upi.core.sdk.crypto.helper

import android.util.Base64
import android.util.Log
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/*
* Cryptological functions
* */
class KNPCICryptoLib {

    /* AES-encryption (AES/GCM/NoPadding).
    * The output is in the form of a byte array */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Output is the ciphertext followed by the 128-bit GCM tag, so it is always 16 bytes longer
     * than the plaintext.
     */
    fun aesEncrypt(plaintext: ByteArray?, key: ByteArray?, random: String?): ByteArray? {
        val keySpec = SecretKeySpec(key, "AES")

        // The Base64 random string is decoded into the GCM IV; the tag length is fixed at 128
        // bits.
        val gcmSpec = GCMParameterSpec(128, Base64.decode(random, Base64.NO_WRAP))

        val cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec)
        return cipher.doFinal(plaintext)
    }

    /* Converts a Base64 encoded string to a property formatted ByteArray */
    @Throws(IOException::class)
    fun base64StringToByteArray(encodedString: String): ByteArray {
        val decodeString = Base64.decode(encodedString, Base64.NO_WRAP)

        // Each byte becomes two lowercase hex digits, e.g. -1 becomes "ff".
        val hex = decodeString.joinToString("") { x: Byte -> "%02x".format(x) }

        val arr = ByteArray(hex.length/2)
        for (i in 0 until hex.length step 2) {
            val binStr = hex.substring(i, i+2)
            // Parsing "ff" gives 255, and toByte wraps it back to -1, so the result holds the same
            // bytes as the decoded input.
            arr[i/2] = binStr.toInt(16).toByte()
        }

        return arr
    }

    /* Takes in a raw string and a random string
    * The random string is first base64-decoded into a byte array
    * This byte array is used as a salt during the hashing process
    * The raw string is hashed in its utf-8 encoding
    * The return value is the byte array of the hash.
    * */
    fun sha256Bytes(s: String, random: String?): ByteArray? {
        try {
            val randomBytes = Base64.decode(random, Base64.NO_WRAP)

            val digest = MessageDigest.getInstance("SHA-256")
            // The salt is fed in before the text, so the hash covers salt bytes then UTF-8 text.
            digest.update(randomBytes)
            return digest.digest(s.toByteArray(charset = Charset.forName("UTF-8")))
        } catch(e: Exception  ) {
            // Any failure is reported and logged, then null is returned instead of throwing.
            Sentry.captureException(e);
            Log.d("Exception", "Error generating hash ", e)
        }

        return null
    }
}
