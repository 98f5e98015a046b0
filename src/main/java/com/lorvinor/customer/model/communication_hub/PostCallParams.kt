/*
 * Gson model with nullable dynamic parameter names and a nullable static key-value map.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class PostCallParams(
    @SerializedName("dynamic_params")
    val dynamicParams: List<String>?,
    @SerializedName("static_params")
    val staticParams: HashMap<String, String>?
)
