/*
 * MerchantInfo carries the merchant and customer identity and persists it. saveToSharedPreferences
 * writes the five values under the keys in SHARED_PREF_KEYS, and getStoredObject reads them back
 * under the same keys. checkCustomerIdMismatch then lets a fresh MerchantInfo be compared with the
 * stored one.
 */
package com.razorpay.upi

import android.content.Context

class MerchantInfo(
    val merchantKey: String?,
    val customerId: String?,
    val mobileNumber: String?,
    val handle: String?,
    val packageName: String?
) {
    /**
     * Only customerId and mobileNumber are compared; merchantKey, handle and packageName may
     * differ freely. Two nulls count as equal. For example, the same customerId with mobile
     * numbers "1" and "2" returns CUSTOMER_ID_MISMATCH.
     */
    fun checkCustomerIdMismatch(merchantInfo: MerchantInfo): Error? {
        return if (customerId == merchantInfo.customerId && mobileNumber == merchantInfo.mobileNumber)
            null
        else
            Error(
                "CUSTOMER_ID_MISMATCH",
                "The customer id passed and the one used when registering are not same"
            )
    }

    /**
     * Each of the five values is written under its own key from SHARED_PREF_KEYS, so
     * getStoredObject can read all five back.
     */
    fun saveToSharedPreferences(context: Context) {
        with(UtilSharedPreference) {
            setProtectedValue(context, SHARED_PREF_KEYS.RZP_CUST_ID, customerId)
            setProtectedValue(context, SHARED_PREF_KEYS.HANDLE, handle)
            setProtectedValue(context, SHARED_PREF_KEYS.PACKAGE_NAME, packageName)
            setProtectedValue(context, SHARED_PREF_KEYS.MERCHANT_KEY, merchantKey)
            setProtectedValue(context, SHARED_PREF_KEYS.MOBILE_NUMBER, mobileNumber)
        }
    }

    companion object {
        /**
         * These key strings are vars, so reassigning one at runtime would make later reads miss
         * values saved under the old name.
         */
        class SHARED_PREF_KEYS {
            companion object {
                var RZP_CUST_ID: String = "rzp_cust_id"
                var MERCHANT_KEY: String = "merchant_key"
                var HANDLE: String = "handle"
                var PACKAGE_NAME: String = "package_name"
                var MOBILE_NUMBER: String = "mobile_number"
            }
        }

        /**
         * The read order differs from the constructor order, but the arguments are passed by
         * matching variable, so each value reaches its own property.
         */
        fun getStoredObject(context: Context): MerchantInfo {
            with(UtilSharedPreference) {
                val customerId = getProtectedValue(context, SHARED_PREF_KEYS.RZP_CUST_ID)
                val handle = getProtectedValue(context, SHARED_PREF_KEYS.HANDLE)
                val merchantKey = getProtectedValue(context, SHARED_PREF_KEYS.MERCHANT_KEY)
                val packageName = getProtectedValue(context, SHARED_PREF_KEYS.PACKAGE_NAME)
                val mobileNumber = getProtectedValue(context, SHARED_PREF_KEYS.MOBILE_NUMBER)
                return MerchantInfo(merchantKey, customerId, mobileNumber, handle, packageName)
            }
        }
    }
}
