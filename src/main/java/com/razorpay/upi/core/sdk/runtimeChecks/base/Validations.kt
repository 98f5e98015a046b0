/*
 * Checks user and device input strings and returns a Boolean rather than throwing. Each public
 * validator builds on one or both of two private helpers, one for presence and one for digits-only
 * format.
 */
package com.razorpay.upi.core.sdk.runtimeChecks.base

import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.identity.model.IMetadata

object Validations {
    private const val CARD_DIGITS_LENGTH = 6
    private const val EXPIRY_DATE_LENGTH = 2

    // Returns true when every value is present and non-empty
    private fun checkEmpty(vararg values: String?): Boolean {
        // Called with no values, this returns true, since all on an empty array is true.
        return values.all { !it.isNullOrEmpty() }
    }
    private fun isNumbersOnly(value: String): Boolean {
        // The pattern is anchored at both ends and needs at least one digit, so "" and "12a" both
        // fail. The regex is rebuilt on every call.
        val numbersOnlyRegex = "^[0-9]+$".toRegex()
        return numbersOnlyRegex.matches(value)
    }

    /**
     * For example, "250" passes, while "2.50", "-5" and "" fail.
     */
    fun validateAmount(amount:String): Boolean {
        // Check if all required fields are present
        if (!checkEmpty(amount)) {
            return false
        }
        // Validate amount is in numbers only format
        if(!isNumbersOnly(amount)){
            return false
        }
        return true
    }

    /**
     * Only lengths and digits are checked: six digits for lastSixDigits and two digits each for
     * month and year. For example, "123456", "07" and "29" pass, but a month of "7" fails on
     * length.
     */
    fun validateCardDetails(card: Card): Boolean {
        return card.lastSixDigits.length == CARD_DIGITS_LENGTH &&
                isNumbersOnly(card.lastSixDigits) && card.expiryYear.length == EXPIRY_DATE_LENGTH &&
                card.expiryMonth.length == EXPIRY_DATE_LENGTH &&
                isNumbersOnly(card.expiryMonth) && isNumbersOnly(card.expiryYear)
    }

    /**
     * Only presence is checked. Each of the eleven strings, drawn from the device details, the
     * location details and the two arguments, must be non-null and non-empty, and their formats
     * are not inspected.
     */
    fun validateMetadata(
        metadata:IMetadata,
        deviceFingerprint:String,
        deviceType:String
    ):Boolean{
    // Check if all required fields are present
        return checkEmpty(
            metadata.registerDeviceDetails.app,
            metadata.deviceLocationDetails.ip,
            metadata.deviceLocationDetails.geoCode,
            deviceType,
            deviceFingerprint,
            metadata.registerDeviceDetails.manufacturer,
            metadata.registerDeviceDetails.model,
            metadata.registerDeviceDetails.os,
            metadata.registerDeviceDetails.osVersion,
            metadata.registerDeviceDetails.ssid,
            metadata.registerDeviceDetails.uuid
        )

    }

}
