// Stand-in for Encryptor of the Amazon Pay instrumentation library: seals an upload for the events
// service with a fresh AES-GCM session key, itself sealed with the service's RSA public key. That key
// belongs to the service and is not here: it is read from the setting apay.events.publicKey (Base64
// X.509); with none set, encrypt fails and the file waits.
package com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor

import android.util.Base64
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

class Encryptor(private val clientId: String) {

    fun encrypt(plainText: String): Map<String, String?> {
        val publicKeyText = System.getProperty("apay.events.publicKey", "")
        check(publicKeyText.isNotEmpty()) { "No public key of the events service is set" }
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKeyText, Base64.NO_WRAP)))
        val sessionKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val data = Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.ENCRYPT_MODE, sessionKey, GCMParameterSpec(128, iv))
            doFinal(plainText.toByteArray())
        }
        val sealedKey = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding").run {
            init(Cipher.ENCRYPT_MODE, publicKey)
            doFinal(sessionKey.encoded)
        }
        return mapOf(
            "iv" to Base64.encodeToString(iv, Base64.NO_WRAP),
            "encryptedSessionKey" to Base64.encodeToString(sealedKey, Base64.NO_WRAP),
            "encryptedData" to Base64.encodeToString(data, Base64.NO_WRAP),
            "clientId" to clientId
        )
    }
}
