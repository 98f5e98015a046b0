/*
 * Wraps booking metadata and a template id for a chat suggestion, built from a JSON string.
 */
package yoda.rearch.models.track

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ChatSuggestionMetaData(
    @SerializedName("metaData")
    var metaData: BookingMetaData? = null,
    @SerializedName("templateId")
    var templateId: String? = null) {
    companion object MetaDataFactory {
        @JvmStatic
        fun fromMetaData(metaData: String): ChatSuggestionMetaData? {
            // Creates a new Gson for each call. Keys missing from the JSON leave the fields null.
            return Gson().fromJson(metaData, ChatSuggestionMetaData::class.java)
        }
    }
}
