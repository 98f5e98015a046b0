/*
 * Builds parameter maps for outstation booking-flow events and hands them to analytics loggers.
 * Each static method creates a fresh map and fills it with string values, turning booleans and the
 * pickup time into text with String.valueOf. Most methods also add a fixed "service_type" of
 * "outstation". The methods share no state, so callers may use them in any order. Most send only
 * through Analytics.logEvent. logConfirmClicked sends to FireBaseAnalytics and BranchEventLogger
 * instead. logDestinationEntered sends to both FireBaseAnalytics and Analytics. logConfirmBooking
 * sends one map under two event names.
 */
package yoda.rearch.core.rideservice.discovery.outstation.analytics;

import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

public class OutstationAnalytics {
    /**
     * Uses the keys pickup_location and destination rather than the city keys used elsewhere, and
     * adds no service_type entry.
     */
    public static void logAssuredCategoryViewed(String pickupLocation, String destination, String tripType) {
        Map hashMap = new HashMap();
        hashMap.put("pickup_location", StringUtils.orEmpty(pickupLocation));
        hashMap.put("destination", StringUtils.orEmpty(destination));
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        Analytics.logEvent("assured_outstation_category_viewed", hashMap);
    }

    public static void logConfirmClicked(String pickupCity, String dropCity, String tripType, String category) {
        Map hashMap = new HashMap();
        hashMap.put("pickup_city", StringUtils.orEmpty(pickupCity));
        hashMap.put("drop_city", StringUtils.orEmpty(dropCity));
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        hashMap.put("category", StringUtils.orEmpty(category));
        hashMap.put("service_type", "outstation");
        // The same map goes to FireBaseAnalytics and then to BranchEventLogger.INSTANCE under one
        // event name; Analytics.logEvent is not called here.
        FireBaseAnalytics.logEventWithParams("outstation_confirm_clicked", hashMap);
        BranchEventLogger.INSTANCE.logFilteredEvent("outstation_confirm_clicked", hashMap);
    }

    public static void logDestinationEntered(String category, String address, String addressType) {
        Map hashMap = new HashMap();
        hashMap.put("category", StringUtils.orEmpty(category));
        hashMap.put("service_type", "outstation");
        hashMap.put("address", StringUtils.orEmpty(address));
        hashMap.put("address_type", addressType);
        // The identical map is logged twice, first to FireBaseAnalytics and then to Analytics,
        // under the same event name.
        FireBaseAnalytics.logEventWithParams("destination_entered", hashMap);
        Analytics.logEvent("destination_entered", hashMap);
    }

    public static void logCategoryClicked(String category) {
        Map hashMap = new HashMap();
        hashMap.put("service_type", "outstation");
        hashMap.put("category", StringUtils.orEmpty(category));
        Analytics.logEvent("outstation_category_clicked", hashMap);
    }

    public static void logCategoryUiLoaded(boolean bookingReviewDisabled, String pickupCity, String dropCity, String tripType, boolean enablePricingOnPaymentChange) {
        Map hashMap = new HashMap();
        hashMap.put("service_type", "outstation");
        // Booleans are recorded as the strings "true" or "false", so every value in the map stays
        // a String.
        hashMap.put("booking_review_disabled", String.valueOf(bookingReviewDisabled));
        hashMap.put("pickup_city", StringUtils.orEmpty(pickupCity));
        hashMap.put("drop_city", StringUtils.orEmpty(dropCity));
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        hashMap.put("enable_pricing_on_payment_change", String.valueOf(enablePricingOnPaymentChange));
        Analytics.logEvent("outstation_category_ui_loaded", hashMap);
    }

    public static void logConfirmBooking(String pickupCity, String dropCity, String tripType, boolean assuredCategory, String amount, long pickupTime, String paymentMethod, String advanceAmount, String category, String preferenceTags) {
        Map hashMap = new HashMap();
        hashMap.put("pickup_city", StringUtils.orEmpty(pickupCity));
        hashMap.put("drop_city", StringUtils.orEmpty(dropCity));
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        hashMap.put("service_type", "outstation");
        hashMap.put("assured_category", String.valueOf(assuredCategory));
        hashMap.put("amount", StringUtils.orEmpty(amount));
        // The long is stored as its decimal text, for example 90000 becomes "90000", with no
        // formatting applied.
        hashMap.put("pickup_time", String.valueOf(pickupTime));
        hashMap.put("payment_method", StringUtils.orEmpty(paymentMethod));
        hashMap.put("category", StringUtils.orEmpty(category));
        hashMap.put("preference_tags", StringUtils.orEmpty(preferenceTags));
        // For non-assured categories the advance_amount key is left out entirely rather than
        // stored as an empty value.
        if (assuredCategory) {
            hashMap.put("advance_amount", StringUtils.orEmpty(advanceAmount));
        }
        // The map is not changed between the two calls, so the generic event and the
        // outstation-specific event carry identical parameters.
        Analytics.logEvent("confirm_booking_clicked", hashMap);
        Analytics.logEvent("confirm_booking_click_outstation", hashMap);
    }

    public static void logDepartureDateSelected(String source) {
        Map hashMap = new HashMap();
        hashMap.put("source", StringUtils.orEmpty(source));
        hashMap.put("service_type", "outstation");
        Analytics.logEvent("departure_date_selected ", hashMap);
    }

    public static void logEnterDestinationClicked() {
        Map hashMap = new HashMap();
        hashMap.put("service_type", "outstation");
        Analytics.logEvent("enter_destination_clicked", hashMap);
    }

    public static void logFaqClicked(String pickupCity, String dropCity, String tripType) {
        Map hashMap = new HashMap();
        hashMap.put("pickup_city", StringUtils.orEmpty(pickupCity));
        hashMap.put("drop_city", StringUtils.orEmpty(dropCity));
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        hashMap.put("service_type", "outstation");
        Analytics.logEvent("outstation_faq_clicked", hashMap);
    }

    public static void logPopularDestinationClicked(String destination) {
        Map hashMap = new HashMap();
        hashMap.put("service_type", "outstation");
        // The destination goes under popular_destination_picked, not the plain destination key
        // that logAssuredCategoryViewed uses.
        hashMap.put("popular_destination_picked", StringUtils.orEmpty(destination));
        Analytics.logEvent("popular_destination_clicked", hashMap);
    }

    /**
     * No service_type entry is added, unlike most events in this class.
     */
    public static void logPrebookLoaded(String status, boolean validResponse, String error) {
        Map hashMap = new HashMap();
        hashMap.put("status", status);
        hashMap.put("error", StringUtils.orEmpty(error));
        hashMap.put("valid_response", String.valueOf(validResponse));
        Analytics.logEvent("prebook_loaded", hashMap);
    }

    public static void logReviewBookingClicked(String pickupCity, String dropCity, String tripType, boolean assuredCategory, String category) {
        Map hashMap = new HashMap();
        hashMap.put("service_type", "outstation");
        hashMap.put("pickup_city", StringUtils.orEmpty(pickupCity));
        hashMap.put("drop_city", StringUtils.orEmpty(dropCity));
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        hashMap.put("category", StringUtils.orEmpty(category));
        hashMap.put("assured_category", String.valueOf(assuredCategory));
        Analytics.logEvent("review_booking_clicked", hashMap);
    }

    public static void logTripTypeSelected(String tripType) {
        Map hashMap = new HashMap();
        hashMap.put("service_type", "outstation");
        hashMap.put("trip_type", StringUtils.orEmpty(tripType));
        // The single tripType argument is written under two keys, trip_type and ride_type, so both
        // always hold the same value.
        hashMap.put("ride_type", StringUtils.orEmpty(tripType));
        Analytics.logEvent("trip_type_selected", hashMap);
    }
}
