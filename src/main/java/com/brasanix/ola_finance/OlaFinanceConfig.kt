package com.brasanix.ola_finance

/**
 * Settings of the finance flows that the host app reads.
 */
object OlaFinanceConfig {
    /**
     * Base URL of the electric-vehicle web pages, from remote config; empty when not set.
     */
    val baseUrl: String
        get() = KycRemoteConfig.getAndroidOeBaseUrl()
}
