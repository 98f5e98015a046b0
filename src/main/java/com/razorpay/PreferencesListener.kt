package com.razorpay

import com.razorpay.upi.Callback
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi

/** Answers the preferences: accounts other than the order's TPV accounts are allowed unless the order restricts them. */
interface PreferencesListener : Callback<Any> {
    fun onError(error: Error?)
    fun onPreferences(preferences: Preferences?)

    override fun onSuccess(result: Any) = onPreferences(Preferences(!RazorpayUpi.isRestrictedBankAccount()))
    override fun onFailure(error: Error) = onError(error)
}
