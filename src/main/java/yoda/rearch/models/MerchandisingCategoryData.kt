/*
 * Gson-mapped merchandising payload: one image base URL plus a map of MerchandisingData entries
 * keyed by string.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class MerchandisingCategoryData(
        @SerializedName("image_base_url")
        val imageBaseUrl : String?,

        @SerializedName("category_merchandising")
        val merchandisingData: HashMap<String, MerchandisingData>?)
