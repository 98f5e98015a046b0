/*
 * Describes a call-to-action parsed by Gson: where it redirects, a bottom navigation id, an HTTP
 * method and post parameters, all nullable.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.communication_hub.PostCallParams

data class CtaConfig(
        @SerializedName("redirection_url")
        val redirectionUrl: String?,
        @SerializedName("bottom_nav_id")
        val bottomNavId: String?,
        @SerializedName("http_method")
        val httpMethod: String?,
        @SerializedName("post_params")
        val postCallParams: PostCallParams?
)
