package com.razorpay

/** Prefetch-and-link driven by the merchant's own screens: each step arrives as an action. */
interface UpiTurboPrefetchLinkAccountsListener {
    fun onResponse(action: UpiTurboLinkAction)
}
