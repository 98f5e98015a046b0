package com.razorpay

/** Linking driven by the merchant's own screens: each step arrives as an action. */
interface UpiTurboLinkAccountListener {
    fun onResponse(action: UpiTurboLinkAction)
}
