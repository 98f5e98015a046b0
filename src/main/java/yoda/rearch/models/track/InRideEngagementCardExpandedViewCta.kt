/*
 * Holds a nullable CTA key and optional string-to-string static parameters, mapped from JSON by
 * Gson.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

import java.util.HashMap

data class InRideEngagementCardExpandedViewCta(
    @SerializedName("key")
    val key: String?,
    @SerializedName("static_params")
    val staticParams: HashMap<String, String>?,
)
