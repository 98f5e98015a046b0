/*
 * Gson maps JSON "document_id" and "link" into two nullable strings, absent keys staying null.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class VoiceNoteResponse(
    @SerializedName("document_id")
    val documentId: String?,
    @SerializedName("link")
    val link: String?
)
