/*
 * Builds string-keyed property maps from discovery-screen state and hands them to
 * Analytics.trackEvent or trackSimpleEvent. That state covers locations, carousel campaigns, tabs,
 * one-tap booking offers, bookings, vouchers and frequent drops. A few events also go to
 * FireBaseAnalytics, and tab_selected goes only to FireBaseAnalytics and BranchEventLogger. The
 * class keeps no state of its own: trackFirstDiscovery and trackFirstDiscoveryFailed read a
 * caller-owned DiscoveryAnalyticsData flag, and only trackFirstDiscovery sets it. Several events
 * read the user id from BookingRepository's live state and the session id from CustomerSession at
 * the moment of the call. Absent values become "NA", "N/A" or a nullSafe result, and lists are
 * flattened to one string by ListExtensions.join, List.toString or Gson.
 */
package yoda.rearch.core.rideservice.discovery.analytics;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.analytics.BranchEventLogger;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.Voucher;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import yoda.analytics.Analytics;
import yoda.extensions.ListExtensions;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.FrequentDropsModel;
import yoda.rearch.models.FrequentDropsResponseModel;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.OneTapBookingParamResponse;
import yoda.rearch.models.RideCard;
import yoda.rearch.models.SnappedLocation;
import yoda.rearch.models.TabData;
import yoda.rearch.models.marketingconsent.model.VouchersModel;
import yoda.rearch.models.marketingconsent.model.VouchersTagObject;
import yoda.rearch.payment.BaseAnalyticsParams;
import yoda.utils.ObjectsUtils;
import yoda.utils.SimUtils;

public class DiscoveryAnalytics {
    /**
     * All four arguments may be null, and each goes through nullSafe, so the event always carries
     * the same four keys whichever of them are missing.
     */
    public static void trackOutOfServiceCardShown(@Nullable String imageKey,
                                                  @Nullable String requestId, @Nullable String deeplinkId,
                                                  @Nullable String source_screen) {
        Map<String, String> properties = new HashMap<>();
        properties.put("image_key", StringUtils.nullSafe(imageKey));
        properties.put("request_id", StringUtils.nullSafe(requestId));
        properties.put("deeplink_id", StringUtils.nullSafe(deeplinkId));
        properties.put("source_screen", StringUtils.nullSafe(source_screen));

        Analytics.trackEvent("out_of_service_card_shown", properties);
    }


    /**
     * Sent without properties, so nothing about the outstanding amount or the user reaches the
     * event.
     */
    public static void trackPayOutstandingCardClick() {
        Analytics.trackSimpleEvent("Pay outstanding card Click");
    }

    /**
     * Reads the flag but never sets it: once trackFirstDiscovery has logged with this same data
     * object, any later failure report is dropped. discoveryAnalyticsData must be non-null because
     * its field is read directly.
     */
    public static void trackFirstDiscoveryFailed(DiscoveryAnalyticsData discoveryAnalyticsData) {
        if (discoveryAnalyticsData.firstDiscoveryLogged) return;
        Analytics.trackSimpleEvent("first_discovery_failed");
    }

    /**
     * The two position arguments go to different keys: currentCarouselPosition via String.valueOf
     * as selected_item_position, and carouselCurrentPosition via intToString as position. url is
     * left out for an empty name, and the campaign keys appear only for a non-null card.
     * carouselItemName itself must be non-null, since isEmpty is called on it.
     */
    public static void trackCarouselFeedItemClicked(int currentCarouselPosition, String carouselItemName,
                                                    int carouselCurrentPosition, Campaign carouselCardData) {
        Map<String, String> data = new HashMap<>();
        data.put("selected_item_position", String.valueOf(currentCarouselPosition));
        if (!carouselItemName.isEmpty()) {
            data.put("url", carouselItemName);
        }
        data.put("position", StringUtils.intToString(carouselCurrentPosition));
        if (carouselCardData != null) {
            data.put("campaign_id", carouselCardData.campaignId);
            data.put("campaign_name", carouselCardData.campaignName);
        }
        Analytics.trackEvent("carousel_feed_item_clicked", data);
    }

    /**
     * tabName is put as given, so a null name is stored as a null map value rather than being
     * replaced.
     */
    public static void trackNoTabConfig(String tabName) {
        HashMap<String, String> data = new HashMap<>();
        data.put("tabName", tabName);
        Analytics.trackEvent("no_tab_config", data);
    }

    /**
     * For example, (true, 2, "auto") gives type=auto, bottom_nav_enabled=true and
     * index_position=2.
     */
    public static void trackServiceAvailableInBottomNav(boolean bottomNavEnabled, int bottomNavIndex, String serviceName) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", serviceName);
        data.put("bottom_nav_enabled", String.valueOf(bottomNavEnabled));
        data.put("index_position", String.valueOf(bottomNavIndex));
        Analytics.trackEvent("is_service_available_in_bottom_nav_view", data);
    }

    /**
     * number_of_cards_in_carousel is always sent, even when currentFeedCard is null and the
     * campaign keys are therefore missing.
     */
    public static void trackCarouselFeedShown(int carouselPosition,
                                              Campaign currentFeedCard, int carouselCardListSize) {

        Map<String, String> data = new HashMap<>();
        data.put("position", StringUtils.intToString(carouselPosition));
        if (currentFeedCard != null) {
            data.put("campaign_id", currentFeedCard.campaignId);
            data.put("campaign_name", currentFeedCard.campaignName);
        }
        data.put("number_of_cards_in_carousel", String.valueOf(carouselCardListSize));
        Analytics.trackEvent("carousel_feed_shown", data);
    }


    /**
     * Both numbers are taken as the caller supplies them, and nothing here checks that
     * viewed_position falls within the card count.
     */
    public static void trackCarouselScroll(int currentCarouselPosition, int cardListSize) {

        Map<String, String> data = new HashMap<>();
        data.put("viewed_position", String.valueOf(currentCarouselPosition));
        data.put("number_of_cards_in_carousel", String.valueOf(cardListSize));

        Analytics.trackEvent("carousel_scroll", data);
    }

    /**
     * newLocation must be non-null, because its fields are read directly; each coordinate is
     * written with Double's decimal text, so 12.97 becomes "12.97".
     */
    public static void trackLocationResetTriggered(LatLng newLocation) {
        Map<String, String> data = new HashMap<>();
        data.put("new_lat", String.valueOf(newLocation.latitude));
        data.put("new_lng", String.valueOf(newLocation.longitude));
        Analytics.trackEvent("location_reset_triggered", data);
    }

    /**
     * Lat, lng, type and isFavourite come straight from the model's fields, and only the address,
     * taken from getNamedAddress, goes through nullSafe. trackFrequentDropClick builds the same
     * event from a FrequentDrop.
     */
    public static void trackFrequentLocationClicked(FrequentDropsResponseModel clickedModel, int clickPosition) {
        Map<String, String> data = new HashMap<>();
        data.put("location_type", clickedModel.type);
        data.put("lat", String.valueOf(clickedModel.lat));
        data.put("lng", String.valueOf(clickedModel.lng));
        data.put("position", String.valueOf(clickPosition));
        data.put("is_favorites", String.valueOf(clickedModel.isFavourite));
        data.put("address", StringUtils.nullSafe(clickedModel.getNamedAddress()));
        Analytics.trackEvent("frequent_loc_clicked", data);

    }

    /**
     * The drop search bar of the daily rides tab was tapped.
     */
    public static void logDropSearchClick() {
        Analytics.trackEvent("drop_search_clicked");
    }

    /**
     * The drop search bar of the daily rides tab was shown.
     */
    public static void logSearchBarShown() {
        Analytics.trackEvent("drop_search_bar_shown");
    }

    /**
     * The frequent drops of the daily rides tab were shown; carries how many and whether the feed
     * shows below them.
     */
    public static void logFrequentDropsShown(List<FrequentDropsResponseModel> frequentDrops, boolean feedEnabled) {
        Map<String, String> data = new HashMap<>();
        // A null list is counted as 0 drops instead of being dereferenced.
        data.put("count", String.valueOf(frequentDrops != null ? frequentDrops.size() : 0));
        data.put("feed_enabled", String.valueOf(feedEnabled));
        Analytics.trackEvent("frequent_drops_shown", data);
    }

    /**
     * Sent without properties; it records only that the deeplink check was reached.
     */
    public static void trackAuthAndProceedDeeplinkCheck() {
        Analytics.trackSimpleEvent("check_for_auth_and_proceed_deeplink");
    }

    /**
     * serviceName is put as given, with no nullSafe, unlike trackFallbackCity below.
     */
    public static void trackFallbackBottomNavDeeplink(String serviceName) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", serviceName);
        Analytics.trackEvent("fallback_bottom_nav_deeplink", data);
    }

    /**
     * The boolean picks the source label: true gives "session" and false gives "cache".
     */
    public static void trackFallbackCity(String fallbackCity, boolean isFromSession) {
        HashMap<String, String> data = new HashMap<>();
        data.put("value", StringUtils.nullSafe(fallbackCity));
        data.put("source", isFromSession ? "session" : "cache");
        Analytics.trackEvent("fallback_city", data);
    }

    /**
     * The cast assumes that BookingRepository's live state holds a UserProfile. When that value is
     * null, the user_id key is left out rather than set to an empty value.
     */
    public static void trackHomeScreenMapDragged() {
        Map<String, String> data = new HashMap<>();
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        data.put("session_id", StringUtils.nullSafe(CustomerSession.getSessionId()));
        Analytics.trackEvent("home_screen_map_dragged", data);
    }

    /**
     * Paired with trackHomePageApiStart through the shared endpoint string. responseTime is
     * measured by the caller and sent as a plain long, in whatever unit the caller used.
     */
    public static void trackHomePageApiEnd(String endpoint, String status, int resCode,
                                           long responseTime) {
        HashMap<String, String> data = new HashMap<>();
        data.put("endpoint", endpoint);
        data.put("status", status);
        data.put("res_code", String.valueOf(resCode));
        data.put("response_time", String.valueOf(responseTime));
        Analytics.trackEvent("home_page_api_end", data);
    }

    /**
     * Sends only the endpoint; status, code and timing are added later by trackHomePageApiEnd.
     */
    public static void trackHomePageApiStart(String endpoint) {
        HashMap<String, String> data = new HashMap<>();
        data.put("endpoint", endpoint);
        Analytics.trackEvent("home_page_api_start", data);
    }

    public static void trackDiscoveryDestroyed() {
        Analytics.trackSimpleEvent("discovery_destroyed");
    }

    public static void trackDiscoveryBackPress() {
        Analytics.trackSimpleEvent("discovery_back_press");
    }

    /**
     * title is sent under the key "type", matching the key that the other bottom-nav events use.
     */
    public static void trackDeeplinkBottomNavId(String title) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", title);
        Analytics.trackEvent("deeplink_bottom_nav_id", data);
    }

    /**
     * A null position is sent as the literal "NA" rather than as a number.
     */
    public static void trackDiscoveryCardStripScroll(@Nullable Integer mCurrentCardPosition) {
        HashMap<String, String> data = new HashMap<>();
        data.put("index_position", mCurrentCardPosition != null
                ? StringUtils.intToString(mCurrentCardPosition) : "NA");
        Analytics.trackEvent("discovery_card_strip_scroll", data);
    }

    /**
     * Each of the three optional locations adds either its coordinates or "NA", so the event
     * always carries the same nine keys. For example, a null cameraLocation gives location_lat=NA
     * and location_lng=NA.
     */
    public static void trackManageLocationButtonVisibility(@Nullable Location currentLocation,
                                                           @Nullable LocationData pickupLocation,
                                                           @Nullable LatLng cameraLocation,
                                                           boolean isLocationServiceEnabled, double significantDistance) {
        Map<String, String> data = new HashMap<>();
        if (currentLocation != null) {

            data.put("current_loc_lat", String.valueOf(currentLocation.getLatitude()));
            data.put("current_loc_lng", String.valueOf(currentLocation.getLongitude()));
        } else {
            data.put("current_loc_lat", "NA");
            data.put("current_loc_lng", "NA");
        }
        // The pickup keys fall back to NA both when the LocationData is null and when it has no
        // LatLng. location_type sits in the same branch, so it is NA in both of those cases as
        // well.
        if (pickupLocation != null && pickupLocation.getLatLng() != null) {
            data.put("pickup_loc_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            data.put("pickup_loc_lng", String.valueOf(pickupLocation.getLatLng().longitude));
            data.put("location_type", String.valueOf(pickupLocation.type));
        } else {
            data.put("pickup_loc_lat", "NA");
            data.put("pickup_loc_lng", "NA");
            data.put("location_type", "NA");
        }
        if (cameraLocation != null) {
            data.put("location_lat", String.valueOf(cameraLocation.latitude));
            data.put("location_lng", String.valueOf(cameraLocation.longitude));

        } else {
            data.put("location_lat", "NA");
            data.put("location_lng", "NA");
        }
        data.put("location_service_enabled", String.valueOf(isLocationServiceEnabled));
        // significantDistance is sent as given and is not compared here with any of the locations
        // above.
        data.put("loc_significant_distance", String.valueOf(significantDistance));
        Analytics.trackEvent("manage_location_button_visibility", data);
    }

    /**
     * oneTapParamResponse must be non-null, because getTemplateId is called on it before any
     * check.
     */
    public static void trackOneTapBookingStripShown(String destinationName, OneTapBookingParamResponse oneTapParamResponse,
                                                    boolean isFromAppLaunch) {
        HashMap<String, String> data = new HashMap<>();
        data.put("recommended_destination_name", StringUtils.nullSafe(destinationName));
        data.put("template", StringUtils.nullSafe(oneTapParamResponse.getTemplateId()));
        data.put("is_from_app_launch", StringUtils.booleanToString(isFromAppLaunch));

        List<String> btnCategoryList = new ArrayList<>();
        List<String> faresList = new ArrayList<>();
        // Template "T2" with at least one category detail reports every suggested category and its
        // fare as two parallel lists under plural keys. Any other template, or a missing or empty
        // suggestion, reports the single category under singular keys. For example, categories a
        // and b give booking_categories "[a, b]" through List.toString.
        if (Objects.equals(oneTapParamResponse.getTemplateId(), "T2") &&
                oneTapParamResponse.getCategorySuggestion() != null && !oneTapParamResponse.getCategorySuggestion().getCategoryDetails().isEmpty()){
            for(int i=0;i<oneTapParamResponse.getCategorySuggestion().getCategoryDetails().size();i++){
                String category = oneTapParamResponse.getCategorySuggestion().getCategoryDetails().get(i).getCategoryId();
                // Each fare is looked up by the category id just read, which keeps faresList
                // index-aligned with btnCategoryList.
                String priceDisplayed = oneTapParamResponse.getFareText(category);
                btnCategoryList.add(category);
                faresList.add(priceDisplayed);
            }
            data.put("booking_categories", StringUtils.nullSafe(String.valueOf(btnCategoryList)));
            data.put("prices_displayed", StringUtils.nullSafe(String.valueOf(faresList)));

        } else {
            data.put("booking_category", StringUtils.nullSafe(oneTapParamResponse.getCategoryId()));
            data.put("price_displayed", StringUtils.nullSafe(oneTapParamResponse.getFareText(oneTapParamResponse.getCategoryId())));
        }
        Analytics.trackEvent("one_tap_booking_strip_shown", data);

    }

    /**
     * Template, category and fare are added only for a non-null response. The category is chosen
     * by categoryPosition, the tapped button, and its fare is looked up by that same id. The
     * one-tap coordinates are always sent.
     */
    public static void trackOneTapBookingStripClicked(String destinationName, OneTapBookingParamResponse oneTapParamResponse,
                                                      double otLat, double otLng, int categoryPosition) {
        HashMap<String, String> data = new HashMap<>();
        data.put("recommended_destination_name", StringUtils.nullSafe(destinationName));
        if (ObjectsUtils.isNonNull(oneTapParamResponse)) {
            data.put("template", StringUtils.nullSafe(oneTapParamResponse.getTemplateId()));
            data.put("booking_category", StringUtils.nullSafe(oneTapParamResponse.
                    getCategoryId(categoryPosition)));
            data.put("price_displayed", StringUtils.nullSafe(oneTapParamResponse.
                    getFareText(oneTapParamResponse.getCategoryId(categoryPosition))));
        }
        data.put("ot_lat", String.valueOf(otLat));
        data.put("ot_lng", String.valueOf(otLng));

        Analytics.trackEvent("one_tap_booking_strip_clicked", data);
    }

    /**
     * The event name comes from the caller, so this one builder serves several events that share
     * only the in_start_state flag.
     */
    public static void trackStartStateEvent(String type, boolean isInStartState) {
        HashMap<String, String> data = new HashMap<>();
        data.put("in_start_state", String.valueOf(isInStartState));
        Analytics.trackEvent(type, data);

    }

    /**
     * The position is sent as a plain decimal string; both URLs go through nullSafe, so either may
     * be null.
     */
    public static void trackNeonStripClicked(int currentStripPosition, String videoUrl, String redirectionUrl) {
        HashMap<String, String> data = new HashMap<>();
        data.put("index_position", String.valueOf(currentStripPosition));
        data.put("video_url", StringUtils.nullSafe(videoUrl));
        data.put("redirection_url", StringUtils.nullSafe(redirectionUrl));

        Analytics.trackEvent("neon_strip_clicked", data);
    }

    /**
     * The boolean tells a location-button tap apart from every other path that moves the map to
     * the current location.
     */
    public static void trackMoveToCurrentLocation(boolean fromLocationButtonClick) {
        HashMap<String, String> data = new HashMap<>();
        data.put("from_loc_button_click", String.valueOf(fromLocationButtonClick));
        Analytics.trackEvent("move_to_current_location", data);

    }

    /**
     * The position, the source and both tab counts are always sent as decimal strings or as given.
     */
    public static void trackBottomNavTabsFilter(int index, String eventSource, int maxTabsCount, int tabsListSize, String navDataTypes) {
        HashMap<String, String> data = new HashMap<>();
        data.put("position", String.valueOf(index));
        data.put("type", eventSource);
        data.put("bottom_tabs_max_count", String.valueOf(maxTabsCount));
        data.put("bottom_tabs_list_size", String.valueOf(tabsListSize));
        // Only the index -1 case adds session_nav_items, so that row carries the raw nav data
        // types alongside the counts.
        if (index == -1) {
            data.put("session_nav_items", StringUtils.nullSafe(navDataTypes));

        }
        Analytics.trackEvent("bottom_nav_tabs_filter", data);

    }

    /**
     * The position is sent as given; the restaurant id goes through nullSafe.
     */
    public static void trackRestaurantTileClicked(int currentRestPosition, String restId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("position", String.valueOf(currentRestPosition));
        map.put("restaurant_id", StringUtils.nullSafe(restId));
        Analytics.trackEvent("restaurant_tile_clicked", map);
    }

    /**
     * When isNotEmptyList rejects the list, only is_from_app_launch is sent, with no ids or count.
     */
    public static void trackFoodTrayWidgetViewed(List<String> restaurantIdLists, boolean isFromAppLaunch) {
        HashMap<String, String> data = new HashMap<>();
        if (ObjectsUtils.isNotEmptyList(restaurantIdLists)) {
            data.put("restaurant_ids", ListExtensions.join(restaurantIdLists));
            data.put("no_of_restaurants", StringUtils.intToString(restaurantIdLists.size()));
        }
        data.put("is_from_app_launch", String.valueOf(isFromAppLaunch));
        Analytics.trackEvent("food_tray_widget_viewed", data);
    }

    /**
     * Returns at once if the flag is already set. Otherwise it sends to Analytics and Firebase and
     * then sets the flag, so later calls with the same object send nothing.
     */
    public static void trackFirstDiscovery(DiscoveryAnalyticsData discoveryAnalyticsData, ZoneConfig snapZone, SnappedLocation snapLocationModel, String eventSource,
                                           String city, List<TabData> tabsList) {
        if(discoveryAnalyticsData.firstDiscoveryLogged) return;
        Map<String, String> data = new HashMap<>();
        // Common parameters are added first, so any key put below overwrites a common parameter of
        // the same name.
        BaseAnalyticsParams.addCommonParams(data);
        //Track zone Info
        if (ObjectsUtils.isNonNull(snapZone))
            data.put("snap_type", "zone");
        else if (ObjectsUtils.isNonNull(snapLocationModel))
            data.put("snap_type", "location_snap");
        else
            data.put("snap_type", "N/A");
        //Track snapped location Info
        if (ObjectsUtils.isNonNull(snapLocationModel)) {
            // snap_type prefers zone over location snap, yet these coordinates are added whenever
            // a snapped location exists, so an event can carry snap_type "zone" together with
            // snap_lat and snap_lng.
            data.put("snap_lat", String.valueOf(snapLocationModel.getLat()));
            data.put("snap_lng", String.valueOf(snapLocationModel.getLng()));
        }
        data.put("discovery_city", StringUtils.nullSafe(city));
        data.put("tabs", collectTabIds(tabsList));
        data.put("event_source", StringUtils.nullSafe(eventSource));
        Analytics.trackEvent("first_discovery", data);
        // Firebase receives only the event name, without the property map built above.
        FireBaseAnalytics.logEvent("first_discovery");
        // The flag is set only after both sends. If either send throws, the flag stays false and a
        // later call tries again.
        discoveryAnalyticsData.firstDiscoveryLogged = true;
    }

    public static void trackActiveBookingsWithoutPickup() {
        Analytics.trackSimpleEvent("active_bookings_wihout_pickup");
    }

    /**
     * Both values go through nullSafe, so the keys type and url are always present.
     */
    public static void trackCoinWidgetInteraction(String eventType, String deepLinkType) {
        Map<String, String> data = new HashMap<>();
        data.put("type", StringUtils.nullSafe(eventType));
        data.put("url", StringUtils.nullSafe(deepLinkType));
        Analytics.trackEvent("coin_widget_interaction", data);
    }

    /**
     * The same map goes to Firebase and then to Analytics. address_type is the only value not
     * passed through nullSafe.
     */
    public static void trackDestinationEntered(String category, String address, String addressType) {
        Map<String, String> data = new HashMap<>();
        data.put("category", StringUtils.nullSafe(category));
        data.put("address", StringUtils.nullSafe(address));
        data.put("address_type", addressType);
        FireBaseAnalytics.logEventWithParams("destination_entered", data);
        Analytics.trackEvent("destination_entered", data);
    }

    /**
     * Builds the same user_id and session_id pair as trackHomeScreenMapDragged, with the same cast
     * on the repository state.
     */
    public static void trackFloatingButtonClicked() {
        Map<String, String> data = new HashMap<>();
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        data.put("session_id", StringUtils.nullSafe(CustomerSession.getSessionId()));
        Analytics.trackEvent("floating_button_clicked", data);
    }

    /**
     * Tab ids keep their list order. When isNotEmptyList rejects the list, the loop is skipped and
     * an empty list is joined.
     */
    private static String collectTabIds(List<TabData> tabsList) {
        ArrayList<String> tabIds = new ArrayList<>();
        if (ObjectsUtils.isNotEmptyList(tabsList))
            for (TabData tabData : tabsList) {
                tabIds.add(tabData.getId());
            }
        return ListExtensions.join(tabIds);
    }

    public static void trackTabLoaded(String selectedTab, List<TabData> tabList, String requestId, String deepLinkId) {
        // Nothing is sent unless both a non-empty selected tab and a non-empty tab list are
        // present.
        if (ObjectsUtils.isNotEmpty(selectedTab) && ObjectsUtils.isNotEmptyList(tabList)) {
            Map<String, String> data = new HashMap<>();
            data.put("default_tab", StringUtils.nullSafe(selectedTab));
            data.put("tabs", collectTabIds(tabList));
            data.put("request_id", StringUtils.nullSafe(requestId));
            data.put("deeplink_id", StringUtils.nullSafe(deepLinkId));
            Analytics.trackEvent("tab_loaded", data);
        }
    }

    /**
     * The two sizes are counts supplied by the caller and are sent as decimal strings; every
     * string argument goes through nullSafe.
     */
    public static void trackActiveBookings(int responseListSize, int allotmentListSize, String bookingStatus, String bookingId,
                                           String tenant, String destinationScreen) {
        Map<String, String> data = new HashMap<>();
        data.put("response_list_size", String.valueOf(responseListSize));
        data.put("allotment_list_size", String.valueOf(allotmentListSize));
        data.put("booking_state", StringUtils.nullSafe(bookingStatus));
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("tenant", StringUtils.nullSafe(tenant));
        data.put("destination_screen", StringUtils.nullSafe(destinationScreen));
        Analytics.trackEvent("active_bookings", data);
    }

    /**
     * This event skips Analytics: the same one-key map goes to Firebase and to BranchEventLogger's
     * filtered logger.
     */
    public static void trackTabSelected(String tabType) {
        Map<String, String> data = new HashMap<>();
        data.put("tab_type", tabType);
        FireBaseAnalytics.logEventWithParams("tab_selected", data);
        BranchEventLogger.INSTANCE.logFilteredEvent("tab_selected", data);
    }

    public static void trackCurrentLocationClick() {
        HashMap<String, String> data = new HashMap<>();
        // source is fixed to "discovery", so every current-location click logged here carries the
        // same origin.
        data.put("source", "discovery");
        Analytics.trackEvent("current_location_click", data);
    }

    public static void trackPickupReviewIntentChanged(String triggeredFlowKpi) {
        HashMap<String, String> data = new HashMap<>();
        // The trigger point is put as given, without nullSafe.
        data.put("source", "discovery");
        data.put("trigger_point", triggeredFlowKpi);
        Analytics.trackEvent("pickup_review_intent_changed", data);
    }

    /**
     * getSimCountryCode must return non-null, since toUpperCase is called on its result. The gaid
     * and the device id are sent as given.
     */
    public static void trackVoucherClicked(String voucherType, String gai) {
        Map<String, String> data = new HashMap<>();
        data.put("voucher_type", voucherType);
        data.put("sim_iso_country", SimUtils.getSimCountryCode().toUpperCase());
        data.put("gaid", gai);
        data.put("device_id", DeviceInfo.getDeviceId());
        Analytics.trackEvent("voucher_clicked", data);
    }

    /**
     * Both deeplink values go through nullSafe, so the event always has the same two keys.
     */
    public static void trackHomePushNotificationDeeplink(String deeplinkId, String deeplinkData) {
        Map<String, String> data = new HashMap<>();
        data.put("deeplink_id", StringUtils.nullSafe(deeplinkId));
        data.put("deeplink_data", StringUtils.nullSafe(deeplinkData));
        Analytics.trackEvent("home_push_notification_deeplink", data);
    }

    public static void trackEnterDestinationClicked() {
        Map<String, String> data = new HashMap<>();
        // service_type is fixed to "daily"; no argument can change it.
        data.put("service_type", "daily");
        Analytics.trackEvent("enter_destination_clicked", data);
    }

    public static void trackSearchDestinationBarRendered() {
        Analytics.trackSimpleEvent("search_destination_bar_rendered");
    }

    /**
     * The snack-bar flag is sent as "true" or "false"; the booking id goes through nullSafe.
     */
    public static void trackRideAvailable(String bookingId, boolean showFlexibleSnackBar) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", StringUtils.nullSafe(bookingId));
        data.put("show_flexible_snack_bar", String.valueOf(showFlexibleSnackBar));
        Analytics.trackEvent("ride_available", data);
    }

    /**
     * interceptingMapCenter must be non-null, because its fields are read directly.
     */
    public static void trackSnapRequested(LatLng interceptingMapCenter) {
        Map<String, String> data = new HashMap<>();
        data.put("lat", String.valueOf(interceptingMapCenter.latitude));
        data.put("lng", String.valueOf(interceptingMapCenter.longitude));
        Analytics.trackEvent("snap_requested", data);

    }

    public static void trackSnapResponseReceived(String response) {
        Map<String, String> data = new HashMap<>();
        // String.valueOf turns a null response into the text "null" instead of a null map value.
        data.put("response", String.valueOf(response));
        Analytics.trackEvent("snap_response_received", data);
    }

    /**
     * data holds the Gson JSON of buildVoucherTags, so a null or empty voucher model is sent as
     * "[]".
     */
    public static void trackVoucherScreenShown(String gaId, VouchersModel vouchers) {
        Map<String, String> data = new HashMap<>();
        data.put("sim_iso_country", SimUtils.getSimCountryCode().toUpperCase());
        data.put("gaid", gaId);
        data.put("data", new Gson().toJson(buildVoucherTags(vouchers)));
        data.put("device_id", DeviceInfo.getDeviceId());
        Analytics.trackEvent("voucher_screen_shown", data);
    }

    @NonNull
    public static ArrayList<HashMap<String, VouchersTagObject>> buildVoucherTags(VouchersModel vouchers) {
        ArrayList<HashMap<String, VouchersTagObject>> data = new ArrayList<>();
        if (ObjectsUtils.isNonNull(vouchers)) {
            List<Voucher> voucherList = vouchers.getVouchers();
            if (ObjectsUtils.isNotEmptyList(voucherList)) {
                for (int counter = 0; counter < voucherList.size(); counter++) {
                    HashMap<String, VouchersTagObject> voucherTags = new HashMap<>();
                    VouchersTagObject voucherTagObject = new VouchersTagObject();
                    voucherTagObject.status = voucherList.get(counter).status;
                    voucherTagObject.statusText = voucherList.get(counter).statusText;
                    voucherTagObject.title = voucherList.get(counter).title;
                    voucherTags.put("card_" + counter, voucherTagObject);
                    data.add(voucherTags);
                }
            }
        }
        return data;
    }

    /**
     * rideCard must be non-null; card type and cta are put as returned, without nullSafe.
     */
    public static void trackBlackStickyCardClick(RideCard rideCard) {
        Map<String, String> data = new HashMap<>();
        data.put("card_type", rideCard.getCardType());
        data.put("cta", rideCard.getCta());
        Analytics.trackEvent("black_sticky_card_click", data);
    }

    /**
     * Only lat, lng and name of each drop are copied into FrequentDropsModel before Gson
     * serializes the list, so the drops' other fields never reach the event. frequentLocations
     * must be non-null, since it is iterated.
     */
    public static void trackFrequentLocationsLoaded(List<FrequentDropsResponseModel> frequentLocations, boolean isFromAppLaunch) {
        List<FrequentDropsModel> dropsListToCache = new ArrayList<>();
        for (FrequentDropsResponseModel drop : frequentLocations) {
            FrequentDropsModel mDrop = new FrequentDropsModel();
            mDrop.lat = drop.lat;
            mDrop.lng = drop.lng;
            mDrop.name = drop.name;
            dropsListToCache.add(mDrop);
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("freq_list", new Gson().toJson(dropsListToCache));
        data.put("is_from_app_launch", String.valueOf(isFromAppLaunch));
        Analytics.trackEvent("frequent_loc_loaded", data);
    }

    /**
     * The olaone daily tab's frequent drops, as trackFrequentLocationsLoaded sends them; the list
     * is shown after the first load, so is_from_app_launch is false.
     */
    public static void trackFrequentDropsShown(List<yoda.rearch.models.FrequentDrop> frequentDrops) {
        List<FrequentDropsModel> dropsListToCache = new ArrayList<>();
        // frequentDrops must be non-null, since it is iterated the same way.
        for (yoda.rearch.models.FrequentDrop drop : frequentDrops) {
            FrequentDropsModel mDrop = new FrequentDropsModel();
            mDrop.lat = drop.lat;
            mDrop.lng = drop.lng;
            mDrop.name = drop.name;
            dropsListToCache.add(mDrop);
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("freq_list", new Gson().toJson(dropsListToCache));
        data.put("is_from_app_launch", String.valueOf(false));
        Analytics.trackEvent("frequent_loc_loaded", data);
    }

    /**
     * A tap on one of the olaone daily tab's frequent drops, as trackFrequentLocationClicked.
     */
    public static void trackFrequentDropClick(yoda.rearch.models.FrequentDrop clickedDrop, int clickPosition) {
        Map<String, String> data = new HashMap<>();
        data.put("location_type", clickedDrop.type);
        data.put("lat", String.valueOf(clickedDrop.lat));
        data.put("lng", String.valueOf(clickedDrop.lng));
        data.put("position", String.valueOf(clickPosition));
        data.put("is_favorites", String.valueOf(clickedDrop.isFavourite));
        // The address comes from the displayAddress field here, where the other drop model uses
        // getNamedAddress.
        data.put("address", StringUtils.nullSafe(clickedDrop.displayAddress));
        Analytics.trackEvent("frequent_loc_clicked", data);
    }

    /**
     * The tabs string is sent already joined by the caller; this method does not split or count
     * it.
     */
    public static void trackBottomNavShown(String tabs) {
        Map<String, String> data = new HashMap<>();
        data.put("tabs", StringUtils.nullSafe(tabs));
        Analytics.trackEvent("bottom_nav_shown", data);
    }

    /**
     * The position is converted with intToString, the same conversion used for the carousel
     * positions.
     */
    public static void trackBottomTabClicked(String selectedTab, int position) {
        Map<String, String> data = new HashMap<>();
        data.put("selected_tab", StringUtils.nullSafe(selectedTab));
        data.put("position", StringUtils.intToString(position));
        Analytics.trackEvent("bottom_tab_clicked", data);
    }

    /**
     * Starts from a copy of feedLoadKpi, so the caller's map is never changed; campaign, session
     * and user keys then overwrite any entries of the same name. position is sent only together
     * with a campaign. url must be non-null, since isEmpty is called on it.
     */
    public static void trackFeedCardClicked(Map<String, String> feedLoadKpi, Campaign campaign,
                                            int position, String url) {
        Map<String, String> data = new HashMap<>();
        if (feedLoadKpi != null)
            data.putAll(feedLoadKpi);
        if (campaign != null) {
            data.put("template", campaign.template);
            data.put("position", StringUtils.intToString(position));
            data.put("campaign_id", campaign.campaignId);
            data.put("campaign_name", campaign.campaignName);
        }
        data.put("session_id", StringUtils.nullSafe(CustomerSession.getSessionId()));
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        if (!url.isEmpty()) {
            data.put("url", url);
        }
        Analytics.trackEvent("feed_card_clicked", data);
    }

    public static void trackFeedLoaded(int feedListSize, String defaultTab, String requestId) {
        Map<String, String> data = new HashMap<>();
        data.put("feed_count", String.valueOf(feedListSize));
        data.put("selected_tab", StringUtils.nullSafe(defaultTab));
        // requestId is sent under the key feed_order.
        data.put("feed_order", StringUtils.nullSafe(requestId));
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        data.put("session_id", StringUtils.nullSafe(CustomerSession.getSessionId()));
        Analytics.trackEvent("feed_loaded", data);
    }

    /**
     * Only the launch flag is sent, as "true" or "false".
     */
    public static void trackCoinsViewRendered(boolean isFromAppLaunch) {
        HashMap<String, String> data = new HashMap<>();
        data.put("is_from_app_launch", String.valueOf(isFromAppLaunch));
        Analytics.trackEvent("coins_view_rendered", data);
    }

    /**
     * feedLoadKpi is copied, not modified. Unlike trackFeedCardClicked, this event carries no
     * session id, position or campaign name.
     */
    public static void trackFeedCardViewed(@NonNull Map<String, String> feedLoadKpi, Campaign campaign) {
        Map<String, String> data = new HashMap<>(feedLoadKpi);
        if (campaign != null) {
            data.put("template", campaign.template);
            data.put("campaign_id", campaign.campaignId);
        }
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            data.put("user_id", userProfile.getUserId());
        }
        Analytics.trackEvent("feed_card_viewed", data);
    }

    /**
     * type is put as given, so a null type is stored as a null map value.
     */
    public static void trackSwitchBottomNav(String type) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        Analytics.trackEvent("switch_bottom_nav", data);
    }

    public static void trackCurrentLocation(String source) {
        HashMap<String, String> params = new HashMap<>();
        // A null source becomes an empty string, so the key is always present with a non-null
        // value.
        params.put("source", source == null ? "" : source);
        Analytics.trackEvent("discovery_current_location", params);
    }
}
