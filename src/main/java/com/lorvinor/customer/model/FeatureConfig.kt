/*
 * Holds feature flags that Gson fills from snake_case JSON keys, plus a string key for a category
 * asset map.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

/**
 * Two fields have no default, and those two and the coin flags are nullable, so callers must
 * handle null; the remaining flags default to false when the object is built from Kotlin code.
 */
data class FeatureConfig(
        @SerializedName("food_tray_widget") val foodTrayWidget: Boolean?,
        @SerializedName("category_asset_map_key") val categoryAssetKey: String?,
        @SerializedName("coins_reward_enabled") val coinsRewardEnabled: Boolean? = false,
        @SerializedName("coin_burn_enabled") val coinsBurnEnabled: Boolean? = false,
        @SerializedName("category_list_resize") val categoryListResize: Boolean = false,
        @SerializedName("meta_analytics_events_enabled") val metaAnalyticsEventEnabled: Boolean = false,
        @SerializedName("bento_style_enabled") val bentoStyleEnabled: Boolean = false,
        @SerializedName("cancellation_v2_enabled") val isCancellationV2Enabled: Boolean = false,
        @SerializedName("appsflyer_events_enabled") val isAppsFlyerEventEnabled: Boolean = false
)
