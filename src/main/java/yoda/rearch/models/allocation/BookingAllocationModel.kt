/*
 * Describes a booking allocation response as a Kotlin data class that Gson fills by way of
 * @SerializedName. Each property's name can differ from its JSON key: notificationTitle reads
 * "ntitle", notificationMessage reads "nmesg" and mgIDCode reads "message_id_code". Nested objects
 * such as TrackBooking, RetryDetails, StockOutDetails and PipDetails are parsed into their own
 * types. The class only holds values and has no methods of its own. Every reference-typed property
 * is declared nullable, so callers must null-check each one before use. Only the Int, Double and
 * Boolean properties are non-null.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.Features
import com.lorvinor.customer.model.TrackBooking
import yoda.booking.model.PipDetails
import yoda.booking.model.RetryDetails
import yoda.booking.model.StockOutDetails
import yoda.rearch.models.LiveLocationResponse
import yoda.rearch.models.tip.UpsellBlockerSheetData

/**
 * Because it extends AllocationFailureResponse, this model can be passed anywhere that type is
 * expected. As a data class, its equals, hashCode and copy cover every constructor property.
 * Kotlin's copy is shallow, so the mutable collections wayPointsDetails, blockerSheetData and
 * fareDetails stay shared between an instance and its copy, and a change made through one shows
 * through the other. Two pairs of keys parse into the same class: fareDetails and paymentBreakup
 * both hold FareDetails lists, and features and consentsData both parse as Features. A change to
 * either of those classes therefore affects both keys.
 */
data class BookingAllocationModel(
        @SerializedName("title")
        val title: String?,
        @SerializedName("state")
        val bookingState: String?,
        @SerializedName("state_id")
        val stateId: Int = 0,
        @SerializedName("booking")
        val booking: TrackBooking?,
        @SerializedName("message_id_code")
        val mgIDCode: String?,
        @SerializedName("default_driver_image")
        val defaultDriverImage: String?,
        @SerializedName("category_id")
        val categoryId: String?,
        @SerializedName("pickup_address")
        val pickupAddress: String?,
        @SerializedName("drop_address")
        val dropAddress: String?,
        @SerializedName("pickup_lat")
        val pickupLat: Double = 0.0,
        @SerializedName("pickup_lng")
        val pickupLng: Double = 0.0,
        @SerializedName("waypoints")
        val wayPointsDetails: ArrayList<WayPointsDetails>?,
        @SerializedName("cta_text")
        val ctaText: String?,
        @SerializedName("waiting_message")
        val waitingMessage: String?,
        @SerializedName("ntitle")
        val notificationTitle: String?,
        @SerializedName("nmesg")
        val notificationMessage: String?,
        @SerializedName("share_action_name")
        val notificationActionName: String?,
        @SerializedName("cross_sell_category_id")
        val crossSellCategoryId: String?,
        @SerializedName("cross_sell_button_text")
        val crossSellButtonText : String?,
        @SerializedName("continue_retry")
        val continueToRetry: Boolean = false,
        @SerializedName("allocated_eta")
        val allocatedEta : Int = 0,
        @SerializedName("retry_details")
        val retryDetails: RetryDetails?,
        @SerializedName("stockout_details")
        val stockOutDetails: StockOutDetails?,
        @SerializedName("auth_details")
        val authDetails: AuthDetails?,
        @SerializedName("cancellation_data")
        val cancellationData: String?,
        @SerializedName("booking_status")
        val bookingStatus: String?,
        @SerializedName("pip_details")
        val pipDetails : PipDetails?,
        @SerializedName("eligible_for_pre_trip")
        val eligibleForPreTripTip:Boolean = false,
        @SerializedName("blocker_sheet")
        val blockerSheetData: MutableMap<String, UpsellBlockerSheetData>?,
        @SerializedName("blocker_sheet_key")
        val blockerSheetKey: String?,
        @SerializedName("category_cross_sell_eligible")
        val crossSellEligible: Boolean = false,
        @SerializedName("stockout_prob_eta")
        val stockoutProbEta: Int = 0,
        @SerializedName("category")
        val categoryName: String?,
        @SerializedName("category_subtext")
        val categorySubtext: String?,
        @SerializedName("advance_payment")
        val isAdvancePaymentEnabled: Boolean = false,
        @SerializedName("pre_payment_needed")
        val prePaymentNeeded: Boolean? = false,
        @SerializedName("tnc_label")
        val tncLabel :String?,
        @SerializedName("fare_details")
        val fareDetails : MutableList<FareDetails>?,
        @SerializedName("failure_data")
    val failureBlock: BookingFailureBlock?,
        @SerializedName("payment_breakup")
        val paymentBreakup: List<FareDetails>?,
        @SerializedName("features")
        val features: Features?=null,
        @SerializedName("consents")
        val consentsData: Features?=null,
        @SerializedName("bid_mqtt_details")
        val bidMqttDetails: LiveLocationResponse.LiveLocation?=null
) : AllocationFailureResponse()
