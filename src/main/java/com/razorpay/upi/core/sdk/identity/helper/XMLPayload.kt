/*
 * Caches a key code and an XML payload in shared preferences, reached through an Activity. Every
 * setXMLPayload call also writes a fresh expiry 24 hours ahead. isStoreValid accepts the cache
 * only when both the expiry and the payload are non-empty and the expiry is still in the future.
 * The key code has no expiry check of its own.
 */
package com.razorpay.upi.core.sdk.identity.helper

import android.app.Activity
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager

internal object XMLPayload {
  private const val HOUR_TO_ADD: Int = 24
  private const val MINUTES_IN_HOURS: Int = 60
  private const val SECONDS_IN_MINUTES: Int = 60
  private const val CONVERT_TO_MILLISECONDS: Int = 1000

  private fun getStoreExpiry(viewDelegate: Activity): String {
    return SharedPreferenceManager.getString(viewDelegate, "npci_payload_expiry")
        .orEmpty()
  }

  private fun getStoreExpiryTimeStamp(): String {
    // Now plus 24 × 60 × 60 × 1000 = 86,400,000 ms. This fits in Int before being added to the
    // Long clock and is stored as a decimal string.
    return ((System.currentTimeMillis()) +
            (HOUR_TO_ADD) * MINUTES_IN_HOURS * SECONDS_IN_MINUTES * CONVERT_TO_MILLISECONDS)
        .toString()
  }

  private fun setStoreExpiry(viewDelegate: Activity) {
    SharedPreferenceManager.setString(
        viewDelegate, "npci_payload_expiry", getStoreExpiryTimeStamp())
  }

  fun getKeyCode(viewDelegate: Activity): String {
    return SharedPreferenceManager.getString(viewDelegate, "npci_key_code").orEmpty()
  }

  fun getXMLPayload(viewDelegate: Activity): String {
    return SharedPreferenceManager.getString(viewDelegate, "npci_xml_payload").orEmpty()
  }

  fun isStoreValid(viewDelegate: Activity): Boolean {
    val expiryTime = getStoreExpiry(viewDelegate)
    // A missing preference comes back as empty through orEmpty, so it counts as invalid.
    if (expiryTime.isEmpty()) return false

    val xmlPayload = getXMLPayload(viewDelegate)
    if (xmlPayload.isEmpty()) return false

    // A stored expiry that is not numeric makes toLong throw NumberFormatException.
    return System.currentTimeMillis() < expiryTime.toLong()
  }

  fun setKeyCode(viewDelegate: Activity, keyCode: String) {
    SharedPreferenceManager.setString(viewDelegate, "npci_key_code", keyCode)
  }

  fun setXMLPayload(viewDelegate: Activity, xmlPayload: String) {
    SharedPreferenceManager.setString(viewDelegate, "npci_xml_payload", xmlPayload)
    setStoreExpiry(viewDelegate)
  }
}
