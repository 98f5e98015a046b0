/*
 * Builds string-keyed parameter maps for track-ride screen events and hands each to Analytics,
 * through logEventWithParams, or through logEvent for events with no parameters. setBookingInfo
 * and setTrackResponse store the booking id, category, service name, trusted flag and driver
 * detail that many track methods read. Events fired before those setters run therefore carry
 * whatever StringUtils.nullSafe returns for null. Trip-end and custom events also pull the user id
 * from BookingRepository's live state and append numbered destination addresses through a shared
 * helper. Two instance flags let the promotion-strip shown events log only until the flag is set;
 * nothing in this class clears them.
 */
package yoda.rearch.core.rideservice.trackride;

import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.map.MapType;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.payment.BaseAnalyticsParams;
import yoda.utils.ObjectsUtils;

public class TrackRideAnalytics extends TrackRideAnalyticsKt {
    /**
     * Set after the first promotion_strip_shown event; it is package-visible and never cleared in
     * this class, so later calls on the same instance log nothing.
     */
    boolean promotionStripShown = false;
    /**
     * Trusted flag from setBookingInfo; trackCustomEvent and trackPaymentBlockerCtaClicked report
     * it as the string "true" or "false".
     */
    private boolean trusted;
    private String bookingId;
    private String categoryId;
    /**
     * Holds the category name given to setBookingInfo, which is what gets logged under the
     * "service" key.
     */
    private String service;
    /**
     * Guards pwa_promotion_strip_shown the same way promotionStripShown guards its own event.
     */
    boolean pwaPromotionStripShown = false;
    /**
     * Latest driver detail from setTrackResponse; only trackLoaded reads it, for the driver
     * temperature.
     */
    private TrackResponseModel.DriverDetail trackResponse;

    /**
     * Logs the booking context plus driver temperature; if setTrackResponse has not been called,
     * the temperature is nullSafe applied to null.
     */
    public void trackLoaded() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));
        TrackResponseModel.DriverDetail driverDetail = this.trackResponse;
        data.put("driver_temperature", StringUtils.nullSafe(driverDetail != null ? driverDetail.getDriverTemperature() : null));

        Analytics.logEventWithParams("track_loaded", data);
    }

    public void trackShown() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));

        Analytics.logEventWithParams("track_shown", data);
    }

    public void trackDestroyed() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));

        Analytics.logEventWithParams("track_destroyed", data);
    }

    /**
     * Reports the trip end with booking context, the current user id, the pickup value passed as
     * pickUpId, and one key per destination.
     */
    public void trackTripEnded(String pickUpId, List<LocationData> destinations) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));
        // The user id is read from the repository's live state at call time; when that state holds
        // no profile, the user_id key is left out entirely.
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        data.put("pickup_address", StringUtils.nullSafe(pickUpId));
        addDestinationAddresses(data, destinations);

        Analytics.logEventWithParams("trip_ended", data);
    }

    /**
     * Adds keys numbered from 1, so a list of two destinations yields destination_address_1 and
     * destination_address_2. A null list adds nothing, and a null element still gets its key,
     * holding nullSafe of a null address.
     */
    private void addDestinationAddresses(HashMap<String, String> data, List<LocationData> destinations) {
        if (destinations != null) {
            for (int index = 0; index < destinations.size(); index++) {
                String key = "destination_address_" + (index + 1);
                data.put(key, StringUtils.nullSafe(displayAddressOf(destinations.get(index))));
            }
        }
    }

    /**
     * Returns null for a null location, otherwise its display address.
     */
    private String displayAddressOf(LocationData locationData) {
        String adddress = null;
        if (locationData != null) {
            adddress = locationData.getDisplayAddress();
        }
        return adddress;
    }

    /**
     * Logs an event named by the caller, carrying booking context, user id, pickup, payment mode,
     * trusted flag, any extra pairs and the destinations. The insertion order decides which value
     * wins when two sources use the same key.
     */
    public void trackCustomEvent(String eventName, String pickUpId, List<LocationData> destinations, String paymentMode, HashMap<String, String> otherMap) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        data.put("pickup_address", StringUtils.nullSafe(pickUpId));
        // The key contains a space, and the payment mode is stored unchanged, null included, since
        // HashMap accepts null values.
        data.put("payment mode", paymentMode);
        data.put("trusted", String.valueOf(trusted));
        // Extra pairs go in after the fixed keys, so an otherMap entry such as booking_id replaces
        // the value set above.
        if (otherMap != null)
            data.putAll(otherMap);
        // Destinations are written last, so they overwrite any destination_address_N keys supplied
        // in otherMap.
        addDestinationAddresses(data, destinations);
        Analytics.logEventWithParams(eventName, data);
    }

    public void setTrackResponse(TrackResponseModel.DriverDetail trackResponse) {
        this.trackResponse = trackResponse;
    }

    public void trackWeatherStripDismissed(String lat, String lng) {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_lat", StringUtils.nullSafe(lat));
        data.put("device_lng", StringUtils.nullSafe(lng));
        Analytics.logEventWithParams("weather_strip_dismiss", data);
    }

    /**
     * Must run before the booking-scoped events; categoryName is stored as service.
     */
    public void setBookingInfo(String bookingId, String categoryId, String categoryName, boolean isTrusted) {
        this.bookingId = bookingId;
        this.categoryId = categoryId;
        this.service = categoryName;
        this.trusted = isTrusted;
    }

    public void trackWeatherStripShown(String lat, String lng, String displayText) {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_lat", StringUtils.nullSafe(lat));
        data.put("device_lng", StringUtils.nullSafe(lng));
        data.put("display_text", StringUtils.nullSafe(displayText));
        Analytics.logEventWithParams("weather_strip_shown", data);
    }

    /**
     * Reads no trusted field: the isTrusted argument is what gets logged, under the ride_completed
     * key.
     */
    public void trackRideEvent(String eventName, String lat, String lng, boolean isTrusted) {
        Map<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("device_lat", StringUtils.nullSafe(lat));
        data.put("device_lng", StringUtils.nullSafe(lng));
        data.put("service", StringUtils.nullSafe(service));
        data.put("ride_completed", String.valueOf(isTrusted));
        Analytics.logEventWithParams(eventName, data);
    }

    public void trackInCabKycStripClicked() {
        Map<String, String> data = new HashMap<>();
        data.put("source", "track_ride");
        data.put("action", "in_cab_KYC");
        Analytics.logEventWithParams("track_ride_strip_clicked", data);
    }

    /**
     * The single isMasking value fills both masking_failed and show_chat_bottom_sheet. Shared
     * parameters from BaseAnalyticsParams are added, and the event goes out through
     * logDetailedEvent rather than logEventWithParams.
     */
    public void trackCallDriver(String bookingState, String lat, String lng, String country, boolean isMasking) {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_lat", StringUtils.nullSafe(lat));
        data.put("device_lng", StringUtils.nullSafe(lng));
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("booking_state", StringUtils.nullSafe(bookingState));
        data.put("country", StringUtils.nullSafe(country));
        data.put("masking_failed", String.valueOf(isMasking));
        data.put("show_chat_bottom_sheet", String.valueOf(isMasking));
        BaseAnalyticsParams.addCommonParams(data);
        Analytics.logDetailedEvent("call_driver", data);
    }

    public void trackPromotionStripShown() {
        // Logs only on the first call; the flag is set after logging, so every later call skips
        // it.
        if (!promotionStripShown) {
            Analytics.logEvent("promotion_strip_shown");
            promotionStripShown = true;
        }
    }

    /**
     * The deeplink, coupon code and platform are logged unchanged under the generic keys source,
     * template and key.
     */
    public void trackPromotionStripClicked(String deeplinkLink, String couponCode, String platform) {
        Map<String, String> params = new HashMap<>();
        params.put("source", deeplinkLink);
        params.put("template", couponCode);
        params.put("key", platform);
        Analytics.logEventWithParams("promotion_strip_clicked", params);
    }

    public void trackPwaPromotionStripShown(String deeplinkLink, String couponCode, String platform) {
        // Same once-only rule as trackPromotionStripShown; the map is built only on the call that
        // logs.
        if (!pwaPromotionStripShown) {
            Map<String, String> params = new HashMap<>();
            params.put("source", deeplinkLink);
            params.put("template", couponCode);
            params.put("key", platform);
            Analytics.logEventWithParams("pwa_promotion_strip_shown", params);
            pwaPromotionStripShown = true;
        }
    }

    public void trackChatNudgeChatTapped() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        Analytics.logEventWithParams("chat_nudge_chat_cta_tapped", data);
    }

    public void trackChatNudgeSheetShown() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("source", "track_ride");
        Analytics.logEventWithParams("chat_nudge_bottom_sheet_shown", data);
    }

    public void trackChatNudgeCancelTapped() {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        Analytics.logEventWithParams("chat_nudge_cancel_cta_tapped", data);
    }

    public void trackReallotment() {
        Map<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));

        Analytics.logEventWithParams("reallotment", data);
    }

    public void trackSoftAllocationDirectionClicked() {
        Analytics.logEvent("softallocation_directioncard_clicked");
    }

    public void trackBackPress(String backPressType) {
        Map<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("category_id", StringUtils.nullSafe(categoryId));
        data.put("service", StringUtils.nullSafe(service));
        data.put("back_press_type", StringUtils.nullSafe(backPressType));

        Analytics.logEventWithParams("track_back_press", data);
    }

    public void trackCashlessOffersShown() {
        HashMap<String, String> data = new HashMap<>();
        data.put("source", "track_ride");
        Analytics.logEventWithParams("cashless_offers_card_shown", data);
    }

    /**
     * The bookingId parameter shadows the field, so the logged id is the caller's, and rideState
     * goes under reason.
     */
    public void trackCancelRideClicked(String rideState, String bookingId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("reason", rideState);
        Analytics.logEventWithParams("cancel_ride_click", data);
    }

    public void trackTemplateT2CancelClicked() {
        Analytics.logEvent("template_t2_cancel_click");
    }

    public void trackPaymentBlockerShown(String cta1, String cta2, String selectedIns) {
        HashMap<String, String> data = new HashMap<>();
        data.put("cta1", cta1);
        data.put("cta2", cta2);
        data.put("current_instrument", selectedIns);
        Analytics.logEventWithParams("payment intrip blocker shown", data);
    }

    /**
     * The isClick value is logged as the CTA name, while trusted comes from the field set by
     * setBookingInfo.
     */
    public void trackPaymentBlockerCtaClicked(String isClick, String type, String payment) {
        HashMap<String, String> data = new HashMap<>();
        data.put("cta_name", StringUtils.nullSafe(isClick));
        data.put("payment mode", payment);
        data.put("trusted", String.valueOf(trusted));
        data.put("type", StringUtils.nullSafe(type));
        Analytics.logEventWithParams("payment intrip blocker cta  clicked", data);
    }

    public void trackAckSuccess() {
        Analytics.logEvent("ack_success");
    }

    public void trackAckFailure(String errorMessage, String errorCode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("reason", errorMessage);
        data.put("status", errorCode);
        Analytics.logEventWithParams("ack_failure", data);
    }

    public void trackGuardianComm() {
        HashMap<String, String> data = new HashMap<>();
        // The field is put into the map as it stands, without nullSafe.
        data.put("booking_id", bookingId);
        Analytics.logEventWithParams("guardian_track_ride_comm", data);
    }

    public void trackShimmerShown() {
        Analytics.logEvent("shimmer_shown");
    }

    /**
     * The strip type is logged under reason, and cardPosition as its decimal string, so 2 becomes
     * "2".
     */
    public void trackFtuxSafetyClosed(String strip_type, int cardPosition) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("reason", strip_type);
        data.put("card_position", String.valueOf(cardPosition));
        Analytics.logEventWithParams("ftux_safety_closed", data);
    }

    public void trackCoRiderCtaClick() {
        Analytics.logEvent("co_rider_cta_click");
    }

    public void trackFareUpdateAccepted() {
        Analytics.logEvent("fare_update_accept_click");
    }

    public void trackFareUpdateSheetShown() {
        Analytics.logEvent("fare_update_sheet_shown");
    }

    public void trackLocationOutOfBounds() {
        Analytics.logEvent("location_out_of_bounds");
    }

    public void trackPostTripCashClicked() {
        Analytics.logEvent("post_trip_payment_cash_clicked");
    }

    public void trackPostTripPayNowClicked() {
        Analytics.logEvent("post_trip_payment_pay_now_clicked");
    }

    public void trackPostTripUpiSetupClicked() {
        Analytics.logEvent("post_trip_setup_upi_account_clicked");
    }

    public void trackPostTripPopupShown() {
        Analytics.logEvent("post_trip_payment_popup_shown");
    }

    public void trackPostTripPopupDismissed() {
        Analytics.logEvent("post_trip_payment_popup_dismissed");
    }

    public void trackPostTripTimerEnd() {
        Analytics.logEvent("post_trip_payment_timer_end");
    }

    public void trackPickupNotesCardClicked() {
        Analytics.logEvent("pickup_notes_card_clicked");
    }

    /**
     * Uses the caller's bookingId rather than the field, and maps isSuccess to the literal status
     * "success" or "failure".
     */
    public void trackPickupLocationChanged(String bookingId, boolean isSuccess) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("status", isSuccess ? "success" : "failure");
        Analytics.logEventWithParams("pickup_location_changed", data);
    }

    /**
     * Records a saved pickup note; coordinates and the note type are added only when their sources
     * exist, while booking_id, notes, persistent and voice_note_id are always present.
     */
    public void trackPickupNotesSaved(String pickupNote, boolean isFromParent, LocationData pickupLocationData, TrackResponseModel.PickupNotes pickupNotes, String mediaId) {
        HashMap<String, String> data = new HashMap<>();

        // Both the location and its LatLng must be non-null; otherwise lat and lng are omitted
        // rather than written empty.
        if (ObjectsUtils.isNonNull(pickupLocationData) && ObjectsUtils.isNonNull(pickupLocationData.getLatLng())) {
            data.put("lat", String.valueOf(pickupLocationData.getLatLng().latitude));
            data.put("lng", String.valueOf(pickupLocationData.getLatLng().longitude));
        }
        data.put("booking_id", bookingId);
        data.put("notes", StringUtils.nullSafe(pickupNote));
        // isFromParent is reported as the persistent flag.
        data.put("persistent", String.valueOf(isFromParent));

        if (ObjectsUtils.isNonNull(pickupNotes))
            data.put("type", StringUtils.nullSafe(pickupNotes.getAction()));

        data.put("voice_note_id", StringUtils.nullSafe(mediaId));
        Analytics.logEventWithParams("pickup_notes_save_clicked", data);
    }

    public void trackEnggComm(String text) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", bookingId);
        data.put("text_body", text);
        Analytics.logEventWithParams("track_ride_engg_comm", data);
    }

    /**
     * The booking id here is the caller's parameter, and type is logged as source.
     */
    public void trackEditPickupShown(String booking_id, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(booking_id));
        data.put("source", type);
        Analytics.logEventWithParams("edit_pickup_screen_shown", data);
    }

    public void trackRideNudgeShown() {
        Analytics.logEvent("track_ride_nudge_shown");
    }

    public void trackNudgeSheetShown() {
        Analytics.logEvent("track_nudge_sheet_shown");
    }

    public void trackWaypointsSuccess() {
        Analytics.logEvent("v3_waypoints_success");
    }

    public void trackWaypointsFailure(String reason) {
        HashMap<String, String> data = new HashMap<>();
        data.put("reason", reason);
        Analytics.logEventWithParams("v3_waypoints_failure", data);
    }

    public void trackRepricingSuccess() {
        Analytics.logEvent("repricing_success");
    }

    public void trackRepricingFailure(String reason) {
        HashMap<String, String> data = new HashMap<>();
        data.put("reason", reason);
        Analytics.logEventWithParams("repricing_failure", data);
    }

    public void trackDriverPermitDetailsClicked() {
        Analytics.logEvent("driver_permit_details_button_clicked");
    }

    public void trackMapPolyline(boolean shouldUseOlaMap, float mapRouteDistance) {
        HashMap<String, String> data = new HashMap<>();

        // true picks OLA_MAP and false picks GOOGLE_MAP; name() logs the constant's name.
        MapType mapType = shouldUseOlaMap ? MapType.OLA_MAP : MapType.GOOGLE_MAP;
        data.put("map_type", mapType.name());
        // The float goes through String.valueOf, so 1234.5f becomes "1234.5".
        data.put("distance", String.valueOf(mapRouteDistance));
        Analytics.logEventWithParams("map_cab_polyline", data);
    }

    public void trackCoRiderInfoSheetShown(boolean isPaired, String bookingId) {
        HashMap<String, String> data = new HashMap<>();
        // isPaired is logged as pref_co_rider_shown, and the booking id is the caller's, not the
        // field.
        data.put("pref_co_rider_shown", String.valueOf(isPaired));
        data.put("booking_id", bookingId);
        Analytics.logEventWithParams("co_rider_info_sheet_shown", data);
    }

    public void trackBrandingClick() {
        Analytics.logEvent("branding_click");
    }

    public void trackTemplateT2HelpClick() {
        Analytics.logEvent("template_t2_help_click");
    }
}
