/*
 * Sends QR scanning events through AnalyticsHelper.analytics; the safe call means each method does
 * nothing while that tracker is null. The scan event carries status and url as string parameters,
 * and the other events carry none.
 */
package com.lorvinor.qrcode_reader

object QrCodeAnalytics {

    fun trackPermissionGranted() {
        AnalyticsHelper.analytics?.trackEvent("qr_camera_permission_granted")
    }

    fun trackPermissionDenied() {
        AnalyticsHelper.analytics?.trackEvent("qr_camera_permission_denied")
    }

    /**
     * Exposed as a static method to Java callers; the map is built fresh on each call, so the
     * tracker gets its own instance.
     */
    @JvmStatic
    fun trackQrCodeScanned(status :String, url :String) {
        val map =  hashMapOf("status" to status,
            "url"  to  url)
        AnalyticsHelper.analytics?.trackEventWithParams("qr_code_scanned", map)
    }

    @JvmStatic
    fun trackScanningPageLoaded() {
        AnalyticsHelper.analytics?.trackEvent("qr_scanning_page_loaded")
    }

    @JvmStatic
    fun trackScanningPageClosed() {
        AnalyticsHelper.analytics?.trackEvent("qr_scanning_page_btnclose_clicked")
    }
}
