/*
 * Gson model of a retry-cancel reply whose status, header, text and reason may each be null.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class RetryCancelResponse(
    @SerializedName("status")
    val status: String?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("reason")
    val reason:String?
)
