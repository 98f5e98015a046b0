package com.brasanix.ola_finance.views.aadhar

import com.brasanix.ola_finance.KycRemoteConfig

/**
 * Base URL of the finance API. The web page hands it over during the flow; until then the remote
 * config's URL is used.
 */
object BaseUrlProvider {
    private var baseUrl: String? = null

    @JvmStatic
    fun setBaseUrl(url: String?) {
        baseUrl = url
    }

    @JvmStatic
    fun getBaseUrl(): String {
        val url = baseUrl
        return if (url.isNullOrEmpty()) KycRemoteConfig.getAndroidOeBaseUrl() else url
    }
}
