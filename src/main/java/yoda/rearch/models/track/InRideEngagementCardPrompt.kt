/*
 * Holds a prompt's text, key and static string parameters, all nullable because Gson leaves absent
 * JSON fields null.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class InRideEngagementCardPrompt(
    @SerializedName("text")
    val text: String?,
    @SerializedName("key")
    val key: String?,
    @SerializedName("static_params")
    val staticParams: HashMap<String, String>?,
)
