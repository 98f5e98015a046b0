/*
 * Gson model for one message: its text, id, tenant and type, each null when absent from JSON.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class MessageDetail(
        @SerializedName("text")
        val text: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("tenant")
        val tenant: String?,
        @SerializedName("type")
        val type: String?
)
