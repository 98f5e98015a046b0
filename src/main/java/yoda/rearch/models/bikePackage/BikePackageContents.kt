/*
 * Describes one package content item parsed by Gson. Its id is a non-null Int, while the name,
 * title, icon URL and both flags may be null.
 */
package yoda.rearch.models.bikePackage

import com.google.gson.annotations.SerializedName

data class BikePackageContents(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("icon_url")
        val iconUrl: String?,
        @SerializedName("open_text_enabled")
        val enableOpenText: Boolean?,
        @SerializedName("checked")
        val checked: Boolean?

)
