/*
 * Logs analytics events about web pages opened in the app: card clicks, deeplinks, the trigger
 * before a page loads, load status, device back presses and self-serve page events. Each method
 * fills a string map with fixed keys and hands it to Analytics.logEvent. Some methods also copy
 * every entry of an optional Bundle into the map. The two wrappers trackDeviceBack and
 * trackPwaLoad pass false as the isFromFragment flag.
 */
package yoda.rearch.core.rideservice.discovery.analytics

import android.os.Bundle
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.isSameAs

object PwaAnalytics {

   /**
    * Values that Bundle.getString cannot return as a String, such as non-string extras, are stored
    * as empty strings.
    */
   private fun bundleToMap(bundle: Bundle): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        val keySet: Set<String> = bundle.keySet()
        for (key in keySet) {
            map[key] = bundle.getString(key) ?: ""
        }
        return map
    }

    @JvmStatic
    fun trackCardClicked(httpMethod: String?, source: String, bundle: Bundle?, campaignName: String?) {
        val map: MutableMap<String, String> = HashMap()
        map["pwa_method"] =  httpMethod.blankToNA()
        map["source"] =  source.blankToNA()
        map["campaign_name"] = campaignName.blankToNA()

        // Bundle entries are added after the fixed keys, so a bundle key such as source or
        // campaign_name replaces the value set above.
        if (bundle != null) {
            map.putAll(bundleToMap(bundle))
        }
        when {
            source.isSameAs("t16") -> {
                Analytics.logEvent("t16_home_card_clicked", map)
            }
            source.isSameAs("t17") -> {
                Analytics.logEvent("t17_menu_card_clicked", map)
            }
            else -> {
                return
            }
        }
    }

    @JvmStatic
    fun trackElectricDeeplink(httpMethod: String?, bundle: Bundle?, utmSource: String?) {
        val params: MutableMap<String, String> = HashMap()
        params["pwa_method"] = httpMethod.blankToNA()
        params["source"] = utmSource.blankToNA()

        // As in trackCardClicked, a bundle key named source or pwa_method overrides the utmSource
        // and httpMethod values.
        if (bundle != null) {
            params.putAll(bundleToMap(bundle))
        }
        Analytics.logEvent("ola_electric_deeplink", params)
    }

    /**
     * These are the load stages passed to trackPwaLoad; the status sent is the constant's own
     * name.
     */
    enum class PwaLoadStatus {
        PWA_LOAD_TRIGGERED, PWA_LOADED_SUCCESS_FULL, PWA_LOAD_FAILED, PWA_LOAD_ABORTED
    }

    @JvmStatic
    fun trackPrePwaTrigger(pwaType: String?,httpMethod: String?) {
        val params: MutableMap<String, String> = HashMap()
        params["pwa_method"] = httpMethod.blankToNA()
        params["pwa_type"] = pwaType.blankToNA()
        Analytics.logEvent("pre_pwa_trigger", params)
    }

    @JvmStatic
    fun trackDeviceBack(url: String?, canGoBack: Boolean) {
        trackDeviceBackPressed(url, canGoBack, false)
    }

    @JvmStatic
    fun trackDeviceBackPressed(url: String?, canGoBack: Boolean, isFromFragment: Boolean?) {
        val params: MutableMap<String, String> = HashMap()
        params["page_url"] = url.blankToNA()
        params["can_go_back"] = canGoBack.toString()
        // A null isFromFragment is sent as the string "null", not as a missing key.
        params["is_fragment"] = isFromFragment.toString()
        Analytics.logEvent("pwa_device_back_button_pressed", params)
    }

    /*
    in case of webview, isFromFragment - False
    in case of fragment, isFromFragment - True.
    */
    @JvmStatic
    fun trackPwaLoad(source: String, success: PwaLoadStatus, url: String?) {
        trackPwaLoadWithFragment(source, success, url, false)

    }

    @JvmStatic
    fun trackPwaLoadWithFragment(
        source: String,
        success: PwaLoadStatus,
        url: String?,
        isFromFragment: Boolean?
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["pwa_source"] = source.blankToNA()
        // This when has no else branch, so adding a constant to PwaLoadStatus fails to compile
        // until it is given a string here.
        val status = when (success) {
            PwaLoadStatus.PWA_LOADED_SUCCESS_FULL -> "PWA_LOADED_SUCCESS_FULL"
            PwaLoadStatus.PWA_LOAD_FAILED -> "PWA_LOAD_FAILED"
            PwaLoadStatus.PWA_LOAD_ABORTED -> "PWA_LOAD_ABORTED"
            PwaLoadStatus.PWA_LOAD_TRIGGERED -> "PWA_LOAD_TRIGGERED"
        }
        params["status"] = status
        params["page_url"] = url.blankToNA()
        params["is_fragment"] = isFromFragment.toString()
        Analytics.logEvent("PWA_LOADED", params)
    }

    @JvmStatic
    fun trackSelfServeFinished(url: String?, isFromFragment: Boolean?) {
        val params: MutableMap<String, String> = HashMap()
        params["page_url"] = url.blankToNA()
        params["is_fragment"] = isFromFragment.toString()
        Analytics.logEvent("pwa_self_serve_activity_finished", params)
    }

    @JvmStatic
    fun trackSelfServePageLoad(url: String?) {
        val params: MutableMap<String, String> = HashMap()
        params["page_url"] = url.blankToNA()
        Analytics.logEvent("self_serve_page_load", params)
    }
}
