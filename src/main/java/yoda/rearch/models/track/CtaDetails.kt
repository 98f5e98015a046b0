/*
 * Pairs a call-to-action text with a url, both optional in the JSON.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class CtaDetails(@SerializedName("text") val text: String? = null,
                      @SerializedName("url") val url: String? = null)
