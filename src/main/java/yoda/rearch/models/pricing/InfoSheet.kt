/*
 * A text with an icon reference, both nullable and mapped by Gson from JSON.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class InfoSheet(@SerializedName("text") val text: String?,
                     @SerializedName("icon") val icon: String?)
