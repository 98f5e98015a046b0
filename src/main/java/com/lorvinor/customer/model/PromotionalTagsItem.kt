/*
 * Holds the redirection link, video link, HTTP method, POST parameters and bottom nav id of a
 * promotional tag, filled by Gson from the matching JSON keys.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.communication_hub.PostCallParams

/**
 * Every field defaults to null, so a key missing from the JSON leaves its field null.
 */
data class PromotionalTagsItem(
    @field:SerializedName("redirection_url") val redirectionUrl: String? = null,
    @field:SerializedName("video_url") val videoUrl: String? = null,
    @field:SerializedName("http_method") val httpMethod: String? = null,
    @field:SerializedName("post_params") val postParams: PostCallParams? = null,
    @field:SerializedName("bottom_nav_id") val bottomNavId: String? = null
)
