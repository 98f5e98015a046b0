/*
 * Carries a nullable event name and nullable string-to-string attributes, named for Gson JSON
 * mapping.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

class AnalyticsEvent(
    @SerializedName ("eventName") val eventName: String?,
    @SerializedName("attributes")
    val attributes: Map<String, String>?
)
