/*
 * PinChecker whose matchesPin returns true for every https connection.
 */
package com.razorpay.upi.networklayer

import javax.net.ssl.HttpsURLConnection

class TrustAllSslPinning : PinChecker {
    override fun matchesPin(connection: HttpsURLConnection): Boolean {
        return true
    }
}
