/*
 * Sends safety-feature analytics events through Analytics.trackEvent, with one fixed event name
 * per method and optional string properties. @JvmStatic lets Java code call each method directly
 * on SafetyAnalytics without going through INSTANCE.
 */
package yoda.rearch.core.rideservice

import yoda.analytics.Analytics

object SafetyAnalytics {
    @JvmStatic
    fun trackCallSafetyLineClick() {
        Analytics.trackEvent("call_ola_safety_line_click")
    }

    @JvmStatic
    fun trackCallPoliceConfirmationDialogShown() {
        Analytics.trackEvent("call_police_confirmation_dialog_shown")
    }

    @JvmStatic
    fun trackCallPoliceNegativeCtaClick() {
        Analytics.trackEvent("call_police_negative_cta_click")
    }

    @JvmStatic
    fun trackCallPolicePositiveCtaClick() {
        Analytics.trackEvent("call_police_positive_cta_click")
    }

    @JvmStatic
    fun trackCallPoliceSuccessDialogShown() {
        Analytics.trackEvent("call_police_success_dialog_shown")
    }

    @JvmStatic
    fun trackDialerWithDtmfNumberOpened() {
        Analytics.trackEvent("dialer_with_dtmf_number_opened")
    }

    @JvmStatic
    fun trackDtmfResponse(status: String, validResponse: Boolean) {
        // The Boolean is interpolated into the string "true" or "false" because the property map
        // holds strings only.
        Analytics.trackEvent("get_dtmf_response", hashMapOf("status" to status, "is_valid_response" to "$validResponse"))
    }

    @JvmStatic
    fun trackEmergencyDialogShown(source: String) {
        // The source value is forwarded unchanged as the event's only property.
        Analytics.trackEvent("emergency_dialog_shown", hashMapOf("source" to source))
    }

    @JvmStatic
    fun trackNotifyEmergencyContacts() {
        Analytics.trackEvent("notify_emergency_contacts")
    }

    @JvmStatic
    fun trackCallPoliceClick(isPoliceIntegratedCity: Boolean?) {
        // A null flag is interpolated as the literal string "null", so events with an unknown city
        // status can be told apart from true and false.
        Analytics.trackEvent("safety_call_police_click", hashMapOf("is_police_integrated_city" to "$isPoliceIntegratedCity"))
    }

    @JvmStatic
    fun trackInformPoliceApiResponse(status: String) {
        // The status string is sent as given, with no mapping or validation here.
        Analytics.trackEvent("safety_inform_police_api_response", hashMapOf("status" to status))
    }

    @JvmStatic
    fun trackSosSubmitted() {
        Analytics.trackEvent("safety_sos_submitted")
    }

    @JvmStatic
    fun trackShareDetailsClick() {
        Analytics.trackEvent("safety_share_details_click")
    }
}
