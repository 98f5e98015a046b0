/*
 * Declares the Gson models behind one track ride response: TrackResponseModel refers to the nested
 * types below, and these nest further, for example BookingDetail holds OtpInfo, PickupLocation,
 * LocationDetail and a list of InTripLocation. Several properties sit in class bodies rather than
 * constructors; Gson still fills them, but data class equals, hashCode, toString and copy leave
 * them out. Five nested types are Parcelable through Parcelize, so they can travel in a Bundle or
 * Intent, while the outer model is not.
 */
package yoda.rearch.models.track

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.PayloadDetails
import kotlinx.parcelize.Parcelize
import yoda.booking.model.PipDetails
import yoda.booking.model.WaitScreenMessages
import yoda.booking.model.DemandTimer
import yoda.rearch.models.Country
import yoda.rearch.models.allocation.AuthDetails
import yoda.rearch.models.ride.cancel.TripDetails
import yoda.waypoints.model.WayPointsDetails
import yoda.editpickup.model.BookingUpdateRequests

/**
 * The track ride response of one booking: the allocated cab and driver, the booking state and
 * locations, and the cards and configuration the track ride screen shows while the ride runs.
 * Properties follow the constructor order that TrackRideViewModel uses when it merges a new
 * response into the previous one. Gson can build this without the constructor, so any key absent
 * from the JSON stays null (or false/0 for the plain flags).
 */
data class TrackResponseModel(
    @SerializedName("vehicle_details") val vehicleDetails: VehicleDetails?,
    @SerializedName("driver_details") val driverDetails: DriverDetail?,
    @SerializedName("booking_details") val bookingDetails: BookingDetail?,
    @SerializedName("allocated_cab_details") val allocatedCabDetails: AllocatedCabInfoDetails?,
    @SerializedName("reallotment_info") val reallotmentInfo: ReAllotmentInfo?,
    @SerializedName("ride_location_details") val rideLocationDetails: RideLocationDetails?,
    @SerializedName("ride_text") val rideText: String?,
    @SerializedName("payment_info") val paymentInfo: PaymentInfo?,
    @SerializedName("info_sheet") val infoSheet: InfoSheet?,
    @SerializedName("payment_details") val paymentDetails: PaymentCardInfo?,
    @SerializedName("cancellation_info") val cancellationInfo: CancellationInfo?,
    @SerializedName("booking_configuration") val bookingConfiguration: BookingConfiguration?,
    @SerializedName("next_call_interval") val nextCallInterval: Int,
    @SerializedName("country_details") val countryDetails: Country?,
    @SerializedName("auth_details") val authDetails: AuthDetails?,
    @SerializedName("info_cards") val infoCards: List<InfoCard>?,
    @SerializedName("info_card_priority") val infoCardPriority: String?,
    @SerializedName("soft_allocation_info") val softAllocationInfo: SoftAllocationMetadata?,
    @SerializedName("safety_toolkit_enabled") val isSafetyToolkitEnabled: Boolean,
    @SerializedName("top_map_assets_key") val topMapAssetsKey: String?,
    @SerializedName("response_timestamp_in_gmt") val responseTimestampInGMT: Long,
    @SerializedName("driver_location_updated") val isDriverLocationUpdated: Boolean,
    @SerializedName("in_trip_messages") val inTripMessages: InTripMessages?,
    @SerializedName("safety_ftux_card") val safetyFTUXCard: List<String>?,
    @SerializedName("chat_info") val chatInfo: ChatInfo?,
    @SerializedName("chat_enabled") val isChatEnabled: Boolean,
    @SerializedName("rating_card") val ratingCard: PayloadDetails?,
    @SerializedName("benefit_cards") val benefitCardsData: BenefitCardsData?,
    @SerializedName("driver_tipping_card") val driverTippingCardData: DriverTippingCardData?,
    @SerializedName("guardian_activated") val isGuardianActivated: Boolean,
    @SerializedName("safety_enabled") val isSafetyEnabled: Boolean,
    @SerializedName("guardian_detail") val guardianDetail: GuardianDetail?,
    @SerializedName("pip_details") val pipDetails: PipDetails?,
    @SerializedName("pip_enabled_from_ride_start") val isPipEnabledFromRideStart: Boolean,
    @SerializedName("pip_enabled_till_ride_end") val isPipEnabledTillRideEnd: Boolean,
    @SerializedName("upsell") val upsell: Upsell?,
    @SerializedName("pickup_notes") val pickupNotes: PickupNotes?,
    @SerializedName("banner_card_info") val bannerCardInfo: Map<String, String>?,
    @SerializedName("feature_cards") val featureCardData: List<FeatureCards>?,
    @SerializedName("vehicle_stat_card") val vehicleStatCard: VehicleStatCard?,
    @SerializedName("live_location_sharing_enabled") val liveLocationSharingEnabled: Boolean,
    @SerializedName("show_live_location_view") val showLiveLocationView: Boolean,
    @SerializedName("customer_location_pings") val customerLocationPings: Boolean,
    @SerializedName("weather_notes") val weatherNotes: WeatherNotes?,
    @SerializedName("disclaimer_card") val disclaimerCard: DisclaimerCard2?,
    @SerializedName("track_ride_template") val trackRideTemplate: String?,
    @SerializedName("package_details") val packageDetails: PackageDetails?,
    @SerializedName("hide_offers_card") val hideOffersCard: Boolean,
    @SerializedName("cta_configs") val ctaConfigs: CtaConfigs?,
    @SerializedName("trip_data") val tripData: TripData?,
    @SerializedName("bidding_applicable") val isBiddingApplicable: Boolean,
    @SerializedName("emergency_info") val emergencyInfo: EmergencyInfo?,
    @SerializedName("category_asset_map_key") val categoryAssetMapKey: String?,
    @SerializedName("co_rider_status") val coRiderStatus: CoRiderStatus?,
    @SerializedName("coins_redemption") val coinsRedemption: CoinsRedemption?,
    @SerializedName("payment_popup_card") val paymentPopupCard: PaymentPopupCard?,
    @SerializedName("disclaimer_section") val disclaimerSection: List<DisclaimerSection>?,
    @SerializedName("ride_engagement_flow_type") val rideEngagmentFlowType: String?,
    @SerializedName("ride_engagement") val rideEngagment: RideEngagement?,
    @SerializedName("trip_details") val tripDetails: TripDetails?
) {

    // Declared in the body, so Gson fills it from card_ctas but equals, hashCode, toString and
    // copy ignore it; a copy() starts with null here.
    @SerializedName("card_ctas") var cardCtas: List<CardCta>? = null

    // Parcelize writes and reads the four strings, so this can be passed in a Bundle.
    @Parcelize
    data class VehicleDetails(
        @SerializedName("color") val color: String?,
        @SerializedName("car_model") val carModel: String?,
        @SerializedName("img_url") val imgUrl: String?,
        @SerializedName("license_number_text") val licenseNumberText: String?
    ) : Parcelable

    // One extra line on the driver card: a text, a sub text and an image, each possibly null.
    data class AdditionalDetail(
        @SerializedName("text") val text: String?,
        @SerializedName("sub_text") val subText: String?,
        @SerializedName("img_url") val imgUrl: String?
    )

    // A permit's number and issuing authority texts; DriverDetail carries a list of these.
    data class PermitDetail(
        @SerializedName("permit_number_text") val permitNumberText: String?,
        @SerializedName("permit_issuing_authority_text") val permitIssuingAuthorityText: String?
    )

    // image_enlargeable reads false when absent. The two lists are declared as ArrayList, so Gson
    // builds ArrayList instances for them.
    data class DriverDetail(
        @SerializedName("name") val name: String?,
        @SerializedName("img_url") val imgUrl: String?,
        @SerializedName("mobile_number") val mobileNumber: String?,
        @SerializedName("rating") val rating: String?,
        @SerializedName("driver_tag") val driverTag: String?,
        @SerializedName("driver_temp_level") val driverTempLevel: String?,
        @SerializedName("driver_temperature") val driverTemperature: String?,
        @SerializedName("estimated_delivery") val estimatedDelivery: String?,
        @SerializedName("vaccination_badge") val vaccinationBadge: String?,
        @SerializedName("image_enlargeable") val isImageEnlargeable: Boolean,
        @SerializedName("additional_details") val additionalDetailList: ArrayList<AdditionalDetail>?,
        @SerializedName("permit_details") val permitDetailList: ArrayList<PermitDetail>?
    ) {
        /**
         * Body property: Gson reads communication_details into it, but copy() drops it back to
         * null and equals ignores it, so two drivers differing only here compare equal.
         */
        @SerializedName("communication_details") var communicationDetails: CommunicationDetails? = null
        /**
         * Also outside the constructor; copy() resets it to false, so anything that copies a
         * DriverDetail must carry this flag over itself.
         */
        @SerializedName("call_masking_failed") var isCallMaskingFailed: Boolean = false
    }

    /**
     * The driver as some screens name it; the same fields as DriverDetail.
     */
    data class DriverInfo(
        @SerializedName("name") val name: String?,
        @SerializedName("img_url") val imgUrl: String?,
        @SerializedName("mobile_number") val mobileNumber: String?,
        @SerializedName("rating") val rating: String?,
        @SerializedName("driver_tag") val driverTag: String?,
        @SerializedName("driver_temp_level") val driverTempLevel: String?,
        @SerializedName("driver_temperature") val driverTemperature: String?,
        @SerializedName("estimated_delivery") val estimatedDelivery: String?,
        @SerializedName("vaccination_badge") val vaccinationBadge: String?,
        @SerializedName("image_enlargeable") val isImageEnlargeable: Boolean,
        @SerializedName("additional_details") val additionalDetailList: ArrayList<AdditionalDetail>?,
        @SerializedName("permit_details") val permitDetailList: ArrayList<PermitDetail>?
    )

    // OTP block with its header, text and message; BookingDetail also has the flat otp and
    // otp_text strings beside it.
    data class OtpInfo(
        @SerializedName("otp") val otp: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("message") val message: String?
    )

    // An absent lat or lng reads 0.0, which cannot be told apart from a real zero coordinate.
    data class PickupLocation(
        @SerializedName("address") val address: String?,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double
    )

    // An in-trip point such as a stop; lat and lng read 0.0 when absent.
    data class InTripLocation(
        @SerializedName("type") val type: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("sub_text") val subText: String?,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double
    ) {
        /**
         * Marker label: the type, for example "stop".
         */
        override fun toString(): String {
            // Replaces the data class form entirely, so logs show only the type; a null type gives
            // an empty label, not the text null.
            return type ?: ""
        }
    }

    // waypoints use WayPointsDetails from the waypoints model package, as imported, not the
    // allocation package's class of that name.
    data class LocationDetail(
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double,
        @SerializedName("waypoints") val waypoints: List<WayPointsDetails>?
    ) {
        /**
         * bearing sits in the body: Gson sets it, but copy() returns 0.0 and equals ignores it, so
         * two details at the same point with different bearings are equal.
         */
        @SerializedName("bearing") var bearing: Double = 0.0
    }

    // allotmentTime is a plain Long, so an absent allotment_time reads 0. pickup here is the
    // read-only PickupLocation, while RideLocationDetails uses the editable PickupDetails.
    data class BookingDetail(
        @SerializedName("booking_id") val bookingId: String?,
        @SerializedName("crn") val crn: String?,
        @SerializedName("booking_state") val bookingState: String?,
        @SerializedName("category") val category: String?,
        @SerializedName("category_id") val categoryId: String?,
        @SerializedName("service_type") val serviceType: String?,
        @SerializedName("tenant") val tenant: String?,
        @SerializedName("allotment_time") val allotmentTime: Long,
        @SerializedName("otp") val otp: String?,
        @SerializedName("otp_text") val otpText: String?,
        @SerializedName("otp_info") val otpInfo: OtpInfo?,
        @SerializedName("pickup") val pickup: PickupLocation?,
        @SerializedName("location") val location: LocationDetail?,
        @SerializedName("in_trip_location_info") val inTripLocationInfo: ArrayList<InTripLocation>?,
        @SerializedName("booking_update_requests") val bookingUpdateRequests: BookingUpdateRequests?,
        @SerializedName("rider_info") val riderInfo: RiderInfo?
    ) {
        /**
         * Body property, left out of equals, toString and copy; a copy() of a BookingDetail loses
         * the share data.
         */
        @SerializedName("share_track_ride_data") var shareTrackRideData: ShareTrackRideResponse? = null
    }

    // value is an Int and reads 0 when absent, so a zero ETA and a missing one look alike; unit
    // says what the number counts.
    data class Eta(
        @SerializedName("unit") val unit: String?,
        @SerializedName("value") val value: Int
    )

    // Unlike Eta, value is a display string and valueInMs a Long that reads 0 when value_in_ms is
    // absent.
    data class EtaInfoModel(
        @SerializedName("unit") val unit: String?,
        @SerializedName("value") val value: String?,
        @SerializedName("value_in_ms") val valueInMs: Long
    )

    // Distance as a display value string and its unit.
    data class DryRunDistanceModel(
        @SerializedName("unit") val unit: String?,
        @SerializedName("value") val value: String?
    )

    // lat, lng and zoomDistanceThreshold are plain Doubles and read 0.0 when absent; the polyline
    // arrives as a single string.
    data class AllocatedCabInfoDetails(
        @SerializedName("id") val id: String?,
        @SerializedName("booking_id") val bookingId: String?,
        @SerializedName("crn") val crn: String?,
        @SerializedName("booking_state") val bookingState: String?,
        @SerializedName("category") val category: String?,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double,
        @SerializedName("location") val location: LocationDetail?,
        @SerializedName("pickup") val pickup: PickupLocation?,
        @SerializedName("polyline") val polyline: String?,
        @SerializedName("eta") val eta: Eta?,
        @SerializedName("eta_info") val etaInfo: EtaInfoModel?,
        @SerializedName("dry_run_distance") val dryRunDistance: DryRunDistanceModel?,
        @SerializedName("stop_status") val stopStatus: String?,
        @SerializedName("travel_advisory") val travelAdvisory: String?,
        @SerializedName("zoom_distance_threshold") val zoomDistanceThreshold: Double,
        @SerializedName("in_trip_location_info") val inTripLocationInfo: ArrayList<InTripLocation>?
    )

    // demandDuration, isReviseBidEnabled and revisedBidPercentage read 0, false and 0.0 when
    // absent, so a missing percentage looks like a zero one.
    data class ReAllotmentInfo(
        @SerializedName("reallotment_text") val reAllotmentText: String?,
        @SerializedName("failure_text") val failureText: String?,
        @SerializedName("demand_duration") val demandDuration: Long,
        @SerializedName("revise_bid_enabled") val isReviseBidEnabled: Boolean,
        @SerializedName("revised_bid_percentage") val revisedBidPercentage: Double
    )

    // Every property is a var, so a pickup can be edited in place after parsing. Gson leaves
    // action out because it is Transient, yet as a constructor property it still counts in equals,
    // hashCode and copy, so two pickups differing only in their Runnable are unequal.
    data class PickupDetails(
        @SerializedName("address") var address: String?,
        @SerializedName("lat") var lat: Double,
        @SerializedName("lng") var lng: Double,
        @SerializedName("editable") var isEditable: Boolean,
        @Transient var action: Runnable? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("phone_number") val phoneNumber: String? = null
    )

    /**
     * Reallotment screen data, including the broker it listens on while a new cab is searched.
     */
    data class ReAllotmentDetails(
        @SerializedName("reallotment_text") var reAllotmentText: String? = null,
        @SerializedName("auth_progress_text") var authProgressText: String? = null,
        @SerializedName("address") var address: String? = null,
        @SerializedName("lat") var lat: Double = 0.0,
        @SerializedName("lng") var lng: Double = 0.0,
        @SerializedName("pickup_details") var pickupDetails: PickupDetails? = null,
        @SerializedName("demand_timers") var demandTimers: ArrayList<DemandTimer>? = null,
        @SerializedName("waitscreen_messages") var waitScreenMessages: ArrayList<WaitScreenMessages>? = null,
        @SerializedName("generic_failure") var genericFailure: FailureText? = null,
        @SerializedName("user_input_failure") var userInputFailure: FailureText? = null,
        @SerializedName("channel_id") var channelId: String? = null,
        @SerializedName("client_id") var clientId: String? = null,
        @SerializedName("code") var code: String? = null,
        @SerializedName("host") var host: String? = null,
        @SerializedName("port") var port: String? = null,
        @SerializedName("protocol") var protocol: String? = null,
        @SerializedName("pub_topic") var pubTopic: String? = null,
        @SerializedName("sub_topic") var subTopic: String? = null,
        @SerializedName("uid") var uid: String? = null
    )

    // JvmField exposes header and text as public fields, so Java reads them directly with no
    // getters.
    data class FailureText(
        @SerializedName("header") @JvmField val header: String?,
        @SerializedName("text") @JvmField val text: String?
    )

    // Uses the editable PickupDetails for pickup; isWayPointEnabled reads false when
    // way_point_enabled is absent, and waypoints may be null.
    data class RideLocationDetails(
        @SerializedName("booking_id") val bookingId: String?,
        @SerializedName("crn") val crn: String?,
        @SerializedName("booking_state") val bookingState: String?,
        @SerializedName("category") val category: String?,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double,
        @SerializedName("location") val location: LocationDetail?,
        @SerializedName("pickup") val pickup: PickupDetails?,
        @SerializedName("waypoints") val waypoints: List<WayPointsDetails>?,
        @SerializedName("way_point_enabled") val isWayPointEnabled: Boolean,
        @SerializedName("in_trip_location_info") val inTripLocationInfo: ArrayList<InTripLocation>?
    )

    // amount and upfrontFare are display strings while tripAmount is a Double that reads 0.0 when
    // absent; instruments is a JvmField for Java callers.
    data class PaymentDetails(
        @SerializedName("amount") val amount: String?,
        @SerializedName("trip_amount") val tripAmount: Double,
        @SerializedName("upfront_fare") val upfrontFare: String?,
        @SerializedName("instrument_id") val instrumentId: String?,
        @SerializedName("payment_mode") val paymentMode: String?,
        @SerializedName("payment_status") val paymentStatus: String?,
        @SerializedName("instruments") @JvmField val instruments: List<String>?
    )

    // applyTime is a Long and reads 0 when apply_time is absent.
    data class CancellationInfo(
        @SerializedName("header") val header: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("apply_time") val applyTime: Long
    )

    // Mind the polarity: edit_drop_disabled turns a feature off while the other two turn one on,
    // and all three read false when absent.
    data class EnableUpdateFields(
        @SerializedName("edit_pickup_enabled") val isEditPickupEnabled: Boolean,
        @SerializedName("edit_drop_disabled") val isEditDropDisabled: Boolean,
        @SerializedName("pre_auth_for_drop_enabled") val isPreAuthForDropEnabled: Boolean
    )

    // enableUpdateFields may be null, so callers reach its flags only after a null check; the two
    // plain flags read false when absent.
    data class BookingConfiguration(
        @SerializedName("enable_update_fields") val enableUpdateFields: EnableUpdateFields?,
        @SerializedName("show_edit_pickup_tool_tip") val isShowEditPickupToolTip: Boolean,
        @SerializedName("upfront_applicable") val isUpfrontApplicable: Boolean
    )

    // Every field is nullable, so a card may arrive with any of its texts, colour, image, link or
    // sheet missing.
    data class InfoCard(
        @SerializedName("type") val type: String?,
        @SerializedName("template") val template: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("sub_text") val subText: String?,
        @SerializedName("text_color") val textColor: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("cta_url") val ctaUrl: String?,
        @SerializedName("info_card_info") val infoCardInfo: InfoCardInfo?
    )

    /**
     * The direction sheet of an info card: its header, sub header and footer texts and images, the
     * CTA, and the landmark entries.
     */
    data class InfoCardInfo(
        @SerializedName("header_txt") val headerTxt: String?,
        @SerializedName("sub_header_txt") val subHeaderTxt: String?,
        @SerializedName("footer_txt") val footerTxt: String?,
        @SerializedName("cta") val cta: String?,
        @SerializedName("sub_header_img") val subHeaderImg: String?,
        @SerializedName("footer_img") val footerImg: String?,
        @SerializedName("info_card_body") val infoCardBodyList: List<InfoCardBody>?
    )

    // One landmark entry of the direction sheet: a landmark image and text, a direction image and
    // its CTA.
    data class InfoCardBody(
        @SerializedName("landmark_img") val landmarkImg: String?,
        @SerializedName("landmark_txt") val landmarkTxt: String?,
        @SerializedName("direction_img") val directionImg: String?,
        @SerializedName("direction_cta") val directionCta: String?
    )

    // Parcelize carries all three strings. Gson skips the constructor here, so a missing action
    // stays null, the same as its default.
    @Parcelize
    data class Upsell(
        @SerializedName("message") val message: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("action") val action: String? = null
    ) : Parcelable

    // A pickup note's text and an audio id.
    data class PickupNoteData(
        @SerializedName("pickup_note") val pickupNote: String?,
        @SerializedName("audio_id") val audioId: String?
    )

    // A direction prompt with its action, header, sub text and CTA.
    data class DirectionInfo(
        @SerializedName("action") val action: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("sub_text") val subText: String?,
        @SerializedName("cta") val cta: String?
    )

    // action, the note data and the direction info may each be null independently.
    data class PickupNotes(
        @SerializedName("action") val action: String?,
        @SerializedName("pickup_note_data") val pickupNoteData: PickupNoteData?,
        @SerializedName("direction_info") val directionInfo: DirectionInfo?
    ) {
        /**
         * Body property: Gson sets it, but copy() resets it to false and equals ignores it.
         */
        @SerializedName("is_persistent") var isPersistent: Boolean = false
    }

    // One feature card: its text and image.
    data class FeatureCards(
        @SerializedName("text") val text: String?,
        @SerializedName("img") val img: String?
    )

    // One stat on the vehicle card, split into caption, value and unit texts plus an image, all
    // strings.
    data class VehicleStats(
        @SerializedName("caption_text") val captionText: String?,
        @SerializedName("value_text") val valueText: String?,
        @SerializedName("unit_text") val unitText: String?,
        @SerializedName("image_url") val imageUrl: String?
    )

    // vehicleStats keeps the order the JSON gives.
    data class VehicleStatCard(
        @SerializedName("header_text") val headerText: String?,
        @SerializedName("sub_header_text") val subHeaderText: String?,
        @SerializedName("vehicle_stats") val vehicleStats: List<VehicleStats>?
    )

    // Weather text and icon.
    data class WeatherNotes(
        @SerializedName("weather_text") val weatherText: String?,
        @SerializedName("weather_icon") val weatherIcon: String?
    )

    // imgUrl and bgColor default to null, but since header and subHeader have no defaults, Gson
    // skips the constructor and absent keys stay null through the JVM's own default.
    data class DisclaimerCard2(
        @SerializedName("header") val header: String?,
        @SerializedName("sub_header") val subHeader: String?,
        @SerializedName("img_url") val imgUrl: String? = null,
        @SerializedName("bg_color") val bgColor: String? = null
    )

    // tags is a string-to-string map kept as sent.
    data class PackageDetails(
        @SerializedName("delivery_text") val deliveryText: String?,
        @SerializedName("tags") val tags: Map<String, String>?
    )

    // A button described only by its text; both a null CtaButton and a null text are possible.
    data class CtaButton(
        @SerializedName("text") val text: String?
    )

    // Five optional buttons, each read separately, so any of them may be absent.
    data class CtaConfigs(
        @SerializedName("contact") val contact: CtaButton?,
        @SerializedName("cancel") val cancel: CtaButton?,
        @SerializedName("support") val support: CtaButton?,
        @SerializedName("share") val share: CtaButton?,
        @SerializedName("contact_support") val contactSupport: CtaButton?
    )

    /**
     * The driver card actions as some screens name them; the same buttons as CtaConfigs.
     */
    data class DriverActions(
        @SerializedName("contact") val contact: CtaButton?,
        @SerializedName("cancel") val cancel: CtaButton?,
        @SerializedName("support") val support: CtaButton?,
        @SerializedName("share") val share: CtaButton?,
        @SerializedName("contact_support") val contactSupport: CtaButton?
    )

    // A title and the cab way points list.
    data class TripData(
        @SerializedName("title") val title: String?,
        @SerializedName("cab_way_points") val cabWayPoints: List<CabWayPoints>?
    )

    // Parcelable so EmergencyInfo can parcel its call_safety_line and share_details entries.
    @Parcelize
    data class InfoDetails(
        @SerializedName("header") val header: String?,
        @SerializedName("header_text_colour") val headerTextColour: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("image_url") val imageUrl: String?
    ) : Parcelable

    // The plain flags and disableTextCount read false and 0 when absent; Parcelize writes all ten
    // fields.
    @Parcelize
    data class CallPolice(
        @SerializedName("action") val action: String?,
        @SerializedName("header") val header: String?,
        @SerializedName("header_text_colour") val headerTextColour: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("phone_number") val phoneNumber: String?,
        @SerializedName("disable_call_police") val disableCallPolice: Boolean,
        @SerializedName("disable_text") val disableText: String?,
        @SerializedName("disable_text_count") val disableTextCount: Int,
        @SerializedName("police_integrated_city") val isPoliceIntegratedCity: Boolean
    ) : Parcelable

    // Parcelize can write this only because CallPolice and InfoDetails are themselves Parcelable;
    // a new nested field needs the same.
    @Parcelize
    data class EmergencyInfo(
        @SerializedName("header") val header: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("call_police") val callPolice: CallPolice?,
        @SerializedName("call_safety_line") val callSafetyLine: InfoDetails?,
        @SerializedName("share_details") val shareDetails: InfoDetails?
    ) : Parcelable

    // Both upfront amounts arrive as strings, ready to show.
    data class CoRiderStatus(
        @SerializedName("header") val header: String?,
        @SerializedName("sub_header") val subHeader: String?,
        @SerializedName("cta_text") val ctaText: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("upfront_amount") val upfrontAmount: String?,
        @SerializedName("upfront_strike_amount") val upfrontStrikeAmount: String?
    )

    // coinsRedeemed and checkBoxEnabled are nullable, so null, false and true are three states;
    // checkBoxEnabled is a var that callers can change after parsing, and it still takes part in
    // equals.
    data class CoinsRedemption(
        @SerializedName("title") val title: String?,
        @SerializedName("sub_title") val subTitle: String?,
        @SerializedName("icon_url") val iconUrl: String?,
        @SerializedName("coins_redeemed") val coinsRedeemed: Boolean?,
        @SerializedName("lottie_url") val lottieUrl: String?,
        @SerializedName("bg_lottie_url") val bgLottieUrl: String?,
        @SerializedName("check_box_enabled") var checkBoxEnabled: Boolean?
    )

    // onlinePayEndTime is nullable and stays null when absent, unlike the two plain flags, which
    // read false.
    data class PaymentPopupCard(
        @SerializedName("fare") val fare: String?,
        @SerializedName("trip_amount") val tripAmount: String?,
        @SerializedName("payment_status") val paymentStatus: String?,
        @SerializedName("payment_mode") val paymentMode: String?,
        @SerializedName("instrument_id") val instrumentId: String?,
        @SerializedName("instrument_type") val instrumentType: String?,
        @SerializedName("online_pay_end_time") val onlinePayEndTime: Long?,
        @SerializedName("payment_offer") val paymentOffer: String?,
        @SerializedName("override_offer_text") val overrideOfferText: String?,
        @SerializedName("view") val view: String?,
        @SerializedName("payment_enabled") val isPaymentEnabled: Boolean,
        @SerializedName("pre_payment") val isPrePayment: Boolean,
        @SerializedName("btn_action_instrument_type") val btnActionInstrumentType: String?
    )

    // A disclaimer's title and sub title, with the same InfoSheet type as the top-level
    // info_sheet.
    data class DisclaimerSection(
        @SerializedName("title") val title: String?,
        @SerializedName("sub_title") val subTitle: String?,
        @SerializedName("info_sheet") val infoSheet: InfoSheet?
    )

    // A card's template and link, read from the outer model's card_ctas.
    data class CardCta(
        @SerializedName("template") val template: String?,
        @SerializedName("cta_url") val ctaUrl: String?
    )

    // name and phone are JvmFields for Java callers; displayText keeps a getter.
    data class RiderInfo(
        @SerializedName("name") @JvmField val name: String?,
        @SerializedName("phone") @JvmField val phone: String?,
        @SerializedName("display_text") val displayText: String?
    )

    // isProminent reads false when is_prominent is absent.
    data class CommunicationCta(
        @SerializedName("title") val title: String?,
        @SerializedName("action") val action: String?,
        @SerializedName("is_prominent") val isProminent: Boolean
    )

    // The driver's contact block: a title, sub title, icon and the CTA list.
    data class CommunicationDetails(
        @SerializedName("title") val title: String?,
        @SerializedName("sub_title") val subTitle: String?,
        @SerializedName("icon_url") val iconUrl: String?,
        @SerializedName("ctas") val ctasList: List<CommunicationCta>?
    )

    // action is Transient and defaults to null, so Gson skips it by default, yet it counts in
    // equals and hashCode.
    data class SearchLocation(
        @SerializedName("address") val address: String?,
        @SerializedName("editable") val isEditable: Boolean,
        @Transient val action: Runnable? = null
    )
}
