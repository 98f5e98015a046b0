/*
 * Holds one JSON response that Gson maps by key into Kotlin properties. It gathers booking state,
 * retry and stock-out details, bidding and fare values, tipping data and blocker-sheet settings
 * into one immutable value. It has no logic of its own, so any checks on these values happen in
 * the code that reads them.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName
import com.lorvinor.composeui.models.allocation.tipping.AllocationDriverTipping
import com.lorvinor.customer.model.BgLoc
import java.util.HashMap
import yoda.booking.model.RetryDetails
import yoda.booking.model.RetryElements
import yoda.booking.model.StockOutDetails
import yoda.rearch.models.pricing.RouteMetadata
import yoda.rearch.models.ride.cancel.TripDetails
import yoda.rearch.models.tip.UpsellBlockerSheetData

/**
 * Each property carries a SerializedName key, so the JSON key is what counts, not the Kotlin name.
 * For example, "booking_id" fills getBookingId and "bg" fills bgLocCfg. Changing a key string
 * stops that field from being read, while renaming a property does not. Nullable types mark keys
 * whose value may be missing or null. The Boolean and Int parameters have defaults, so Kotlin
 * callers that leave them out get false or 0. blockerSheetData maps string keys to
 * UpsellBlockerSheetData, and revisedBidPercentage holds only whole numbers. Being a data class,
 * it provides equals, hashCode and copy over every property.
 */
data class RetryModel(
        @SerializedName("state") val bookingState: String?,
        @SerializedName("booking_id") val getBookingId: String?,
        @SerializedName("continue_retry") val continueToRetry: Boolean = false,
        @SerializedName("allocated_eta") val allocatedEta: Int = 0,
        @SerializedName("retry_details") val retryDetails: RetryDetails?,
        @SerializedName("retry_elements") val retryElements: RetryElements?,
        @SerializedName("stockout_details") val stockOutDetails: StockOutDetails?,
        @SerializedName("auth_details") val authDetails: AuthDetails?,
        @SerializedName("location_details") val locationDetails: LocationDetails?,
        @SerializedName("bg") val bgLocCfg: BgLoc?,
        @SerializedName("status") val status: String?,
        @SerializedName("message") val message: String?,
        @SerializedName("extended_radius_cabs") val extendedRadiusCabInfo: ExtendedRadiusCab?,
        @SerializedName("cancel_messages") val cancellationModel: CancellationModel?,
        @SerializedName("eligible_for_pre_trip") val eligibleForPreTripTip: Boolean = false,
        @SerializedName("blocker_sheet") val blockerSheetData: HashMap<String, UpsellBlockerSheetData>?,
        @SerializedName("blocker_sheet_key") val blockerSheetKey: String?,
        @SerializedName("show_cross_sell_blocker_immediate") val showCrossSellBlockerImmediate: Boolean = false,
        @SerializedName("category_cross_sell_blocker") val categoryCrossSellBlocker: CategoryCrossSellBlockerData?,
        @SerializedName("bidding_applicable") val isBiddingApplicable: Boolean = false,
        @SerializedName("fare_id") val fareId: String?,
        @SerializedName("revise_bid") val isReviseBidEnabled: Boolean = false,
        @SerializedName("revise_bid_percentage") val revisedBidPercentage: Int = 0,
        @SerializedName("heading") val heading: String?,
        @SerializedName("sub_heading") val subHeading: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("route_data") val routeMetadata: RouteMetadata?,
        @SerializedName("fare_details") val fareDetails: FareDetail?,
        @SerializedName("booking") val booking: Booking?,
        @SerializedName("driver_tipping") val driverTipping: AllocationDriverTipping?,
        @SerializedName("instrument_setup_blocker_key") val instrumentSetupBlockerKey: String?,
        @SerializedName("disclaimer_strip_key") val disclaimerStripKey: String?,
        @SerializedName("trip_details") val tripDetails: TripDetails?
)
