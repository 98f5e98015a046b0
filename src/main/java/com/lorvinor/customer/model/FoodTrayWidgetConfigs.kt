/*
 * Holds food tray widget settings mapped by Gson from JSON keys, where an absent key leaves a
 * null.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

/**
 * For request_body, Gson turns JSON numbers into Double values in the Any map, so 5 becomes 5.0.
 */
data class FoodTrayWidgetConfigs(
    @SerializedName("distance_threshold")
    val distanceThreshold: Int?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("header_icon")
    val headerIcon: String?,
    @SerializedName("order")
    val order: Int?,
    @SerializedName("request_body")
    val ondcRequestBodyParams: Map<String,Any>?,
    @SerializedName("ondc_request_api_query")
    val ondcRequestApiQuery: OndcRequestApiQuery?,
    @SerializedName("ondc_redirect_query")
    val ondcRedirectQuery: OndcRedirectQuery?,
    @SerializedName("cta_config")
    val ctaConfig : CtaConfig?
)
