/*
 * Provides AES-GCM encryption and decryption with a key from config and a caller-supplied IV
 * string, RSA encryption with a Base64-wrapped PEM public key, random salts and hex digests.
 * encrypt and decrypt both go through one private routine that fills the key and IV buffers,
 * initialises the shared cipher and Base64-encodes or decodes. The RSA path decodes the key text,
 * strips the PEM markers and builds an X.509 key before encrypting. Output strings are Base64
 * without line breaks.
 */
package com.razorpay.upi.core.sdk.crypto.helper

import android.util.Base64
import com.razorpay.upi.core.sdk.config.base.Config
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoLib {
    /**
     * One AES/GCM cipher per instance, re-initialised on every call; Cipher objects are not
     * thread-safe, so an instance is not to be shared across threads.
     */
    private var cipher: Cipher
    /**
     * These buffers persist across calls, and each call overwrites only their leading bytes, so an
     * IV shorter than one used earlier on the same instance leaves the tail of the earlier IV in
     * place.
     */
    private var _key: ByteArray = ByteArray(Config.CL_KEY_SIZE)
    private var _iv: ByteArray = ByteArray(Config.CL_IV_SIZE)

    init {
        cipher = Cipher.getInstance("AES/GCM/NoPadding")
    }

    enum class CipherMode {
        ENCRYPT, DECRYPT
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    private fun encryptDecrypt(
        inputText: String,
        mode: CipherMode,
        initVector: String
    ): String {
        // Copies at most the buffer size: a longer key or IV is truncated, and a shorter one
        // leaves the remaining buffer bytes as they were.
        val keyCopySize =
            if (Config.CL_RZP_CRYPTO_KEY.toByteArray().size > _key.size)
                _key.size
            else Config.CL_RZP_CRYPTO_KEY.toByteArray().size

        val ivCopySize
        =
            if (initVector.toByteArray().size > _iv.size)
                _iv.size
            else initVector.toByteArray().size
        System.arraycopy(Config.CL_RZP_CRYPTO_KEY.toByteArray(), 0, _key, 0, keyCopySize)
        System.arraycopy(initVector.toByteArray(), 0, _iv, 0, ivCopySize)
        val keySpec = SecretKeySpec(_key, "AES")
        val ivSpec = IvParameterSpec(_iv)
        var finalText = ""

        if (mode == CipherMode.ENCRYPT) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            // GCM output carries the authentication tag after the ciphertext, so decryption throws
            // a BadPaddingException subtype if the data, key or IV differs.
            finalText = Base64.encodeToString(
                cipher.doFinal(inputText.toByteArray()),
                Base64.NO_WRAP
            )
        }
        if (mode == CipherMode.DECRYPT) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            // The decoded bytes are read back as UTF-8, matching toByteArray in the encrypt
            // branch.
            finalText = String(
                cipher.doFinal(
                    Base64.decode(
                        inputText.toByteArray(),
                        Base64.NO_WRAP
                    )
                )
            )
        }
        return finalText
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    fun encrypt(plainText: String, iv: String): String {
        return encryptDecrypt(plainText, CipherMode.ENCRYPT, iv)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    fun decrypt(encryptedText: String, iv: String): String {
        return encryptDecrypt(encryptedText, CipherMode.DECRYPT, iv)
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * PKCS#1 v1.5 padding limits the plaintext to the key length in bytes minus 11, for example
     * 245 bytes for a 2048-bit key, and longer input throws.
     */
    fun encryptViaRSA(plainText: String, publicKey: String): String {
        val key = generatePublicKeyFromString(publicKey)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(
            cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8)), Base64.NO_WRAP
        )
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun generatePublicKeyFromString(publicKey: String): PublicKey {
        // The argument is Base64 of PEM text, so it is decoded once to text, and the PEM body is
        // then decoded again to DER bytes; a body of 32 characters or fewer is rejected with
        // IllegalArgumentException.
        var encryptKey = parsePem(getDecodedBase64PublicKey(publicKey))
        require(
            !(encryptKey.length <= 32)
        ) { "Parsed encryption key is empty" }
        return KeyFactory.getInstance(
            "RSA"
        )
            .generatePublic(
                X509EncodedKeySpec(Base64.decode(encryptKey, Base64.NO_WRAP))
            )
    }

    private fun getDecodedBase64PublicKey(encryptKey: String): String {
        return String(Base64.decode(encryptKey, Base64.NO_WRAP), StandardCharsets.UTF_8)
    }

    fun getSalt(): String {
        val random = SecureRandom()
        // Produces CL_SALT_LENGTH random bytes, Base64-encoded without line breaks.
        val bytes = ByteArray(Config.CL_SALT_LENGTH)
        random.nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    private fun parsePem(publicKeyBase64: String): String {
        val pemContent = publicKeyBase64.trim().lines()
        val beginMarker = Regex("^-+BEGIN\\s+[A-Z\\s]+-+$")
        val endMarker = Regex("^-+END\\s+[A-Z\\s]+-+$")

        // Without a BEGIN line the body starts at the first line, and without an END line it runs
        // to the last; for example, a BEGIN line, "AAA", "BBB" and an END line join to "AAABBB".
        val startIndex =
            pemContent.indexOfFirst { beginMarker.matches(it) }.takeIf { it >= 0 }?.plus(1) ?: 0
        val endIndex = pemContent.indexOfLast { endMarker.matches(it) }
            .takeIf { it >= 0 } ?: pemContent.size

        val pemBody = pemContent.subList(startIndex, endIndex).joinToString("")
        return pemBody
    }

    /**
     * Each digest byte becomes two lowercase hex digits, with negative bytes taken as unsigned, so
     * -1 gives "ff"; an unknown algorithm name throws NoSuchAlgorithmException.
     */
    fun hashString(input: String, algorithm: String): String {
        return MessageDigest
            .getInstance(algorithm)
            .digest(input.toByteArray())
            .fold(StringBuilder(), { sb, it -> sb.append(String.format("%02x", it)) })
            .toString()
    }
}
