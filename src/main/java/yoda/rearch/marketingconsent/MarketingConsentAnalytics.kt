/*
 * Sends the consent screen's analytics events, each as a string map passed to the shared tracker.
 * The screen-shown and accepted events carry the base parameters, the SIM country and the GAID.
 * The opt-out event carries a fixed source and value, plus the device ID when there is one. The
 * voucher event carries the SIM country, voucher value, GAID and optional device ID.
 */
package yoda.rearch.marketingconsent

import yoda.analytics.Analytics
import yoda.rearch.payment.BaseAnalyticsParams
import yoda.utils.SimUtils

public object MarketingConsentAnalytics {
    public fun trackOptOut(deviceId: String?): Unit {
        val eParams = HashMap<String, String>()
        eParams["Source"] = "marketing_consent_page"
        eParams["value"] = "optout"
        // When the device ID is null the key is left out entirely rather than sent empty.
        deviceId?.let { eParams["device_id"] = it }
        Analytics.AnalyticsTracker.trackEvent("marketingConsent", eParams)
    }

    public fun trackScreenShown(gaid: String): Unit {
        val eParams = HashMap<String, String>()
        // The base parameters go in first, so any keys set after them overwrite base keys with the
        // same name.
        BaseAnalyticsParams.addBaseParams(eParams)
        // The country code is upper-cased without regard to locale, so "in" is sent as "IN".
        eParams["sim_iso_country"] = SimUtils.getSIMCountryCode().uppercase()
        eParams["gaid"] = gaid
        Analytics.AnalyticsTracker.trackEvent("marketing_consent_screen_shown", eParams)
    }

    public fun trackAccepted(gaid: String): Unit {
        val eParams = HashMap<String, String>()
        BaseAnalyticsParams.addBaseParams(eParams)
        eParams["sim_iso_country"] = SimUtils.getSIMCountryCode().uppercase()
        eParams["gaid"] = gaid
        Analytics.AnalyticsTracker.trackEvent("marketing_consent_accepted", eParams)
    }

    public fun trackVoucherShown(voucherValue: String, gaid: String, deviceId: String?): Unit {
        val eParams = HashMap<String, String>()
        eParams["sim_iso_country"] = SimUtils.getSIMCountryCode().uppercase()
        eParams["voucher_value"] = voucherValue
        eParams["gaid"] = gaid
        // The device ID key is added only when it is non-null, matching the opt-out event.
        deviceId?.let { eParams["device_id"] = it }
        Analytics.AnalyticsTracker.trackEvent("signup_voucher_shown", eParams)
    }
}
