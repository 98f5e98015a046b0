/*
 * A Gson-parsed response holding a three-level nested string map, read from "asset_map", and a
 * base URL. Both validity checks pass only when both fields are non-null. The status is empty, and
 * the original-params and timestamp setters ignore what they are given.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.CacheableResponse
import com.lorvinor.annotations.Validatable

data class AssetConfigResponse(
    @SerializedName("asset_map")
    val categoryList: HashMap<String, HashMap<String, HashMap<String, String>>>?,
    @SerializedName("base_url")
    val baseUrl: String?
) : Validatable, OrigParamsTrackable, CacheableResponse {
    override fun getStatus(): String {
        return ""
    }

    override fun isValid(): Boolean {
        return categoryList != null && baseUrl != null
    }

    /**
     * The supplied params are not used, so this gives the same result as the no-argument check.
     */
    override fun isValid(currentParams: MutableMap<String, String>?): Boolean {
        return categoryList != null && baseUrl != null
    }

    override fun setOrigParams(originalParams: MutableMap<String, String>?) {
    }

    override fun setOrigTimeStamp(timeStamp: Long) {
    }
}
