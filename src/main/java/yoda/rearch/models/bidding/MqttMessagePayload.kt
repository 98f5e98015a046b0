/*
 * Wraps the nullable DriverBids that Gson reads from the message_info key.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

data class MqttMessagePayload(
        @SerializedName("message_info")
        val biddingData: DriverBids?
)
