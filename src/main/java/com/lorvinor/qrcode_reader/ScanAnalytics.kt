/*
 * Collects the scanner's analytics events for the scanning page, permissions, hardware, pricing
 * and booking, and sends each one through AnalyticsHelper.analytics; nothing is sent while that
 * tracker is null. Events with parameters pass a freshly built HashMap of string values.
 */
package com.lorvinor.qrcode_reader

object ScanAnalytics {

    // Offline Scanning Page Events
    
    @JvmStatic
    fun trackOfflineScanningLoaded() {
        AnalyticsHelper.analytics?.trackEvent("offline_qr_scanning_page_loaded")
    }

    /**
     * QrCodeAutoActivity sends "valid" with the scanned text, or "invalid" with the literal
     * "url_null" when the value is blank.
     */
    @JvmStatic
    fun trackOfflineQrScanned(status: String, url: String) {
        val map = hashMapOf(
            "status" to status,
            "url" to url
        )
        AnalyticsHelper.analytics?.trackEventWithParams("offline_qr_code_scanned", map)
    }

    /**
     * source names the calling screen; QrCodeAutoActivity passes "qr_code_auto".
     */
    @JvmStatic
    fun trackPermissionSettingsNavigation(source: String) {
        val map = hashMapOf(
            "source" to source
        )
        AnalyticsHelper.analytics?.trackEventWithParams("camera_perm_setting_screen_navigation", map)
    }

    /**
     * QrCodeAutoActivity passes "ON" or "OFF", matching the torch state it is switching to.
     */
    @JvmStatic
    fun trackFlashToggled(status: String) {
        val map = hashMapOf(
            "status" to status
        )
        AnalyticsHelper.analytics?.trackEventWithParams("camera_flash_cta_clicked", map)
    }

    @JvmStatic
    fun trackOfflineScanningClosed() {
        AnalyticsHelper.analytics?.trackEvent("offline_scanning_page_btnclose_clicked")
    }

    // Common Events
    
    fun trackPermissionGranted() {
        // This uses the same event name as QrCodeAnalytics.trackPermissionGranted, and the denied
        // event below likewise matches QrCodeAnalytics. Neither method has @JvmStatic, so Java
        // callers reach them through INSTANCE.
        AnalyticsHelper.analytics?.trackEvent("qr_camera_permission_granted")
    }

    fun trackPermissionDenied() {
        AnalyticsHelper.analytics?.trackEvent("qr_camera_permission_denied")
    }

    /**
     * QrCodeAutoActivity sends this from onStart when the device reports no camera feature.
     */
    @JvmStatic
    fun trackHardwareCameraUnsupported(source: String) {
        val map = hashMapOf(
            "source" to source
        )
        AnalyticsHelper.analytics?.trackEventWithParams("hardware_camera_not_supported", map)
    }

    // Pricing Events
    
    @JvmStatic
    fun trackPricingCallTriggered() {
        AnalyticsHelper.analytics?.trackEvent("trigger_offline_auto_pricing_call")
    }

    @JvmStatic
    fun trackPricingSuccess() {
        AnalyticsHelper.analytics?.trackEvent("offline_auto_pricing_success")
    }

    /**
     * reason is forwarded unchanged as the only parameter.
     */
    @JvmStatic
    fun trackPricingFailure(reason: String) {
        val map = hashMapOf(
            "reason" to reason
        )
        AnalyticsHelper.analytics?.trackEventWithParams("offline_auto_pricing_failure", map)
    }

    // Booking Events
    
    @JvmStatic
    fun trackOfflineAutoBooking(locationServiceEnabled: Boolean) {
        // The boolean is sent as the string "true" or "false", because the tracker accepts only
        // string values.
        val map = hashMapOf(
            "is_location_service_enabled" to locationServiceEnabled.toString()
        )
        AnalyticsHelper.analytics?.trackEventWithParams("initiate_offline_auto_booking", map)
    }
}
