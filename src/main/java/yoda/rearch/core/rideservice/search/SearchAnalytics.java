/*
 * Static helpers that turn search-screen interactions into analytics events. Each method builds a
 * new string map from its arguments, passing most values through StringUtils.sanitize, and sends
 * it to Analytics.trackEvent under a fixed event name. No state is kept between calls, so the
 * methods can be called in any order. A few methods gather extra values themselves: the user
 * profile from BookingRepository's live state, base parameters from BaseAnalyticsParams, or a
 * pickup label from pickupTypeName. Destination entry is also sent to FireBaseAnalytics with the
 * same map.
 */
package yoda.rearch.core.rideservice.search;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.payment.BaseAnalyticsParams;
import yoda.utils.ObjectsUtils;

public class SearchAnalytics {

    /**
     * Maps a SearchSource to the pickup_type label sent by trackPickupEntered. A null source, and
     * any constant the switch does not list, falls back to "mapPan". For example, CURRENT gives
     * "currentLocation" and ZONE_POINT gives "zone".
     */
    private static String pickupTypeName(SearchSource type) {
        String pickupTypeName = "mapPan";

        // Switching on a null enum throws a NullPointerException, so null must return the default
        // before the switch.
        if (type == null) {
            return pickupTypeName;
        }

        switch (type) {
            case GOOGLE:
                pickupTypeName = "googleResult";
                break;
            case CURRENT:
                pickupTypeName = "currentLocation";
                break;
            case RECENTS:
                pickupTypeName = "recent";
                break;
            case FAVOURITES:
                pickupTypeName = "favorite";
                break;
            case USUAL_PICKUP:
                pickupTypeName = "usual_pickup";
                break;
            case ZONE_POINT:
                pickupTypeName = "zone";
                break;
            case SNAP_TO_ROAD:
                pickupTypeName = "snap_to_road";
                break;
            case COMMUNITY_PICKUP:
                pickupTypeName = "community_pickup";
                break;
            case CURATED_PICKUP:
                pickupTypeName = "curated_pickup";
                break;
            case PLACES:
                pickupTypeName = "places";
                break;
            case CURATED_WITH_DEMAND_CLUSTER_PICKUP:
                pickupTypeName = "curated_with_demand_cluster_pickup";
                break;
            case DS_WITH_DEMAND_CLUSTER_PICKUP:
                pickupTypeName = "ds_with_demand_cluster_pickup";
                break;
        }

        return pickupTypeName;
    }

    /**
     * The same map instance is passed first to FireBaseAnalytics and then to Analytics, so both
     * sinks get the keys category, address and address_type under "destination_entered".
     */
    public static void trackDestinationEntered(String category,
                                               String address,
                                               String addressType) {
        Map<String, String> params = new HashMap<>();
        params.put("category", StringUtils.sanitize(category));
        params.put("address", StringUtils.sanitize(address));
        params.put("address_type", StringUtils.sanitize(addressType));
        FireBaseAnalytics.logEventWithParams("destination_entered", params);
        Analytics.trackEvent("destination_entered", params);
    }

    /**
     * This event carries no parameters, but an empty map is still built on every call and sent
     * through the two-argument trackEvent.
     */
    public static void trackAcceptFareClick() {
        Analytics.trackEvent("accept_fare_click", new HashMap<String, String>());
    }

    public static void trackCancelEditPickupClick() {
        Analytics.trackEvent("cancel_edit_pickup_click", new HashMap<String, String>());
    }

    public static void trackConfirmPickupClick(boolean withinEditPickupBounds) {
        HashMap<String, String> params = new HashMap<>();
        // Logs the inverse of the argument: a pin that stayed within the edit-pickup bounds (true)
        // is logged as "false".
        params.put("pin_was_moved_outside_edit_pickup_circle", String.valueOf(!withinEditPickupBounds));
        Analytics.trackEvent("confirm_pickup_click", params);
    }

    public static void trackCurrentLocationClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "search");
        Analytics.trackEvent("current_location_click", params);
    }

    public static void trackDestinationNoResultsFound(String searchResultsFrom) {
        HashMap<String, String> params = new HashMap<>();
        // The caller's label for where results came from is sent under search_results_source.
        // trackNoPickupSuggestionShown and trackEnterPickupSuggestionShown use the same key.
        params.put("search_results_source", StringUtils.sanitize(searchResultsFrom));
        Analytics.trackEvent("destination_entered_no_results_found", params);
    }

    public static void trackEnterDestinationSearchBarOpened() {
        Analytics.trackEventWithoutParams("enter_destination_seach_bar_opened");
    }

    public static void trackEnterDestinationSuggestionShown() {
        Analytics.trackEventWithoutParams("enter_destination_search_suggestion_shown");
    }

    public static void trackHotspotPickupChange(String id, boolean isZoneShown) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", StringUtils.sanitize(id));
        // The boolean is logged as the text "true" or "false" through String.valueOf.
        params.put("zone_suggested_location", String.valueOf(isZoneShown));
        Analytics.trackEvent("hotspot_pickup_change", params);
    }

    public static void trackEnterDestinationLocationApiFailed(SearchSource searchLocationType, boolean isZoneAvailable) {
        HashMap<String, String> params = new HashMap<>();
        // A null source is logged as "NA". Otherwise the enum constant's name() is sent, for
        // example "GOOGLE", and not the lowercase label pickupTypeName would give.
        params.put("search_location_type", searchLocationType != null ? searchLocationType.name() : "NA");
        params.put("is_zone_available", String.valueOf(isZoneAvailable));
        Analytics.trackEvent("enter_destination_location_api_failed", params);
    }

    public static void trackLocationConfirmClick(LocationData locationData, String type) {
        HashMap<String, String> params = new HashMap<>();
        // All four keys are added only when both the LocationData and its LatLng are present.
        // Otherwise the event is still sent, with an empty map. The address and type values are
        // put as given, without sanitize.
        if (locationData != null && locationData.getLatLng() != null) {
            params.put("map_lat", String.valueOf(locationData.getLatLng().latitude));
            params.put("map_lng", String.valueOf(locationData.getLatLng().longitude));
            params.put("address", locationData.getDisplayAddress());
            params.put("type", type);
        }
        Analytics.trackEvent("location_confirm_click", params);
    }

    /**
     * Collects map_drag_end parameters from three optional inputs: zone data from locationData,
     * the device position from currentLocation, and the dragged-to point from latLng2. The keys
     * for the dragged-to point are prefixed with screenState; for example, "confirm_location"
     * gives confirm_location_point_lat and confirm_location_point_lng. A null screenState gives
     * keys that start with "null_", by string concatenation.
     */
    public static void trackMapDragEnd(LocationData locationData, String screenState, Location currentLocation, LatLng latLng2) {
        HashMap<String, String> params = new HashMap<>();
        // is_zone_available is always sent. It is true only when locationData is non-null and has
        // a zoneId.
        boolean isZoneAvailable = locationData != null && locationData.zoneId != null;
        params.put("is_zone_available", String.valueOf(isZoneAvailable));
        if (isZoneAvailable && ObjectsUtils.isNotNull(locationData)) {
            // String.valueOf writes the LatLng's toString text. If getLatLng() returns null, this
            // logs the text "null".
            params.put("zone_pickup_point_lat_lng", String.valueOf(locationData.getLatLng()));
        }
        params.put("screen_state", screenState);
        if (currentLocation != null) {
            params.put("lat", StringUtils.sanitize(String.valueOf(currentLocation.getLatitude())));
            params.put("lng", StringUtils.sanitize(String.valueOf(currentLocation.getLongitude())));
        }
        if (latLng2 != null) {
            params.put(screenState + "_point_lat", StringUtils.sanitize(String.valueOf(latLng2.latitude)));
            params.put(screenState + "_point_lng", StringUtils.sanitize(String.valueOf(latLng2.longitude)));
        }
        Analytics.trackEvent("map_drag_end", params);
    }

    public static void trackNoPickupSuggestionShown(String searchResultsFrom) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search_results_source", StringUtils.sanitize(searchResultsFrom));
        Analytics.trackEvent("no_pickup_suggestion_shown_on_search", params);
    }

    /**
     * Labels the pickup with pickupTypeName and sanitizes the four string arguments. It also adds
     * user_id when a user profile is held.
     */
    public static void trackPickupEntered(SearchSource type,
                                          String serviceType,
                                          String requestId,
                                          String deeplinkId,
                                          String address) {
        Map<String, String> map = new HashMap<>();
        String pickupType = pickupTypeName(type);
        map.put("pickup_type", pickupType);
        map.put("service_type", StringUtils.sanitize(serviceType));
        map.put("request_id", StringUtils.sanitize(requestId));
        map.put("deeplink_id", StringUtils.sanitize(deeplinkId));
        map.put("address", StringUtils.sanitize(address));
        // LiveData.getValue reads the latest value without observing and returns null if none has
        // been set. In that case user_id is left out rather than sent empty.
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            map.put("user_id", userProfile.getUserId());
        }
        Analytics.trackEvent("pickup_entered", map);
    }

    public static void trackPickupReviewIntentChanged(String serviceType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", "search");
        map.put("service_type", StringUtils.sanitize(serviceType));
        Analytics.trackEvent("pickup_review_intent_changed", map);
    }

    public static void trackEnterPickupSearchBarOpened(boolean isZoneAvailable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", String.valueOf(isZoneAvailable));
        Analytics.trackEvent("enter_pickup_search_bar_opened", params);
    }

    public static void trackEnterPickupSuggestionShown(String searchResultsFrom) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search_results_source", StringUtils.sanitize(searchResultsFrom));
        Analytics.trackEvent("enter_pickup_search_suggestion_shown", params);
    }

    public static void trackPlacesApiSuccess(boolean isZoneAvailable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_zone_available", String.valueOf(isZoneAvailable));
        Analytics.trackEvent("places_api_success", params);
    }

    public static void trackSearchBackPress(String sourceScreen,
                                            String nextScreen,
                                            String flowType,
                                            String backPressType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_screen", StringUtils.sanitize(sourceScreen));
        // String.valueOf turns a null next_screen or flow type into the text "null", while
        // back_press_type is put exactly as given.
        params.put("next_screen", String.valueOf(nextScreen));
        params.put("search_flow_type", String.valueOf(flowType));
        params.put("back_press_type", backPressType);
        Analytics.trackEvent("search_back_press", params);
    }

    public static void trackSearchDestroyed(String searchType,
                                            String screenState,
                                            String sourceScreen,
                                            String serviceType,
                                            String bookingId) {
        // Uses the same five keys as trackSearchShown, except for offline_auto_flow.
        Map<String, String> params = new HashMap<>();
        params.put("type", StringUtils.sanitize(searchType));
        params.put("state", StringUtils.sanitize(screenState));
        params.put("source_screen", StringUtils.sanitize(sourceScreen));
        params.put("service_type", StringUtils.sanitize(serviceType));
        params.put("booking_id", StringUtils.sanitize(bookingId));
        Analytics.trackEvent("search_destroyed", params);
    }

    public static void trackSearchFloatingButtonClick(String searchType, String buttonType, LatLng mapCenter) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", searchType);
        params.put("button_type", buttonType);
        // The map coordinates are added only when a map center is known. The type and button_type
        // values are put unsanitized.
        if (mapCenter != null) {
            params.put("map_lat", String.valueOf(mapCenter.latitude));
            params.put("map_lng", String.valueOf(mapCenter.longitude));
        }
        Analytics.trackEvent("search_floating_button_click", params);
    }


    /**
     * Builds the richest event in this class. User coordinates come from the profile's Location in
     * BookingRepository and are skipped if either the profile or the location is null. A service
     * type of "daily" is renamed. num_character reports the query length.
     */
    public static void trackSearchResultClicked(String searchType,
                                                String sourceType,
                                                String placeId,
                                                String networkType,
                                                String searchedText,
                                                int selectedItemIndex,
                                                String sourceScreen,
                                                String serviceType,
                                                String bookingId,
                                                String searchQuery,
                                                String searchResultsFrom,
                                                String address,
                                                String searchId,
                                                boolean isOfflineAutoFlow) {
        Map<String, String> params = new HashMap<>();
        params.put("type", StringUtils.sanitize(searchType));
        params.put("src_type", StringUtils.sanitize(sourceType));
        // place_id, nw_type, searched_text and source_screen are put as given, so a null value is
        // stored in the HashMap as null.
        params.put("place_id", placeId);
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            Location userLocation = userProfile.getUserLocation();
            if (userLocation != null) {
                params.put("user_lat", String.valueOf(userLocation.getLatitude()));
                params.put("user_lng", String.valueOf(userLocation.getLongitude()));
            }
        }
        params.put("nw_type", networkType);
        params.put("searched_text", searchedText);
        params.put("selected_item_index", String.valueOf(selectedItemIndex));
        params.put("source_screen", sourceScreen);
        // The comparison is case-insensitive and is called on the literal, so "Daily" also becomes
        // "p2p", while a null serviceType passes through unchanged.
        serviceType = "daily".equalsIgnoreCase(serviceType) ? "p2p" : serviceType; // sending "p2p" instead of "daily"
        params.put("service_type", StringUtils.sanitize(serviceType));
        params.put("booking_id", StringUtils.sanitize(bookingId));
        params.put("search_query", StringUtils.sanitize(searchQuery));
        params.put("search_results_source", StringUtils.sanitize(searchResultsFrom));
        // Counts the raw query, not the sanitized one. For example, "mall" gives "4", and a query
        // that ObjectsUtils.isNotEmpty rejects gives "NA".
        params.put("num_character", ObjectsUtils.isNotEmpty(searchQuery) ? String.valueOf(searchQuery.length()) : "NA");
        params.put("address", StringUtils.sanitize(address));
        params.put("search_id", StringUtils.sanitize(searchId));
        params.put("offline_auto_flow", String.valueOf(isOfflineAutoFlow));
        Analytics.trackEvent("search_result_clicked", params);
    }

    public static void trackSearchShown(String searchType,
                                        String screenState,
                                        String sourceScreen,
                                        String serviceType,
                                        String bookingId,
                                        boolean isOfflineAutoFlow) {
        Map<String, String> params = new HashMap<>();
        params.put("type", StringUtils.sanitize(searchType));
        params.put("state", StringUtils.sanitize(screenState));
        params.put("source_screen", StringUtils.sanitize(sourceScreen));
        params.put("service_type", StringUtils.sanitize(serviceType));
        params.put("booking_id", StringUtils.sanitize(bookingId));
        // Adds offline_auto_flow to the five keys it shares with trackSearchDestroyed.
        params.put("offline_auto_flow", String.valueOf(isOfflineAutoFlow));
        Analytics.trackEvent("search_shown", params);
    }

    public static void trackSelectCurrentLocation(boolean pickupReviewFlow) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pickup_review_flow", String.valueOf(pickupReviewFlow));
        Analytics.trackEvent("select_current_location", params);
    }

    public static void trackSkipClickNewApp() {
        HashMap<String, String> params = new HashMap<>();
        // The map is passed to addBaseParams and then addExtraParams before sending. No
        // search-specific keys are added here.
        BaseAnalyticsParams.addBaseParams(params);
        BaseAnalyticsParams.addExtraParams(params);
        Analytics.trackEvent("skip_click_new_app", params);
    }

    // Events of the one search screen.

    public static void logEditPickupDialog(boolean editingPickup) {
        HashMap<String, String> params = new HashMap<>();
        // The flag is logged as "true" or "false" under edit_pickup_dialog_shown.
        params.put("editing_pickup", String.valueOf(editingPickup));
        Analytics.trackEvent("edit_pickup_dialog_shown", params);
    }

    public static void logMoveMap() {
        // Uses the single-argument trackEvent overload, so no parameter map is built.
        // logPickupPointerClick does the same.
        Analytics.trackEvent("search_map_moved_to_pickup");
    }

    public static void logPickupPointerClick() {
        Analytics.trackEvent("pickup_pointer_click");
    }

    public static void trackClick(String screenState, String button) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_state", StringUtils.sanitize(screenState));
        params.put("button", StringUtils.sanitize(button));
        Analytics.trackEvent("search_button_click", params);
    }

    /**
     * Delegates unchanged, so it logs the same select_current_location event as
     * trackSelectCurrentLocation.
     */
    public static void trackCurrentLocationSelected(boolean pickupReviewFlow) {
        trackSelectCurrentLocation(pickupReviewFlow);
    }

    /**
     * Has the same three sanitized keys as trackSelection and differs only in the event name,
     * search_drop_selected.
     */
    public static void trackDropSelected(String source, String address, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", StringUtils.sanitize(source));
        params.put("address", StringUtils.sanitize(address));
        params.put("type", StringUtils.sanitize(type));
        Analytics.trackEvent("search_drop_selected", params);
    }

    public static void trackSelection(String source, String address, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", StringUtils.sanitize(source));
        params.put("address", StringUtils.sanitize(address));
        params.put("type", StringUtils.sanitize(type));
        Analytics.trackEvent("search_location_selected", params);
    }

    public static void trackEntryPoint(String entryPoint) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entry_point", StringUtils.sanitize(entryPoint));
        Analytics.trackEvent("search_entry_point", params);
    }

    public static void trackSource(String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", StringUtils.sanitize(source));
        Analytics.trackEvent("search_source", params);
    }

    public static void trackSearchScreenOpened(String searchFocus, String sourceScreen, String serviceType, String bookingId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search_focus", StringUtils.sanitize(searchFocus));
        params.put("source_screen", StringUtils.sanitize(sourceScreen));
        params.put("service_type", StringUtils.sanitize(serviceType));
        params.put("booking_id", StringUtils.sanitize(bookingId));
        Analytics.trackEvent("search_screen_opened", params);
    }

    /**
     * Every string argument is sanitized and index goes through String.valueOf. The event name
     * search_result_selected is distinct from trackSearchResultClicked's search_result_clicked.
     */
    public static void trackLocationSelected(String screenState, String locationType, String placeId, String activityInfo,
                                             String pickupText, int index, String sourceScreen, String serviceType,
                                             String bookingId, String searchText, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_state", StringUtils.sanitize(screenState));
        params.put("location_type", StringUtils.sanitize(locationType));
        params.put("place_id", StringUtils.sanitize(placeId));
        params.put("activity_info", StringUtils.sanitize(activityInfo));
        params.put("pickup_text", StringUtils.sanitize(pickupText));
        params.put("index", String.valueOf(index));
        params.put("source_screen", StringUtils.sanitize(sourceScreen));
        params.put("service_type", StringUtils.sanitize(serviceType));
        params.put("booking_id", StringUtils.sanitize(bookingId));
        params.put("search_text", StringUtils.sanitize(searchText));
        params.put("source", StringUtils.sanitize(source));
        Analytics.trackEvent("search_result_selected", params);
    }
}
