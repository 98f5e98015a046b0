/*
 * A titled list of metadata items read by Gson; both fields nullable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CategoryMetadataConfig(
    @SerializedName("title") val title: String?,
    @SerializedName("items") val items: List<CategoryMetadataConfigItem>?
)
