/*
 * Gson reads discovery JSON into four nullable fields: string-keyed maps of CategoryEta, cab id
 * lists and DiscoveryCabsData, plus the top_assets_key string.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class Discovery(
        @SerializedName("etas")
        val discoveryCategoryEta: Map<String, CategoryEta>?,
        @SerializedName("cab_ids")
        val cabIds: Map<String, List<String>>?,
        @SerializedName("cabs")
        val cabsData: Map<String, DiscoveryCabsData>?,
        @SerializedName("top_assets_key")
        val mapTopAssetKey: String?
)
