/*
 * Gson-mapped response describing a web deeplink, the HTTP method to use and optional POST
 * parameters.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.communication_hub.PostCallParams

data class DeeplinkDetailsResponse(
        @SerializedName("pwa_deeplink_url") val pwaDeeplinkUrl : String?,
        @SerializedName("http_method") val httpMethod : String?,
        @SerializedName("post_params") val postParams : PostCallParams?,
        @SerializedName("bottom_nav_id") val bottomNavId : String? = null
)
