/*
 * Turns booking screen happenings into analytics events sent through Analytics.trackEvent. Most
 * public methods go through the private track helper, which builds the params from alternating key
 * and value arguments and adds the stored city when one is set. The two public trackEvent
 * overloads skip that helper, so their events never carry the city. The booking screen event is
 * held back instead: logBookingScreen fills pendingEvent and pendingParams, flush adds the city
 * and sends them, and init throws away whatever is still waiting. Callers are expected to call
 * setCity and setPickupAddress before the events that read those fields.
 */
package com.lorvinor.customer.analytics;

import android.location.Location;

import com.android.volley.VolleyError;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.booking.category.BaseCategory;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Logs the events of the booking screen. The city and pickup address set on it go with the
 * events that carry them; the booking screen event waits in {@link #logBookingScreen} until
 * {@link #flush} sends it.
 */
public class BookingAnalytics {

    private final AppComponent appComponent;
    /**
     * Null until setCity is called; while null, neither track nor flush adds a "city" key.
     */
    private String city;
    /**
     * Read only by trackAddressResolved; methods that take their own pickupAddress argument send
     * that argument instead, because it shadows this field.
     */
    private String pickupAddress;
    /**
     * Non-null only between logBookingScreen and the next flush or init. pendingParams is set and
     * cleared together with it, so a non-null pendingEvent always has a params map.
     */
    private String pendingEvent;
    private HashMap<String, String> pendingParams;

    public BookingAnalytics(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    /** Starts a new screen session: nothing is pending. */
    public void init() {
        // Any booking screen event still waiting here is dropped without being sent.
        pendingEvent = null;
        pendingParams = null;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void trackEvent(String eventName) {
        Analytics.trackEvent(eventName);
    }

    public void trackEvent(String eventName, Map<String, String> params) {
        // The caller's map is copied into a new HashMap, and a null map becomes an empty one.
        // Unlike track, no city is added here.
        Analytics.trackEvent(eventName, params != null ? new HashMap<>(params) : new HashMap<>());
    }

    /**
     * keyValues is read in pairs as key, value, key, value and so on.
     */
    private void track(String eventName, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        // The i + 1 < length test ignores a trailing key that has no value. For ("a", "1", "b"), i
        // = 0 puts a, then i = 2 fails the test, so "b" is never added. A key that repeats keeps
        // the last value given for it.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Only the values go through StringUtils.safeString, so a null value from a caller is
            // never put into the map as is. The keys are used exactly as given.
            params.put(keyValues[i], StringUtils.safeString(keyValues[i + 1]));
        }
        // The city is added after the pairs, so when a city is set it replaces any "city" value
        // that a caller passed in.
        if (city != null) {
            params.put("city", city);
        }
        Analytics.trackEvent(eventName, params);
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    private static String latLng(LatLng latLng) {
        // Writes the point as "latitude,longitude", so a point at 12.5 and 77.25 becomes
        // "12.5,77.25". A null point becomes "NA".
        return latLng != null ? latLng.latitude + "," + latLng.longitude : "NA";
    }

    private static String markerTag(Marker marker) {
        // Gives "NA" when either the marker or its tag is null; otherwise the tag goes through
        // String.valueOf.
        return marker != null && marker.getTag() != null ? String.valueOf(marker.getTag()) : "NA";
    }

    public void onBookingScreenLaunched() {
        track("booking_screen_launched");
    }

    public void trackAppLaunch() {
        track("app_launch");
    }

    public void trackScreenLoad() {
        track("booking_screen_loaded");
    }

    public void trackRevealFinished() {
        track("booking_reveal_finished");
    }

    public void trackConnectionLost() {
        track("connection_lost");
    }

    public void trackServerError(String reason) {
        track("server_error", "reason", reason);
    }

    public void trackNotificationCount(long count) {
        track("notification_count", "count", String.valueOf(count));
    }

    public void trackTabIntroShown() {
        track("tab_intro_shown");
    }

    public void trackOutstationIntroShown() {
        track("outstation_intro_shown");
    }

    public void trackOutstationIntroShown(String category) {
        track("outstation_intro_shown", "category", category);
    }

    public void trackSelectLogoClick(String message) {
        track("select_logo_clicked", "message", message);
    }

    public void trackCategorySelected(String categoryId) {
        track("category_selected", "category", categoryId);
    }

    public void trackSearchOpened() {
        track("search_opened");
    }

    public void trackSearchOrigin(SearchLocationType origin) {
        // Sends the enum constant's name, or "NA" for a null origin.
        track("search_origin", "origin", origin != null ? origin.name() : "NA");
    }

    public void trackEnterLocationClick(boolean properlyDenied) {
        // The flag goes out as "yes" or "no" under the key permission_denied.
        track("enter_location_clicked", "permission_denied", yesNo(properlyDenied));
    }

    public void trackNoLocationOverlayShown() {
        track("no_location_overlay_shown");
    }

    public void trackLocationUnavailable() {
        track("location_unavailable");
    }

    public void trackLocationSettingsState(boolean enabled) {
        track("location_settings_state", "enabled", yesNo(enabled));
    }

    public void trackLocation(LatLng latLng) {
        track("location", "lat_lng", latLng(latLng));
    }

    public void trackLocationResult(String result, Location location) {
        // Accuracy comes from Location.getAccuracy() as a float string, so 15 metres becomes
        // "15.0". A null location gives "NA".
        track("location_result", "result", result, "accuracy",
                location != null ? String.valueOf(location.getAccuracy()) : "NA");
    }

    public void trackGpsFetched(Location location, int timeoutMillis) {
        track("gps_fetched", "accuracy", location != null ? String.valueOf(location.getAccuracy()) : "NA",
                "timeout", String.valueOf(timeoutMillis));
    }

    public void trackGpsTimeout(String networkState, int timeoutMillis, String message) {
        track("gps_timeout", "network", networkState, "timeout", String.valueOf(timeoutMillis), "message", message);
    }

    public void trackFallbackTimeout(String networkState, String message) {
        track("fallback_timeout", "network", networkState, "message", message);
    }

    public void trackAddressResolved(LocationData locationData) {
        // Sends the stored pickupAddress field; nothing from locationData ends up in the params.
        track("address_resolved", "address", pickupAddress);
    }

    public void trackCabInfoReceived() {
        track("cab_info_received");
    }

    public void trackCabInfoError(VolleyError error, BookingResponse response, int paddingTop, String pickupAddress,
                                  CategoryConfig category, boolean sheetExpanded, int maxWayPoints,
                                  String wayPointCarIds, String regularCarIds, boolean unresolvedFare) {
        // The reason comes from AnalyticsTracker.getErrorReason. pickup_address here is the
        // method's argument, not the stored field. Null response and null category both become
        // "NA". Every other value left as null is handled by track's safeString.
        track("cab_info_error", "reason", AnalyticsTracker.getErrorReason(error),
                "status", response != null ? response.getStatus() : "NA",
                "pickup_address", pickupAddress,
                "category", category != null ? category.getId() : "NA",
                "sheet_expanded", yesNo(sheetExpanded),
                "max_way_points", String.valueOf(maxWayPoints),
                "way_point_car_ids", wayPointCarIds,
                "regular_car_ids", regularCarIds,
                "unresolved_fare", yesNo(unresolvedFare));
    }

    public void trackForceLogout(int paddingTop, String reason) {
        // Only the reason is sent.
        track("force_logout", "reason", reason);
    }

    public void logCabInfoResponse(BookingResponse response, int source) {
        // The int source is sent as its decimal string, so 2 becomes "2".
        track("cab_info_response", "status", response != null ? response.getStatus() : "NA",
                "source", String.valueOf(source));
    }

    public void logZoneInfo(int zoneId, boolean hasEta, boolean hasCardData) {
        track("zone_info", "zone_id", String.valueOf(zoneId), "has_eta", yesNo(hasEta),
                "has_card_data", yesNo(hasCardData));
    }

    /** Keeps the booking screen event until {@link #flush}. */
    public void logBookingScreen(BookingResponse response, BaseCategory category, boolean firstLoad, String bookingMode,
                                 String pickupAddress, String dropAddress, boolean foodPandaAvailable) {
        // Replaces any event that is still pending, so if this is called twice before flush, only
        // the second call's params get sent.
        pendingEvent = "booking_screen";
        pendingParams = new HashMap<>();
        // A null response passes null to safeString, the same way track treats a missing value.
        pendingParams.put("status", StringUtils.safeString(response != null ? response.getStatus() : null));
        pendingParams.put("first_load", yesNo(firstLoad));
        pendingParams.put("booking_mode", StringUtils.safeString(bookingMode));
        // This is the method's pickupAddress argument, not the field that setPickupAddress stores.
        pendingParams.put("pickup_address", StringUtils.safeString(pickupAddress));
        pendingParams.put("drop_address", StringUtils.safeString(dropAddress));
        pendingParams.put("food_panda", yesNo(foodPandaAvailable));
    }

    /** Sends the pending booking screen event, if any. */
    public void flush() {
        // With nothing pending, flush does nothing, so it can be called at any time.
        if (pendingEvent != null) {
            if (city != null) {
                // The city is read when flush runs, not when logBookingScreen runs, so a setCity
                // call between the two changes what gets sent.
                pendingParams.put("city", city);
            }
            Analytics.trackEvent(pendingEvent, pendingParams);
            // Clearing both fields means a second flush will not send the same event again.
            pendingEvent = null;
            pendingParams = null;
        }
    }

    public void trackBookingError(String errorCode, String message, BookingResponse response, int pickupEta,
                                  String pickupSource, LatLng latLng, boolean fromUserAction) {
        // The int ETA goes out as a decimal string, and a null latLng becomes "NA".
        track("booking_error", "error_code", errorCode, "message", message, "eta", String.valueOf(pickupEta),
                "pickup_source", pickupSource, "lat_lng", latLng(latLng), "user_action", yesNo(fromUserAction));
    }

    public void trackRideRequestFailed(Throwable error) {
        // Any Throwable is accepted; AnalyticsTracker.getErrorReason gives "unknown" for anything
        // it does not recognise.
        track("ride_request_failed", "reason", AnalyticsTracker.getErrorReason(error));
    }

    public void trackShuttleFareError(Throwable error) {
        track("shuttle_fare_error", "reason", AnalyticsTracker.getErrorReason(error));
    }

    public void trackShuttleFareEmpty() {
        track("shuttle_fare_empty");
    }

    public void trackDropSuggestions(String result, int timeTakenMillis) {
        track("drop_suggestions", "result", result, "time_taken", String.valueOf(timeTakenMillis));
    }

    public void logFrequentDropsCount(int count) {
        track("frequent_drops", "count", String.valueOf(count));
    }

    public void trackDropSuggestion(Marker marker, String action, String source) {
        // The marker's tag, or "NA", is sent as the marker value.
        track("drop_suggestion", "marker", markerTag(marker), "action", action, "source", source);
    }

    public void trackSuggestedDrop(Marker marker, String action, String source) {
        track("suggested_drop", "marker", markerTag(marker), "action", action, "source", source);
    }

    public void trackPinTagged(Marker marker, String action, String tag, String impressionId) {
        track("pin_tagged", "marker", markerTag(marker), "action", action, "tag", tag, "impression_id", impressionId);
    }

    public void trackMarkerEvent(Marker marker, String action, String tag, String impressionId) {
        track("promo_marker", "marker", markerTag(marker), "action", action, "tag", tag, "impression_id", impressionId);
    }

    public void trackWayPointsOpened(int count, String source, String categoryId) {
        track("way_points_opened", "count", String.valueOf(count), "source", source, "category", categoryId);
    }

    public void trackFlatFareZone(String zoneName, String position) {
        track("flat_fare_zone", "zone", zoneName, "position", position);
    }

    public void trackOfflineShown(String screenName, boolean addressQueryPending) {
        track("offline_shown", "screen", screenName, "address_pending", yesNo(addressQueryPending));
    }

    public void logOfflineConfirmation(String categoryId) {
        track("offline_confirmation", "category", categoryId);
    }

    public void logMultipleBookingDialogShown(CategoryConfig category, String type) {
        // A null category is sent as "NA"; otherwise its id is used.
        track("multiple_booking_dialog_shown", "category", category != null ? category.getId() : "NA", "type", type);
    }

    public void logMultipleBookingAction(CategoryConfig category, String action, String type) {
        track("multiple_booking_action", "category", category != null ? category.getId() : "NA",
                "action", action, "type", type);
    }
}
