/*
 * Builds a new TurboPaymentBridge on each call. It is bound to the fragment's current shared
 * WebView and a fresh analytics logger.
 */
package com.lorvinor.customer.ui

internal object PwaBridgeProvider : () -> TurboPaymentBridge {
    override fun invoke(): TurboPaymentBridge {
        val turboPaymentBridge = TurboPaymentBridge(SelfServeFragment.getWebViewCompanion(), PwaRazorpayAnalytics())
        return turboPaymentBridge
    }
}
