/*
 * Turns allocation-screen UI and booking events into analytics calls. Each public static method
 * builds a fresh string-to-string map of the event's attributes and hands it, with a fixed event
 * name, to Analytics.trackEvent. Most values pass through StringUtils helpers (safeString,
 * nullSafe, intToString, booleanToString) or String.valueOf first. Cab allotment and booking
 * creation go through Analytics.logPriorityEvent instead. There are no fields or shared state, so
 * calls may come in any order. reportBookingCreate is the one reporter that derives its
 * attributes, from a CreateBookingRequest and the Resource holding that request's result or error.
 */
package yoda.rearch.allocation;

import com.lorvinor.customer.model.TrackBooking;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.extensions.ListExtensions;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.BookingAllocationModel;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

/**
 * Holds no fields; every method is static and builds its own map, so one event's attributes never
 * carry into another.
 */
public class AllocationAnalytics {


    /**
     * savedEndState is stored as given under saved_end_state, in an event named
     * saved_state_stock_out.
     */
    public static void reportSavedEndState(String savedEndState) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("saved_end_state", savedEndState);
        Analytics.trackEvent("saved_state_stock_out", analyticsMap);
    }

    /**
     * The saved state passes through StringUtils.safeString; reportCreateBookingWithoutArguments
     * records the same saved_allocation_state key under a different event name.
     */
    public static void reportStartRetryFlow(String allocationSavedState) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("saved_allocation_state", StringUtils.safeString(allocationSavedState));
        Analytics.trackEvent("start_retry_flow", analyticsMap);
    }

    /**
     * The booking id is stored as given, without a StringUtils helper.
     */
    public static void reportStockout(String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("booking_id", bookingId);
        Analytics.trackEvent("stockout", analyticsMap);
    }

    /**
     * Carries no attributes; reportTippingUpdateResult sends the outcome separately under the
     * reason key.
     */
    public static void reportTippingUpdateCalled() {
        Analytics.trackEvent("tipping_booking_update_api_called");
    }

    public static void reportTippingUpdateResult(String status) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("reason", StringUtils.safeString(status));
        Analytics.trackEvent("tipping_booking_update_api_result", analyticsMap);
    }

    /**
     * Only bookingId goes through StringUtils.safeString; tip_amount is stored exactly as passed.
     */
    public static void reportTippingCardClicked(String bookingId, String amount) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("booking_id", StringUtils.safeString(bookingId));
        analyticsMap.put("tip_amount", amount);
        Analytics.trackEvent("tipping_card_clicked", analyticsMap);
    }

    public static void reportTippingCardExpired(String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("booking_id", StringUtils.safeString(bookingId));
        Analytics.trackEvent("tipping_card_expired", analyticsMap);
    }

    /**
     * tip_list is added only when ObjectsUtils.isNotEmptyList accepts the list, joined by
     * ListExtensions.joinToString; otherwise the event carries booking_id alone.
     */
    public static void reportTippingCardShown(String bookingId, List<String> tipAmounts) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("booking_id", StringUtils.safeString(bookingId));
        if (ObjectsUtils.isNotEmptyList(tipAmounts)) {
            analyticsMap.put("tip_list", ListExtensions.joinToString(tipAmounts));
        }
        Analytics.trackEvent("tipping_card_shown", analyticsMap);
    }

    public static void reportWaitForDriverClicked(String elapsedTime, String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("duration", StringUtils.safeString(elapsedTime));
        analyticsMap.put("booking_id", StringUtils.safeString(bookingId));
        Analytics.trackEvent("clicked_wait_for_driver", analyticsMap);
    }

    /**
     * Both values pass through StringUtils.safeString before being stored under status and
     * payment_mode.
     */
    public static void reportBookingConfirmationStatus(String status, String paymentMethod) {
        Map<String, String> map = new HashMap<>();
        map.put("status", StringUtils.safeString(status));
        map.put("payment_mode", StringUtils.safeString(paymentMethod));
        Analytics.trackEvent("booking_confirmation_status", map);
    }

    /**
     * The strip key goes under key, the same attribute name reportSetupSheetShown uses for its
     * source.
     */
    public static void reportInfoStripShown(String stripKey) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("key", StringUtils.safeString(stripKey));
        Analytics.trackEvent("allocation_info_strip_shown", analyticsMap);

    }

    /**
     * isBackground becomes "true" or "false" through String.valueOf and is stored as
     * is_app_in_background next to the retry state.
     */
    public static void reportRetryCompleted(String status, boolean isBackground) {
        Map<String, String> map = new HashMap<>();
        map.put("state", StringUtils.safeString(status));
        map.put("is_app_in_background", String.valueOf(isBackground));
        Analytics.trackEvent("allocation_retry_completed", map);
    }

    public static void reportRideLaterScheduledDialog() {
        Analytics.trackEvent("allocation_ride_later_scheduled_dialog");
    }

    /**
     * reportScreenStarted, reportScreenStopped and reportAllocationDestroyed carry no attributes,
     * so only the event name tells them apart.
     */
    public static void reportScreenStarted() {
        Analytics.trackEvent("allocation_screen_started");
    }

    public static void reportScreenStopped() {
        Analytics.trackEvent("allocation_screen_stopped");
    }

    public static void reportSetupSheetDismissed() {
        Analytics.trackEvent("allocation_setup_sheet_dismiss");
    }

    public static void reportSetupPositiveCtaClick() {
        Analytics.trackEvent("allocation_setup_positive_cta_click");
    }

    /**
     * Delegates to reportSetupPositiveCtaClick, so both entry points send the same
     * allocation_setup_positive_cta_click event with no attributes.
     */
    public static void reportSetupSheetPositiveCta() {
       reportSetupPositiveCtaClick();
    }

    /**
     * viewPagerPosition goes to max_count and cardCount to count, both through
     * StringUtils.intToString. The two booking ids go to booking_id and prev_booking_id, and
     * source goes to key.
     */
    public static void reportSetupSheetShown(int viewPagerPosition, int cardCount, String currentBookingId, String previousBookingId, String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("max_count", StringUtils.intToString(viewPagerPosition));
        map.put("count", StringUtils.intToString(cardCount));
        map.put("booking_id", StringUtils.safeString(currentBookingId));
        map.put("prev_booking_id", StringUtils.safeString(previousBookingId));
        map.put("key", StringUtils.safeString(source));
        Analytics.trackEvent("allocation_setup_sheet_shown", map);
    }

    /**
     * back_press_type takes backPressState as given, while retry_completed is "true" or "false"
     * from String.valueOf.
     */
    public static void reportDeviceBackPress(String backPressState, boolean retryCompleted) {
        Map<String, String> map = new HashMap<>();
        map.put("back_press_type", backPressState);
        map.put("retry_completed", String.valueOf(retryCompleted));
        Analytics.trackEvent("allocation_device_back_press", map);
    }

    public static void reportAllocationDestroyed() {
        Analytics.trackEvent("allocation_destroyed");
    }

    /**
     * The trust flag is converted with StringUtils.booleanToString rather than String.valueOf, so
     * its text form is set by that helper.
     */
    public static void reportAllocationShown(boolean isTrusted, String paymentMode) {
        Map<String, String> map = new HashMap<>();
        map.put("trusted", StringUtils.booleanToString(isTrusted));
        map.put("payment_mode", StringUtils.safeString(paymentMode));
        Analytics.trackEvent("allocation_shown", map);
    }

    /**
     * allocationAnalyticsData must not be null, because its fields are read directly. Only
     * duration passes through StringUtils.safeString. Category, reason and coordinates are stored
     * as the caller filled them. drop_lat and drop_lng hold whatever updateDropCoordinates last
     * set, or null if they were never set.
     */
    public static void reportBookingCancelClick(AllocationAnalyticsData allocationAnalyticsData) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("category_id", allocationAnalyticsData.categoryId);
        analyticsMap.put("reason", allocationAnalyticsData.reason);
        analyticsMap.put("pickup_lat", allocationAnalyticsData.pickupLat);
        analyticsMap.put("pickup_lng", allocationAnalyticsData.pickupLng);
        analyticsMap.put("drop_lat", allocationAnalyticsData.dropLat);
        analyticsMap.put("drop_lng", allocationAnalyticsData.dropLng);
        analyticsMap.put("duration", StringUtils.safeString(allocationAnalyticsData.duration));
        Analytics.trackEvent("booking_cancel_click", analyticsMap);
    }

    public static void reportBookingCreateApiCall() {
        Analytics.trackEvent("booking_create_api_call");
    }

    /**
     * Goes through Analytics.logPriorityEvent rather than trackEvent, as reportBookingCreate does;
     * the booking id is stored as given.
     */
    public static void reportCabAllotted(String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("booking_id", bookingId);
        Analytics.logPriorityEvent("cab_allotted", analyticsMap);
    }

    /**
     * reportCancelBlockerShown and reportCancelBlockerAction send the same duration and booking_id
     * attributes under different event names.
     */
    public static void reportCancelBlockerShown(String elapsedTime, String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("duration", StringUtils.safeString(elapsedTime));
        analyticsMap.put("booking_id", StringUtils.safeString(bookingId));
        Analytics.trackEvent("cancel_blocker_shown", analyticsMap);
    }

    /**
     * Records the local retry state under status, with the response's state and reason under
     * response_status and failure_reason.
     */
    public static void reportCancelBookingRetryCompleted(String state, String responseState, String responseReason) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("status", StringUtils.safeString(state));
        analyticsMap.put("response_status", StringUtils.safeString(responseState));
        analyticsMap.put("failure_reason", StringUtils.safeString(responseReason));
        Analytics.trackEvent("cancel_booking_retry_api_completed", analyticsMap);
    }

    /**
     * request and resource must not be null, since both are read without checks. Sub-category is
     * kept only for outstation or local, matched ignoring case. For example, categoryId
     * "Outstation" sends request.subCategory, while "auto" or a null id sends "NA", because
     * equalsIgnoreCase(null) is false.
     */
    public static void reportBookingCreate(CreateBookingRequest request, Resource<BookingAllocationModel, AllocationFailureResponse> resource) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        String categoryId = request.categoryId;
        if ("outstation".equalsIgnoreCase(categoryId) || "local".equalsIgnoreCase(categoryId)) {
            analyticsMap.put("sub_category", request.subCategory);
        } else {
            analyticsMap.put("sub_category", "NA");
        }
        analyticsMap.put("category_id", categoryId);
        // status holds the resource state and is recorded for success and failure alike.
        analyticsMap.put("status", resource.state);
        analyticsMap.put("pickup_lat", request.lat);
        analyticsMap.put("pickup_lng", request.lng);
        // The drop location is the last waypoint.
        if (request.waypoints != null && !request.waypoints.isEmpty()) {
            // With three waypoints this reads index 2. The drop keys, including drop_loc_type, are
            // left out entirely when the list is null or empty.
            WayPointsDetails wayPointsDetails = request.waypoints.get(request.waypoints.size() - 1);
            analyticsMap.put("drop_lat", String.valueOf(wayPointsDetails.getLat()));
            analyticsMap.put("drop_lng", String.valueOf(wayPointsDetails.getLng()));
            analyticsMap.put("drop_loc_type", String.valueOf(wayPointsDetails.getDropType()));
        }

        // booking_id is added only when the result carries a model with a booking. The error is
        // checked separately, so failure_reason appears whenever an error object is present.
        BookingAllocationModel bookingAllocationModel = resource.getData();
        if (bookingAllocationModel != null) {
            TrackBooking trackBooking = bookingAllocationModel.getBooking();
            if (trackBooking != null) {
                analyticsMap.put("booking_id", trackBooking.getBookingId());
            }
        }

        AllocationFailureResponse allocationFailureResponse = resource.getError();
        if (allocationFailureResponse != null) {
            analyticsMap.put("failure_reason", StringUtils.safeString(allocationFailureResponse.reason));
        }

        analyticsMap.put("pickup_loc_type", request.locationType);

        Analytics.logPriorityEvent("booking_create", analyticsMap);
    }

    /**
     * The event name string is sent exactly as written, so changing its spelling yields a
     * different event name.
     */
    public static void reportCreateBookingWithoutArguments(String allocationSavedState) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("saved_allocation_state", StringUtils.safeString(allocationSavedState));
        Analytics.trackEvent("create_booking_without_argumnents", analyticsMap);
    }

    /**
     * cta and source are stored as given; the three fare expiry reporters below send only source,
     * each under its own event name.
     */
    public static void reportFareExpiryCtaClicked(String cta, String source) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("cta", cta);
        analyticsMap.put("source", source);
        Analytics.trackEvent("fare_expiry_cta_clicked", analyticsMap);

    }

    public static void reportFareExpiryDialogShown(String source) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", source);
        Analytics.trackEvent("fare_expiry_dialog_shown", analyticsMap);
    }

    public static void reportFareExpirySheetShown(String source) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", source);
        Analytics.trackEvent("fare_expiry_sheet_shown", analyticsMap);
    }

    public static void reportFareExpiryInviteSheetOpened(String source) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", source);
        Analytics.trackEvent("fare_expiry_invite_sheet_opened", analyticsMap);
    }

    /**
     * The first argument is stored under source and from under state;
     * reportFloatingBackButtonShown uses the same mapping.
     */
    public static void reportFloatingBackButtonHidden(String floatingBackButtonOnHide, String from) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", floatingBackButtonOnHide);
        analyticsMap.put("state", from);
        Analytics.trackEvent("floating_back_button_hidden", analyticsMap);

    }

    public static void reportFloatingBackButtonShown(String floatingBackButtonOnShown, String from) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", floatingBackButtonOnShown);
        analyticsMap.put("state", from);
        Analytics.trackEvent("floating_back_button_shown", analyticsMap);
    }

    public static void reportAllocationBackPress() {
        Analytics.trackEvent("allocation_back_press");
    }

    public static void reportSavedStateAllocationFlow() {
        Analytics.trackEvent("saved_state_allocation_flow");
    }

    /**
     * The cross-sell reporters pass values through StringUtils.nullSafe rather than safeString, so
     * their handling of missing values follows that helper.
     */
    public static void reportCrossSellCategory(String categoryId, String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("category_id", StringUtils.nullSafe(categoryId));
        analyticsMap.put("booking_id", StringUtils.nullSafe(bookingId));
        Analytics.trackEvent("cross_sell_category", analyticsMap);
    }

    public static void reportCrossSellShown(String source, String fareText) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", StringUtils.nullSafe(source));
        analyticsMap.put("fare_text", StringUtils.nullSafe(fareText));
        Analytics.trackEvent("cross_sell_shown", analyticsMap);
    }

    public static void reportCrossSellUnavailable(String source) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("source", StringUtils.nullSafe(source));
        Analytics.trackEvent("cross_sell_unavailable", analyticsMap);
    }

    public static void reportCancelBlockerAction(String elapsedTime, String bookingId) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("duration", StringUtils.safeString(elapsedTime));
        analyticsMap.put("booking_id", StringUtils.safeString(bookingId));
        Analytics.trackEvent("cancel_blocker_action", analyticsMap);
    }

    /**
     * pip_mode is "true" or "false" from String.valueOf, stored alongside the back press type.
     */
    public static void trackBackClick(String backPressType, boolean isInPipMode) {
        Map<String, String> map = new HashMap<>();
        map.put("back_press_type", StringUtils.safeString(backPressType));
        map.put("pip_mode", String.valueOf(isInPipMode));
        Analytics.trackEvent("allocation_back_click", map);
    }

    public static void trackPaymentSuccess() {
        Analytics.trackEvent("allocation_payment_success");
    }

    /**
     * trackRetryAction and trackCtaClick build identical cta and state maps and differ only in
     * event name.
     */
    public static void trackRetryAction(String cta, String state) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("cta", StringUtils.safeString(cta));
        analyticsMap.put("state", StringUtils.safeString(state));
        Analytics.trackEvent("allocation_retry_action", analyticsMap);
    }

    public static void trackCtaClick(String cta, String state) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("cta", StringUtils.safeString(cta));
        analyticsMap.put("state", StringUtils.safeString(state));
        Analytics.trackEvent("allocation_cta_click", analyticsMap);
    }

    /**
     * Sends allocation_view_mode without a has_error key; trackViewModeWithError reuses the same
     * event name.
     */
    public static void trackViewMode(String viewMode, String state) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("view_mode", StringUtils.safeString(viewMode));
        analyticsMap.put("state", StringUtils.safeString(state));
        Analytics.trackEvent("allocation_view_mode", analyticsMap);
    }

    /**
     * Same event as trackViewMode, sent while an error state is shown (has_error is "true").
     */
    public static void trackViewModeWithError(String viewMode, String state) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("view_mode", StringUtils.safeString(viewMode));
        analyticsMap.put("state", StringUtils.safeString(state));
        analyticsMap.put("has_error", String.valueOf(true));
        Analytics.trackEvent("allocation_view_mode", analyticsMap);
    }

    public static void trackAllocationStarted() {
        Analytics.trackEvent("allocation_started");
    }

    /**
     * action and source both pass through StringUtils.safeString before the event is sent.
     */
    public static void trackCancelSheetAction(String action, String source) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("action", StringUtils.safeString(action));
        analyticsMap.put("source", StringUtils.safeString(source));
        Analytics.trackEvent("allocation_cancel_sheet_action", analyticsMap);
    }
}
