/*
 * A title and subtitle pair read by Gson, and either may be null.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class Info(@SerializedName("title") val title: String?,
                @SerializedName("sub_title") val subTitle: String?)
