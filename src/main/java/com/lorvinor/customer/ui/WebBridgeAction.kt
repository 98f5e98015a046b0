/*
 * Runs one action requested by the self-serve web page, chosen by the action string, with json as
 * that action's payload. The mail, call and share actions parse json into a string map and take
 * the value under the fragment's data-scheme key. They hand that value to the fragment and then
 * report a clicked analytics event with success and error_reason. Turbo payment starts through the
 * fragment's logger, but only after a URL whitelist check. Branch and AppsFlyer events are
 * forwarded to analytics. Unknown actions do nothing.
 */
package com.lorvinor.customer.ui

import android.webkit.WebView
import com.google.gson.Gson
import com.lorvinor.customer.analytics.BranchEventLogger
import yoda.analytics.FireBaseAnalytics
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.externaleventsdk.appsflyer.AppsFlyerManager
import yoda.analytics.Analytics
import yoda.rearch.models.AnalyticsEvent
import yoda.rearch.utils.PwaNavigator
import yoda.utils.ObjectsUtils

internal class WebBridgeAction(
    private val action: String,
    private val fragment: SelfServeFragment,
    private val json: String
) : () -> Unit {
    override fun invoke() {
        // Outcome state used only by the mail, call and share branches. Each run starts from
        // success true and the default reason.
        var successMap: MutableMap<String, String>? = null
        // This default reason survives only when json is non-empty but the parsed map fails the
        // isNotEmptyMap check.
        var errorReason = "Json Map is empty"
        var success = true
        when (action) {
            "web_refresh_token" ->
                PwaNavigator.openPwa(fragment.getActivity(), "self_service_fragment", WebRefreshTokenAction(fragment))
            "initiate_turbo" -> {
                val logger = PwaRazorpayAnalytics()
                try {
                    val companion: TurboPaymentBridge.Companion = TurboPaymentBridge.Companion
                    val web: WebView? = SelfServeFragment.getWebViewCompanion()
                    companion.log("invoking url " + web?.getUrl())
                    // Payment starts only if the WebView's current URL passes the logger's
                    // whitelist check for initiate_turbo. Otherwise the failure is reported
                    // together with that URL.
                    if (SelfServeFragment.getLogger(fragment)
                            .isUrlWhitelisted("initiate_turbo", SelfServeFragment.getWebViewCompanion()?.getUrl())
                    ) {
                        SelfServeFragment.getLogger(fragment).startPayment(json)
                    } else {
                        val signatureValidationFail = "Url validation failed"
                        companion.log(signatureValidationFail)
                        SelfServeFragment.getLogger(fragment)
                            .reportFailure(signatureValidationFail + " " + SelfServeFragment.getWebViewCompanion()?.getUrl())
                    }
                } catch (e: Exception) {
                    val errMessage: String? = e.message
                    TurboPaymentBridge.Companion.log("Exception $errMessage")
                    SelfServeFragment.getLogger(fragment).reportFailure("Exception $errMessage")
                }
            }
            "send_mail" -> {
                if (ObjectsUtils.isNotEmpty(json)) {
                    // Malformed JSON gives null instead of throwing, so it falls into the
                    // empty-map case below.
                    val jsonMap: Map<String, String>? = try { Gson().fromJson<Map<String, String>>(json, MailMapTypeToken().type) } catch (e: Exception) { null }
                    if (ObjectsUtils.isNotEmptyMap(jsonMap)) {
                        // The address is read under the key returned by getDataScheme().
                        val jsonValue: String? = jsonMap?.get(SelfServeFragment.getDataScheme())
                        if (ObjectsUtils.isNotEmpty(jsonValue)) {
                            SelfServeFragment.sendEmailTo(fragment, jsonValue)
                            // Clearing the reason marks a successful hand-off to the mail sender.
                            errorReason = ""
                        } else {
                            errorReason = "Email Id is null"
                            success = false
                        }
                    } else {
                        success = false
                    }
                } else {
                    errorReason = "Json Object is null"
                    success = false
                }
                val errorReasonValue: String = errorReason
                // For example, a map without the data-scheme key logs success false with
                // error_reason "Email Id is null". An empty json logs success false with "Json
                // Object is null".
                successMap = HashMap()
                successMap.put("success", StringUtils.valueOrNA(success))
                successMap.put("error_reason", StringUtils.valueOrNA(errorReasonValue))
                successMap.put("is_fragment", "true")
                Analytics.AnalyticsTracker.trackEvent("send_mail_clicked", successMap)
            }
            "closeWebView" -> fragment.onExitSelfServe()
            "choose_contact" -> {
                // Hands off to the fragment's permission helper. The click is logged right away,
                // without waiting for a result.
                SelfServeFragment.invokePermissionHelper(fragment)
                Analytics.AnalyticsTracker.trackEvent("choose_contact_clicked", mutableMapOf("is_fragment" to "true"))
            }
            "branchEvent" -> {
                try {
                    // Malformed json ends in the catch below. That catch logs the exception's
                    // simple class name against the raw json.
                    val event: AnalyticsEvent = Gson().fromJson(json, AnalyticsEvent::class.java)
                    // An event without a name reaches neither logger, and the failure is logged
                    // with the reason EventNameEmpty.
                    if (event.eventName != null) {
                        // The same name and attributes go to both the Branch filtered logger and
                        // Firebase.
                        BranchEventLogger.logFilteredEvent(event.eventName, event.attributes)
                        FireBaseAnalytics.logEventWithParams(event.eventName, event.attributes)
                    } else {
                        SelfServeFragment.logBranchFailureFrom(fragment, json, "EventNameEmpty")
                    }
                } catch (e: Exception) {
                    val exception = e.javaClass.getSimpleName()
                    SelfServeFragment.logBranchFailureFrom(fragment, json, exception)
                }
            }
            "appsFlyerEvent" -> {
                try {
                    // The callback gets json as its eventName, so AppsFlyer failures are logged
                    // against the raw payload.
                    AppsFlyerManager.trackPwaEvent(json, AppsFlyerEventCallback(fragment, json))
                } catch (e: Exception) {
                    val exception = e.javaClass.getSimpleName()
                    SelfServeFragment.logBranchFailureFrom(fragment, json, exception)
                }
            }
            "make_call" -> {
                if (ObjectsUtils.isNotEmpty(json)) {
                    // Malformed JSON gives null here as well and is reported with the default
                    // reason.
                    val jsonMap: Map<String, String>? = try { Gson().fromJson<Map<String, String>>(json, CallMapTypeToken().type) } catch (e: Exception) { null }
                    if (ObjectsUtils.isNotEmptyMap(jsonMap)) {
                        // The value under the data-scheme key is passed to the fragment's
                        // call-permission request.
                        val position: String? = jsonMap?.get(SelfServeFragment.getDataScheme())
                        if (ObjectsUtils.isNotEmpty(position)) {
                            // Success here means only that a value was found and passed on. The
                            // call itself depends on the fragment's permission flow.
                            position?.let { SelfServeFragment.requestCallPermissionFrom(fragment, it) }
                            errorReason = ""
                        } else {
                            errorReason = "Phone Number is null"
                            success = false
                        }
                    } else {
                        success = false
                    }
                } else {
                    errorReason = "Json Object is null"
                    success = false
                }
                val errorReasonValue: String = errorReason
                successMap = HashMap()
                successMap.put("success", StringUtils.valueOrNA(success))
                successMap.put("error_reason", StringUtils.valueOrNA(errorReasonValue))
                successMap.put("is_fragment", "true")
                // Logged as make_call_clicked whatever the outcome.
                Analytics.AnalyticsTracker.trackEvent("make_call_clicked", successMap)
            }
            "share_text" -> {
                if (ObjectsUtils.isNotEmpty(json)) {
                    // Malformed JSON gives null and ends with success false and the default
                    // reason.
                    val jsonMap: Map<String, String>? = try { Gson().fromJson<Map<String, String>>(json, ShareMapTypeToken().type) } catch (e: Exception) { null }
                    if (ObjectsUtils.isNotEmptyMap(jsonMap)) {
                        val title: String? = jsonMap?.get(SelfServeFragment.getDataScheme())
                        if (ObjectsUtils.isNotEmpty(title)) {
                            // The text under the data-scheme key is passed to the fragment's share
                            // helper.
                            SelfServeFragment.shareTextFrom(fragment, title)
                            errorReason = ""
                        } else {
                            errorReason = "Sharable text is null"
                            success = false
                        }
                    } else {
                        success = false
                    }
                } else {
                    errorReason = "Json Object is null"
                    success = false
                }
                val errorReasonValue: String = errorReason
                successMap = HashMap()
                successMap.put("success", StringUtils.valueOrNA(success))
                successMap.put("error_reason", StringUtils.valueOrNA(errorReasonValue))
                successMap.put("is_fragment", "true")
                // The share branch reports under send_text_clicked, not under its action name.
                Analytics.AnalyticsTracker.trackEvent("send_text_clicked", successMap)
            }
            "social_media_notification_preference_change" -> {
                // This action only records an analytics event and does no other work.
                Analytics.AnalyticsTracker.trackEvent(
                    "social_media_permissions",
                    mutableMapOf("is_fragment" to "true")
                )
            }
        }
    }
}
