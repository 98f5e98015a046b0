/*
 * Builds string attribute maps for three moments of an HTTP call and sends each one as an
 * analytics event: request started, response status and API failure. Every event carries the
 * endpoint, host, network type and network name. Nullable text arguments go through blankToNA,
 * while the status flag and nullable numbers are turned into strings directly.
 */
package com.lorvinor.customer.app

import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.utils.network.NetworkUtils
import com.lorvinor.customer.utils.StringUtils

object NetworkAnalytics {

    /**
     * Nullable Boolean, Long and Int arguments use Kotlin's nullable toString, so a missing value
     * is recorded as the text null. For example, a null responseCode gives res_code "null".
     */
    @JvmStatic
    fun reportHttpResponseStatus(status: Boolean?, endpoint: String?, responseProtocol: String?,
                                 responseTime: Long?, responseCode: Int?, host: String?, requestMethod: String?) {
        val attributes = HashMap<String, String>().apply {
            put("status", status.toString())
            put("endpoint", endpoint.blankToNA())
            put("res_http_protocol", responseProtocol.blankToNA())
            put("res_time", responseTime.toString())
            put("res_code", responseCode.toString())
            put("host", host.blankToNA())
            put("request_method", requestMethod.blankToNA())
            put("network_type", NetworkUtils.networkType())
            put("download_speed", NetworkUtils.downloadSpeed().toString())
            put("network_name", StringUtils.getNetworkType(OlaApp.sContext))
        }
        Analytics.trackEvent("http_response_status", attributes)
    }

    @JvmStatic
    fun reportHttpRequestStarted(endpoint: String?, host: String?, requestMethod: String?) {
        val attributes = HashMap<String, String>().apply {
            put("endpoint", endpoint.blankToNA())
            put("host", host.blankToNA())
            put("request_method", requestMethod.blankToNA())
            put("network_type", NetworkUtils.networkType())
            put("download_speed", NetworkUtils.downloadSpeed().toString())
            put("network_name", StringUtils.getNetworkType(OlaApp.sContext))
        }
        Analytics.trackEvent("http_request_started", attributes)
    }

    /**
     * Unlike the other two events, the failure event records no request method and no download
     * speed.
     */
    @JvmStatic
    fun reportHttpApiFailure(endpoint: String?, exception: String?, host: String?) {
        val attributes = HashMap<String, String>().apply {
            put("endpoint", endpoint.blankToNA())
            put("exception", exception.blankToNA())
            put("host", host.blankToNA())
            put("network_type", NetworkUtils.networkType())
            put("network_name", StringUtils.getNetworkType(OlaApp.sContext))
        }
        Analytics.trackEvent("http_api_failure", attributes)
    }
}
