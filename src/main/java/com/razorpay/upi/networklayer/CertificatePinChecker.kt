/*
 * Checks that an HTTPS connection's server chain, as verified by the platform's default trust
 * store for the URL's host, matches at least one configured pin set. A pin is the Base64 SHA-256
 * of a certificate's encoded public key, and a set matches only when it contains the pin of every
 * certificate in the verified chain. An empty pin list accepts any connection. Handshake, key,
 * algorithm and trust failures surface as SSLException.
 */
package com.razorpay.upi.networklayer

import android.net.http.X509TrustManagerExtensions
import android.util.Base64
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLKeyException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CertificatePinChecker(val pins: ArrayList<ArrayList<String>>) : PinChecker {
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, SSLException::class)
    override fun matchesPin(connection: HttpsURLConnection): Boolean {
        val trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trusted CA store.
        trustFactory.init(null as KeyStore?)
        val trustManagerArr = trustFactory.trustManagers

        var x509TrustManager: X509TrustManager? = null
        // The first X509TrustManager found is used, since X509TrustManagerExtensions needs one to
        // return the verified chain.
        for (item in trustManagerArr) {
            if (item is X509TrustManager) {
                x509TrustManager = item
                break
            }
        }

        // With no pin sets the loop never runs, so the chain is not fetched and the check passes.
        var matchedAnyPin = pins.isEmpty()

        // Match pins with server certificate pins
        try {
            val extensions = X509TrustManagerExtensions(x509TrustManager)
            pinLoop@for (validPins in pins) {
                // Every certificate of the verified chain has to be in this pin set
                var matched = true
                // Describes the verified chain
                var certChainMsg = ""

                // Each pin set gets a fresh digest, and digest() resets it, so each pin hashes
                // exactly one certificate's key.
                val sha256 = MessageDigest.getInstance("SHA-256")
                for (cert in getVerifiedCertificates(extensions, connection)) {
                    val publicKeyBytes = cert.publicKey.encoded
                    sha256.update(publicKeyBytes, 0, publicKeyBytes.size)
                    val pin = Base64.encodeToString(sha256.digest(), Base64.NO_WRAP)
                    certChainMsg += "    sha256/" + pin + " : " + cert.subjectDN + "\n"

                    // For example, with pin sets [[A, B], [C]], a chain hashing to A and B matches
                    // the first set, while a chain hashing to A and C matches neither and the
                    // method returns false.
                    matched = matched && validPins.contains(pin)
                }

                if (matched) {
                    matchedAnyPin = true
                    break@pinLoop
                }
            }
        } catch (e: SSLHandshakeException) {
            throw SSLException(e)
        } catch (e: SSLKeyException) {
            throw SSLException(e)
        } catch (e: NoSuchAlgorithmException) {
            throw SSLException(e)
        }

        return matchedAnyPin
    }

    companion object {
        @Throws(SSLException::class)
        private fun getVerifiedCertificates(
            trustManagerExtension: X509TrustManagerExtensions,
            connection: HttpsURLConnection
        ): List<X509Certificate> {
            return try {
                val serverCerts = connection.serverCertificates
                // The verified chain is checked against the trust store and the host name, with
                // "RSA" as the auth type, and an untrusted chain throws CertificateException.
                trustManagerExtension.checkServerTrusted(
                    Arrays.copyOf(serverCerts, serverCerts.size, Array<X509Certificate>::class.java),
                    "RSA",
                    connection.url.host
                )
            } catch (e: SSLPeerUnverifiedException) {
                throw SSLException(e)
            } catch (e: CertificateException) {
                throw SSLException(e)
            }
        }
    }
}
