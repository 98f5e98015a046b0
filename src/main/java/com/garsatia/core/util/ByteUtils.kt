/*
 * Turns bytes into uppercase hex, draws random bytes, masks typed or pasted text and builds a
 * dash-joined key from a fixed prefix, a signature and a SHA-256 digest. prep passes its input
 * through the private hash, which digests the string's UTF-8 bytes and formats them with
 * bytesToHexString.
 */
package com.garsatia.core.util

import androidx.annotation.Keep
import java.security.MessageDigest
import java.security.SecureRandom

@Keep
object ByteUtils {

    private fun hash(string: String): String {
        val hashedBytes = MessageDigest.getInstance("SHA-256").run {
            update(string.toByteArray())
            digest()
        }

        return bytesToHexString(hashedBytes)
    }

    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuffer()
        for (i in bytes.indices) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
            // "ff" rather than "ffffffff"; one-digit values get a leading zero, so {10, -1}
            // becomes "0AFF".
            val hex = Integer.toHexString(0xFF and bytes[i].toInt())
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString().uppercase()
    }

    /**
     * A negative amount makes ByteArray throw; zero returns an empty array.
     */
    fun getSomeBytes(amount: Int): ByteArray {
        val sr: SecureRandom = SecureRandom.getInstance("SHA1PRNG")

        val randomBytes = ByteArray(amount)
        sr.nextBytes(randomBytes)
        return randomBytes
    }

    // Masks digits and Latin letters, and flags whether the raw input looked like a card number.
    fun obfuscateInput(input: String): Map<String, Any> {
        // Twelve to sixteen repeats plus the final digit accept 13 to 17 digits, with spaces or
        // dashes allowed between them.
        val cardRegex = "\\b(?:\\d[ -]*){12,16}\\d\\b".toRegex()

        // The card check runs on the raw input, so masking does not affect it; "Ab 12" becomes "XX
        // 00".
        var cleanedInput: String = Regex("\\d").replace(input, "0")
        cleanedInput = Regex("[a-zA-Z\\u00C0-\\u017F]").replace(cleanedInput, "X")

        return mapOf("pastedValue" to cleanedInput, "panCleaned" to cardRegex.containsMatchIn(input))
    }

    /**
     * The digest part is always 64 hex characters, e.g. signature "s" gives "rvnand-s-" followed
     * by 64 characters.
     */
    fun prep(signature: String, input: String): String {
        val separator = "-"
        return "rvnand$separator$signature$separator${ByteUtils.hash(input)}"
    }
}
