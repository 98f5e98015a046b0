/*
 * Checks whether the stored token expiry has passed, and computes a new expiry a fixed number of
 * days from now.
 */
package com.razorpay.upi.core.sdk.commonLibrary.helpers

import android.app.Activity
import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import java.util.concurrent.TimeUnit

object Token {

    fun isTokenExpired(viewDelegate: Activity): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        val expirationTimestamp = SharedPreferenceManager.getString(viewDelegate, "npci_token_expiration_timestamp")
        // A missing or non-numeric stored value counts as expired, and so does the exact expiry
        // instant.
        return expirationTimestamp?.toLongOrNull() == null || currentTimestamp >= expirationTimestamp.toLong()
    }

    fun getTokenExpiryTimestamp(): Long {
        val expiryInMilliseconds = TimeUnit.DAYS.toMillis(Config.TOKEN_EXPIRY_DAYS)
        return System.currentTimeMillis() + expiryInMilliseconds
    }
}
