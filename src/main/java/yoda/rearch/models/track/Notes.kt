/*
 * Gson model for a note holding text and an audio id.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class Notes(
        @SerializedName("text")
        val text: String?,

        @SerializedName("audio_id")
        val audioId: String?
)
