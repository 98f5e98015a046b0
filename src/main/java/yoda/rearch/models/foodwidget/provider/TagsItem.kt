/*
 * Gson-mapped tag with a name, rank and enabled flag; every field defaults to null when missing.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class TagsItem(

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("rank")
	val rank: Int? = null,

	@field:SerializedName("enabled")
	val enabled: Boolean? = null
)
