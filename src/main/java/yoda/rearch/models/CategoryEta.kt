/*
 * Gson-parsed arrival estimate: display text plus a nullable numeric value and its unit.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CategoryEta(

	@SerializedName("display_eta")
	val displayEta: String?,

	@SerializedName("unit")
	val unit: String?,

	@SerializedName("value")
	val value: Int?
)
