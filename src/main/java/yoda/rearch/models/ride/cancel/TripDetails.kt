/*
 * Holds a ride's trip details for the cancel flow, mapped from JSON by Gson. Each annotated
 * property reads the JSON key named in its @SerializedName, and the nested classes model the
 * payment and call-to-action sections. Every property is nullable, so a key that is absent from
 * the response leaves that property null instead of failing.
 */
package yoda.rearch.models.ride.cancel

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.ReasonList
import yoda.rearch.models.track.TrackResponseModel

data class TripDetails(
        @SerializedName("header")
        val header: String?,
        @SerializedName("ride_location_details")
        val rideLocationDetails: TrackResponseModel.RideLocationDetails?,
        @SerializedName("payment_details")
        val paymentDetails: PaymentDetails?,
        @SerializedName("action_items")
        val actionItems: List<ActionItem>?,
        @SerializedName("cancel_details")
        val cancelDetails: CancelDetails?,
        @SerializedName("cta_configs")
        val ctaConfigs: CtaConfigs?,
        val preCancelResponseCancelDetails: List<ReasonList>? = null) {

    /**
     * Prints every constructor property in declaration order, printing null for absent sections
     * and using the nested types' own toString for nested values.
     */
    override fun toString(): String =
            "TripDetails(" +
                    "header=$header, " +
                    "rideLocationDetails=$rideLocationDetails, " +
                    "paymentDetails=$paymentDetails, " +
                    "actionItems=$actionItems, " +
                    "cancelDetails=$cancelDetails, " +
                    "ctaConfigs=$ctaConfigs, " +
                    "preCancelResponseCancelDetails=$preCancelResponseCancelDetails" +
                    ")"

    /**
     * Payment section: display text, sub text and an instrument identifier, each kept as the raw
     * string from the response.
     */
    data class PaymentDetails(
            @SerializedName("text")
            val text: String?,
            @SerializedName("sub_text")
            val subText: String?,
            @SerializedName("instrument_id")
            val instrumentId: String?
    ) {
        override fun toString(): String {
            return "PaymentDetails(text=$text, subText=$subText, instrumentId=$instrumentId)"
        }
    }

    /**
     * Groups the support and share call-to-action configs, and either one may be null on its own.
     */
    data class CtaConfigs(
            @SerializedName("support")
            val support: Support?,
            @SerializedName("share")
            val share: Share?
    ) {
        /**
         * Like Share below, this wraps only a single text read from its own "text" key.
         */
        data class Support(
                @SerializedName("text")
                val text: String?
        ) {
            override fun toString(): String {
                return "Support(text=$text)"
            }
        }

        data class Share(
                @SerializedName("text")
                val text: String?
        ) {
            override fun toString(): String {
                return "Share(text=$text)"
            }
        }

        override fun toString(): String {
            return "CtaConfigs(support=$support, share=$share)"
        }
    }
}
