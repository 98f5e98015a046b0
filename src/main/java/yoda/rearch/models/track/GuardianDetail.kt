/*
 * Carries an alert event and request id, read from snake_case JSON keys.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class GuardianDetail(
    @SerializedName("alert_event") val alertEvent: String,
    @SerializedName("request_id") val requestId: String,
)
