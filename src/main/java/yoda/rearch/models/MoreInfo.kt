/*
 * Gson-parsed call-to-action label and its link URL, both nullable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class MoreInfo(

	@SerializedName("cta")
	val cta: String?,

	@SerializedName("url")
	val url: String?
)
