/*
 * Contract for deciding whether an HTTPS connection passes pin checks; as a fun interface, a
 * lambda can implement it.
 */
package com.razorpay.upi.networklayer

import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

fun interface PinChecker {
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, SSLException::class)
    fun matchesPin(connection: HttpsURLConnection): Boolean
}
