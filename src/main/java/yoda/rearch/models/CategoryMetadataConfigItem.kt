/*
 * One metadata item read by Gson: an image, a name, an open-text flag defaulting to false, and a
 * nullable checked state.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CategoryMetadataConfigItem(
    @SerializedName("img") val img: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("open_text_enabled") val isOpenTextEnabled: Boolean = false,
    @SerializedName("checked") val checked: Boolean?
)
