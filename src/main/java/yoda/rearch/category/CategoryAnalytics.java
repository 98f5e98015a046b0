/*
 * Builds and sends analytics events for a category selection screen. Most track methods fill a
 * string-to-string map and hand it to Analytics.trackEvent, and some also to FireBaseAnalytics,
 * BranchEventLogger or AppsFlyerManager. An instance holds three pieces of state: the service
 * given at construction, the CategoryAnalyticsData stored by trackCategoryLoad or setCategoryData,
 * and the package id from setPackageId. Later events such as trackBookClick, trackConfirmClick and
 * trackCategorySelectedFromState read that state, so before it is set or after reset they fall
 * back to "NA", empty or absent values. Private helpers flatten availability and pricing responses
 * into comma-separated text or JSON for the event payloads.
 */
package yoda.rearch.category;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.externaleventsdk.appsflyer.AppsFlyerManager;

import daltetia.model.CategoryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.analytics.branch.BranchEventFilter;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CategoryEta;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.rearch.models.pricing.Coupon2;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.Discovery;
import yoda.rearch.payment.BaseAnalyticsParams;
import yoda.utils.ObjectsUtils;

/**
 * Keeps per-screen state across calls, so one instance should follow one screen; reset clears the
 * category data and package id but keeps the service.
 */
public class CategoryAnalytics {
    /**
     * Sent with most events. trackConfirmClick also compares it with "rental" and "local" to
     * choose which confirm events to send, and sends nothing when ObjectsUtils.isNotEmptyString
     * rejects it.
     */
    private String service;

    /**
     * Mutable holder for the screen's category context. trackCategoryLoad sets pickupCity and sets
     * both category ids to the response's default category; position stays at its default of 0
     * unless a caller sets it.
     */
    public static class CategoryAnalyticsData {
        public String pickupCity;
        public String defaultCategoryId;
        public String categoryId;
        /**
         * Reported as text by trackCategorySelectedFromState and trackBookClick, so an unset
         * position is sent as "0".
         */
        public int position;
    }

    /**
     * Null until trackCategoryLoad or setCategoryData runs, and null again after reset; every
     * reader in this class checks for null and falls back.
     */
    private CategoryAnalyticsData cData;

    /**
     * Sent as package_id by several events. It is not the same value as the packageId parameter of
     * trackCategorySelected, which is sent as groupId.
     */
    private String packageId;

    /**
     * The service is fixed for the life of the instance; reset does not clear it.
     */
    public CategoryAnalytics(String service) {
        this.service = service;
    }

    /**
     * Joins the discovery ETAs as "key-eta" pairs separated by ", ", in the map's iteration order;
     * for example keys mini and prime with display ETAs "3 min" and "5 min" give "mini-3 min,
     * prime-5 min". Entries with a null value or a null display ETA are skipped, and "" is
     * returned when there is no discovery data or nothing to list.
     */
    private String discoveryEtaText(CabAvailabilityResponse availabilityResp) {
        Discovery discovery = availabilityResp.getDiscoveryData();
        if(discovery != null) {
            Map<String, CategoryEta> discoveryEtaMap = discovery.getDiscoveryCategoryEta();
            StringBuilder etaText = new StringBuilder();
            if (discoveryEtaMap != null && !discoveryEtaMap.isEmpty()) {
                for (String key : discoveryEtaMap.keySet()) {
                    if(discoveryEtaMap.get(key) != null && discoveryEtaMap.get(key).getDisplayEta() != null) {
                        etaText.append(key).append("-").append(discoveryEtaMap.get(key).getDisplayEta()).append(", ");
                    }
                }
            }
            // Each append adds at least three characters, so the builder is either empty or long
            // enough, and this only strips the trailing ", " left by the last entry.
            if (etaText.length() > 2) {
                etaText.setLength(etaText.length() - 2);
            }
            return etaText.toString();
        } else {
            return "";
        }

    }

    /**
     * Returns every entry of the response's category list whose id equals catId ignoring case, in
     * list order. The result is empty when the list is null or catId is empty; a null entry id
     * never matches because equalsIgnoreCase returns false for null.
     */
    private List<CategoriesData> filterCategories(String catId, CabAvailabilityResponse availabilityResponse) {
        List<CategoriesData> filteredCatList = new ArrayList<>();
        List<CategoriesData> catList = availabilityResponse.getCategoriesData();
        if (catList != null && ObjectsUtils.isNotEmptyString(catId)) {
            for (CategoriesData catData : catList) {
                if (catId.equalsIgnoreCase(catData.getId())) {
                    filteredCatList.add(catData);
                }
            }
        }
        return filteredCatList;
    }

    /**
     * Joins the group ids in list order, so groups a and b give "a, b"; returns "" when the group
     * list is null or empty. A null id is appended as the text "null" by StringBuilder.
     */
    private String categoryGroupIds(CabAvailabilityResponse cabAvailabilityResponse) {
        StringBuilder result = new StringBuilder();
        ArrayList<CategoryGroup> catGroups = cabAvailabilityResponse.getCategoryGroup();
        if (catGroups != null && catGroups.size() > 0) {
            for (CategoryGroup categoryGroup : catGroups) {
                result.append(categoryGroup.getId()).append(", ");
            }
            if (result.length() > 2) {
                result.setLength(result.length() - 2);
            }
        }
        return result.toString();
    }

    /**
     * Numbers categories in display order by walking the groups and then each group's category
     * ids, with one 1-based counter that keeps running across groups. Ids with no matching
     * category data use no number, and an id matched by several entries gets one number per entry.
     * Example: group one lists mini and prime, group two lists suv, and prime has no category
     * data; the result is "1-mini, 2-suv".
     */
    private String categoryIdsWithPosition(CabAvailabilityResponse availabilityResponse) {
        StringBuilder categoryIds = new StringBuilder();
        int position = 1;
        List<CategoryGroup> catGroups = availabilityResponse.getCategoryGroup();
        if (catGroups != null) {
            for (CategoryGroup categoryGroup : catGroups) {
                if (ObjectsUtils.isNotEmptyCollection(categoryGroup.getCategoryIds())) {
                    for (String catId : categoryGroup.getCategoryIds()) {
                        // Rescans the whole category list for each id, so the cost grows with the
                        // number of ids times the number of categories.
                        List<CategoriesData> catList = filterCategories(catId, availabilityResponse);
                        if (catList.size() > 0) {
                            for (CategoriesData catData : catList) {
                                // Writes the category data's own id, so the output keeps the
                                // category list's casing even when the group's id differs only in
                                // case.
                                categoryIds.append(position).append("-").append(catData.getId()).append(", ");
                                position++;
                            }
                        }
                    }
                }
            }
        }
        // Strips the trailing ", "; with no numbered category the result is "".
        if (categoryIds.length() > 2) {
            categoryIds.setLength(categoryIds.length() - 2);
        }
        return categoryIds.toString();
    }

    /**
     * Serializes each category's coupon code and type as JSON via Gson, for example
     * {"mini":{"code":"SAVE10","type":"flat"}}. Categories without pricing or without a coupon are
     * left out, and "" is returned when the category map is null or empty or no category has a
     * coupon.
     */
    private String couponInfo(PricingResponseData daPricingResponseData) {
        HashMap<String, CategoryMap> catMap = daPricingResponseData.getCategoryMap();

        if (null != catMap && !catMap.isEmpty()) {
            Map<String, Map<String, String>> couponMap = new HashMap<>();

            for (String key : catMap.keySet()) {
                if (catMap.get(key) != null) {
                    Pricing categoryPricing = catMap.get(key).getPricing();
                    if (categoryPricing != null) {
                        Coupon2 coupon = categoryPricing.getCoupon();
                        if (coupon != null) {
                            Map<String, String> couponDetailMap = new HashMap<>();
                            couponDetailMap.put("code", coupon.getCode());
                            couponDetailMap.put("type", coupon.getType());
                            couponMap.put(key, couponDetailMap);
                        }
                    }
                }
            }

            // Returning "" here rather than "{}" keeps an empty coupon set the same as a missing
            // category map for trackFareLoaded.
            if (ObjectsUtils.isNotEmptyMap(couponMap)) {
                return new Gson().toJson(couponMap);
            }
        }
        return "";
    }

    /**
     * Returns null for a null stop, otherwise its display address; both callers pass the result
     * through StringUtils.nullSafe.
     */
    private String addressOf(LocationData stop) {
        String address = null;
        if (stop != null) {
            address = stop.getDisplayAddress();
        }
        return address;
    }

    /**
     * Builds the '<category>_price' and '<category>_original_price' entries for every category that has a default
     * fare in the pricing response. For the category matching categoryId, 'category_suggested_price' is added too.
     * @param pricingResponseData pricing response
     * @param categoryId suggested category id
     * @return map containing the price entries per category.
     */
    private HashMap<String, String> categoryPriceMap(PricingResponseData pricingResponseData, String categoryId) {
        HashMap<String, CategoryMap> catMap = pricingResponseData.getCategoryMap();
        HashMap<String, String> categoryMap = new HashMap<>();
        if (catMap != null && !catMap.isEmpty()) {
            for (String key : catMap.keySet()) {
                if (catMap.get(key) != null) {
                    String categoryPrice;
                    String originalPrice;
                    Pricing categoryPricing = catMap.get(key).getPricing();
                    if (categoryPricing != null) {
                        // Only the "default" fare is read; a category without it gets no entries
                        // at all, not even an original price.
                        if(categoryPricing.getFare() != null && categoryPricing.getFare().get("default") != null) {
                            categoryPrice = categoryPricing.getFare().get("default").getValue();

                            categoryMap.put(key + "_price", StringUtils.nullSafe(categoryPrice));
                            String strike = categoryPricing.getFare().get("default").getStrikeFareText();
                            if(strike != null && !strike.isEmpty()) {
                                try{
                                    // The first character of the strike text is dropped before
                                    // parsing, so a one-character prefix followed by "250" becomes
                                    // "250.0". If the rest is not a plain number (e.g. "1,250"),
                                    // the raw strike text, prefix included, is kept. Empty strike
                                    // text is not parsed and is kept as it is.
                                    strike = String.valueOf(Double.parseDouble(strike.substring((1))));
                                } catch (NumberFormatException e) {
                                    // keep the raw strike text
                                }
                            }
                            // A null strike text falls back to the current price, so an
                            // undiscounted category reports the same value twice; for example a
                            // default value "200" with no strike text gives both entries "200". An
                            // empty strike text is kept as the original price.
                            originalPrice = strike == null ? categoryPrice : strike;
                            categoryMap.put(key + "_original_price", StringUtils.nullSafe(originalPrice));

                            // Case-insensitive match against the suggested id. If no key matches,
                            // or categoryId is null, category_suggested_price is left out of the
                            // map.
                            if (key.equalsIgnoreCase(categoryId)) {
                                categoryMap.put("category_suggested_price", StringUtils.nullSafe(categoryPrice));
                            }
                        }
                    }
                }
            }
        }
        return categoryMap;
    }

    /**
     * Joins feature template entries as "key-value" pairs separated by ", ", skipping entries
     * whose value is empty; returns "" when the template is null or nothing is left to list.
     */
    private String featureTemplateText(CabAvailabilityResponse availabilityResp) {
        HashMap<String, String> featureTemplate = availabilityResp.getFeatureTemplate();
        if(featureTemplate != null) {
            StringBuilder featureText = new StringBuilder();
            if (!featureTemplate.isEmpty()) {
                for (String key : featureTemplate.keySet()) {
                    if(ObjectsUtils.isNotEmptyString(featureTemplate.get(key))) {
                        featureText.append(key).append("-").append(featureTemplate.get(key)).append(", ");
                    }
                }
            }
            if (featureText.length() > 2) {
                featureText.setLength(featureText.length() - 2);
            }
            return featureText.toString();
        }
        return "";
    }

    /**
     * Builds lat, lng and location_type strings for one location. Both callers check for null
     * first, and trackCategoryUiLoaded turns the map into JSON with Gson.
     */
    private Map<String, String> locationParams(LocationData location) {
        Map<String, String> locationMap = new HashMap<>();
        locationMap.put("lat", String.valueOf(location.getLatLng().latitude));
        locationMap.put("lng", String.valueOf(location.getLatLng().longitude));
        locationMap.put("location_type", String.valueOf(location.type));
        return locationMap;
    }

    /**
     * Lists each category's applicable peak value as "key-value" pairs, for example "mini-2,
     * prime-3", in the map's iteration order. Categories without pricing or peak pricing are
     * skipped, and "" is returned for a null or empty category map.
     */
    private String peakInfo(PricingResponseData daPricingResponseData) {
        HashMap<String, CategoryMap> catMap = daPricingResponseData.getCategoryMap();
        if (null != catMap && !catMap.isEmpty()) {
            StringBuilder peakText = new StringBuilder();
            for (String key : catMap.keySet()) {
                if (catMap.get(key) != null) {
                    Pricing categoryPricing = catMap.get(key).getPricing();
                    if (categoryPricing != null) {
                        PeakPricing peakPricing = categoryPricing.getPeakPricing();
                        if (peakPricing != null) {
                                peakText.append(key).append("-").append(peakPricing.getApplicableValue()).append(", ");
                        }
                    }
                }
            }
            if (peakText.length() > 2) {
                peakText.setLength(peakText.length() - 2);
            }
            return peakText.toString();
        } else{
            return "";
        }
    }

    /**
     * Keeps input order; a non-empty strike text or a non-empty formatted text is enough on its
     * own for a category to be listed.
     */
    private List<String> strikethroughCategoryIds(final List<CategoryInfo> categoryInfos) {
        // add categories that have a strikethrough price.
        List<String> categoryIds = new ArrayList<>();
        for (CategoryInfo ci : categoryInfos) {
            if (ObjectsUtils.isNotEmptyString(ci.strikeText) ||
                    ObjectsUtils.isNotEmptyString(ci.formattedText))
            {
                categoryIds.add(ci.catId);
            }
        }
        return categoryIds;
    }

    /**
     * actionType is sent exactly as given; the package id comes from the stored field.
     */
    public void trackBackPress(String actionType) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        eventMap.put("back_press_type", actionType);
        Analytics.trackEvent("category_back_press", eventMap);
    }

    /**
     * Only sends the event; clearing the stored state is the job of reset.
     */
    public void trackDestroyed() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_destroyed", eventMap);
    }

    /**
     * The selection flag is sent as "true" or "false" under coin_opt.
     */
    public void trackCoinOption(String catId, String coinsAvailable, boolean selected) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("coins_to_redeem", StringUtils.nullSafe(coinsAvailable));
        eventMap.put("category", StringUtils.nullSafe(catId));
        eventMap.put("coin_opt", String.valueOf(selected));
        Analytics.trackEvent("category_screen_coin_opt", eventMap);
    }

    /**
     * optInMode is reported as toggle_visible and selected as default_opt, each as "true" or
     * "false".
     */
    public void trackCoinToggleView(String categoryId, String coinsAvailable, boolean optInMode, boolean selected) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("coins_redeemable",  StringUtils.nullSafe(coinsAvailable));
        eventMap.put("category", StringUtils.nullSafe(categoryId));
        eventMap.put("toggle_visible", String.valueOf(optInMode));
        eventMap.put("default_opt", String.valueOf(selected));
        Analytics.trackEvent("category_screen_coin_toggle_view", eventMap);
    }

    /**
     * The packageId parameter is sent as groupId, while package_id comes from the field set by
     * setPackageId.
     */
    public void trackCategorySelected(String fare, String eta, String position, String categoryId, String packageId, boolean isBookable) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        eventMap.put("fare", StringUtils.nullSafe(fare));
        eventMap.put("eta", StringUtils.nullSafe(eta));
        eventMap.put("position", StringUtils.nullSafe(position));
        eventMap.put("category_id", StringUtils.nullSafe(categoryId));
        eventMap.put("package_id", StringUtils.nullSafe(this.packageId));
        eventMap.put("groupId", StringUtils.nullSafe(packageId));
        eventMap.put("is_booking_cta_enabled", String.valueOf(isBookable));
        Analytics.trackEvent("category_selected", eventMap);
    }

    /**
     * Takes position and category id from the stored CategoryAnalyticsData. With nothing stored
     * both start as empty strings; with stored data an unset position is sent as "0".
     */
    public void trackCategorySelectedFromState(String fare, String eta, String packageId, boolean isBookable) {
        String position = "";
        String categoryId = "";
        CategoryAnalyticsData categoryAnalyticsData = getCategoryData();
        if (categoryAnalyticsData != null) {
            position = String.valueOf(categoryAnalyticsData.position);
            categoryId = categoryAnalyticsData.categoryId;
        }

        trackCategorySelected(fare, eta, position, categoryId, packageId, isBookable);
    }

    /**
     * Drop addresses are numbered from 1 as destination_address_1, destination_address_2 and so
     * on, one key per list entry; a null entry still gets its key through addressOf.
     */
    public void trackCategoryShown(LocationData pickupLocation, ArrayList<LocationData> dropLocations, String preSelectedCategoryId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        eventMap.put("pickup_address", StringUtils.nullSafe(pickupLocation != null ? pickupLocation.getDisplayAddress() : null));
        if (dropLocations != null && dropLocations.size() > 0) {
            for (int i = 0; i < dropLocations.size(); i++) {
                eventMap.put("destination_address_" + (i + 1), StringUtils.nullSafe(addressOf(dropLocations.get(i))));
            }
        }

        eventMap.put("pre_selected_category_id", StringUtils.nullSafe(preSelectedCategoryId));
        Analytics.trackEvent("category_shown", eventMap);
    }

    /**
     * Called by trackCategoryLoad with strings built by the helpers, though callers may pass their
     * own. With no stored category data, pickup_city and default_category_id are both "NA". Pickup
     * and drop are added as small JSON objects only when non-null, and show_review_screen only
     * when the Boolean is non-null.
     */
    public void trackCategoryUiLoaded(String categoryGroupIds, String eta, boolean isNow,
                                       String categoryIdWithPosition, LocationData pickup, LocationData drop,
                                       Boolean showPickupReviewScreen, String featureTemplateText, String peakInfo, boolean submitPreference,
                                      boolean optInMode, boolean showPriceChange, String preSelectedCategoryId) {
        Gson gson = new Gson();
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        if (cData != null) {
            eventMap.put("pickup_city", cData.pickupCity);
            eventMap.put("default_category_id", cData.defaultCategoryId);
        } else {
            eventMap.put("pickup_city", "NA");
            eventMap.put("default_category_id", "NA");
        }
        eventMap.put("category_groups", StringUtils.nullSafe(categoryGroupIds));
        eventMap.put("availabilities", StringUtils.nullSafe(eta));

        eventMap.put("type", isNow ? "now" : "later");
        eventMap.put("position", StringUtils.nullSafe(categoryIdWithPosition));
        if (ObjectsUtils.isNotNull(pickup)) {
            LocationData pickUp = pickup;
            eventMap.put("pickup", gson.toJson(locationParams(pickUp)));
        }
        if (ObjectsUtils.isNotNull(drop)) {
            LocationData drop1 = drop;
            eventMap.put("drop", gson.toJson(locationParams(drop1)));
        }
        if (showPickupReviewScreen != null) {
            eventMap.put("show_review_screen", String.valueOf(showPickupReviewScreen));
        }
        eventMap.put("template_id", StringUtils.nullSafe(featureTemplateText));
        eventMap.put("payment mode", peakInfo);
        eventMap.put("trusted",String.valueOf(submitPreference));
        eventMap.put("category_list_resize", String.valueOf(optInMode));
        eventMap.put("enable_pricing_on_payment_change", String.valueOf(showPriceChange));
        eventMap.put("pre_selected_category_id", StringUtils.nullSafe(preSelectedCategoryId));
        // Runs after all keys above are set, just before the event is sent.
        BaseAnalyticsParams.addCommonParams(eventMap);
        Analytics.trackEvent("category_ui_loaded", eventMap);
    }

    public void trackCorporateClicked() {
        Analytics.trackEvent("corporate_clicked");
    }

    public void trackDisclaimerShown(String instrumentType) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("instrument_type", StringUtils.nullSafe(instrumentType));
        Analytics.trackEvent("disclaimer_shown", eventMap);
    }

    /**
     * With a pricing response, adds peak and coupon summaries and per-category price entries,
     * using extraParams' "category_suggested" value to pick the suggested price; without one, both
     * summaries are "NA" and data_available is "false". extraParams must be non-null because it is
     * merged in every case, and since it goes in last, its keys replace any computed entry of the
     * same name.
     */
    public void trackFareLoaded(String status, PricingResponseData pricingResponseData, HashMap<String, String> extraParams) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        eventMap.put("status", status);
        if (pricingResponseData != null) {
            eventMap.put("peak_info", StringUtils.nullSafe(peakInfo(pricingResponseData)));
            eventMap.put("coupon_info", StringUtils.nullSafe(couponInfo(pricingResponseData)));
            eventMap.put("data_available", String.valueOf(true));
            eventMap.putAll(categoryPriceMap(pricingResponseData, extraParams.get("category_suggested")));
        } else {
            eventMap.put("peak_info", "NA");
            eventMap.put("coupon_info", "NA");
            eventMap.put("data_available", String.valueOf(false));
        }
        eventMap.putAll(extraParams);
        Analytics.trackEvent("fare_loaded", eventMap);
    }

    /**
     * The first argument is sent as banner_key.
     */
    public void trackBannerInfoSheet(String get_info, String catId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("banner_key", StringUtils.nullSafe(get_info));
        eventMap.put("category_id", StringUtils.nullSafe(catId));
        Analytics.trackEvent("is_to_show_banner_info_sheet", eventMap);
    }

    /**
     * The session id is read from CustomerSession when the event is sent.
     */
    public void trackLowGpsScreen() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("show_low_gps_screen", eventMap);
    }

    /**
     * Sent under the key swipeType, without the service.
     */
    public void trackMapSwipe(String swipeType) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("swipeType", StringUtils.nullSafe(swipeType));
        Analytics.trackEvent("category_list_map_swipe", eventMap);
    }

    public void trackMapZoom(String zoomType) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("zoomType", StringUtils.nullSafe(zoomType));
        Analytics.trackEvent("map_zoom_clicked", eventMap);
    }

    /**
     * The id is sent under the key category.
     */
    public void trackMoreInfoClicked(String cId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("category", StringUtils.nullSafe(cId));
        Analytics.trackEvent("more_info_clicked", eventMap);
    }

    /**
     * Same payload shape as trackLowGpsScreen, under a different event name.
     */
    public void trackNoInstruments() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("show_no_instruments", eventMap);
    }

    public void trackRentalClick(String categoryId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        eventMap.put("category_id", StringUtils.nullSafe(categoryId));
        Analytics.trackEvent("rental_click_ts_new", eventMap);
    }

    /**
     * Goes to FireBaseAnalytics and to BranchEventLogger's filtered path only, not to
     * Analytics.trackEvent.
     */
    public void trackOutstationSubcategory(String tripType, String cId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("category", StringUtils.nullSafe(cId));
        eventMap.put("trip_type", StringUtils.nullSafe(tripType));
        FireBaseAnalytics.logEventWithParams("outstation_subcategory_selected", eventMap);
        BranchEventLogger.INSTANCE.logFilteredEvent("outstation_subcategory_selected", eventMap);
    }

    public void trackPaymentSheetClicked() {
        Analytics.trackEvent("payment_sheet_clicked");
    }

    /**
     * The first argument is sent as upsell_type and the flag as "true" or "false" under
     * upsell_bottom_sheet_data.
     */
    public void trackPricingDataAvailable(String show_at_bottomsheet, boolean b) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("upsell_type", show_at_bottomsheet);
        eventMap.put("upsell_bottom_sheet_data", String.valueOf(b));
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("pricing_data_available", eventMap);
    }

    public void trackDestinationPricingFailed() {
        Analytics.trackEvent("enter_destination_pricing_api_failed");
    }

    public void trackProfileTabClicked() {
        Analytics.trackEvent("profile_tab_clicked");
    }

    /**
     * Reads the current values of BookingRepository's two LiveData holders and casts them to
     * CustomerSession and UserProfile. current_country is set only inside the profile branch, so
     * without a profile the key is absent rather than "NA". The type is always "viewed".
     */
    public void trackPromoOfferStrip(String content, String category, String selected, String promoCode, String autoApplied) {
        CustomerSession session = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        Map<String, String> eventMap = new HashMap<>();
        UserProfile profile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (profile != null) {
            eventMap.put("user_id", profile.getUserId());
            eventMap.put("signup_city", profile.getCity());
            eventMap.put("signup_country", profile.getCountry());
            if (session != null) {
                eventMap.put("current_country", session.getCountryName());
            } else {
                eventMap.put("current_country", "NA");
            }
        } else {
            eventMap.put("user_id", "NA");
            eventMap.put("signup_city", "NA");
            eventMap.put("signup_country", "NA");
        }
        eventMap.put("type", "viewed");
        eventMap.put("os_version", DeviceInfo.getAndroidVersion());
        eventMap.put("device_id", DeviceInfo.getAndroidId());
        eventMap.put("offer_text", StringUtils.nullSafe(content));
        eventMap.put("payment_mode_selected", StringUtils.nullSafe(selected));
        eventMap.put("auto_applied_type", StringUtils.nullSafe(autoApplied));
        eventMap.put("promo_code", StringUtils.nullSafe(promoCode));
        eventMap.put("selected_category", StringUtils.nullSafe(category));
        Analytics.trackEvent("promo_offer_strip_category_page", eventMap);
    }

    /**
     * sourceScreen is sent as given; the other arguments go through StringUtils.nullSafe.
     */
    public void trackRedeemTagClicked(String bannerKey, String categoryId, String text, String sourceScreen) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("banner_key", StringUtils.nullSafe(bannerKey));
        eventMap.put("category_id", StringUtils.nullSafe(categoryId));
        eventMap.put("source_screen", sourceScreen);
        eventMap.put("text", StringUtils.nullSafe(text));
        Analytics.trackEvent("redeem_tag_clicked", eventMap);
    }

    /**
     * The category key is left out when no category data is stored; the event goes to
     * FireBaseAnalytics and BranchEventLogger only.
     */
    public void trackRentalSubCategoryClick(String rentalType) {
        Map<String, String> eventMap = new HashMap<>();
        CategoryAnalyticsData categoryAnalyticsData = getCategoryData();
        if (categoryAnalyticsData != null) {
            eventMap.put("category", categoryAnalyticsData.categoryId);
        }
        eventMap.put("package", StringUtils.nullSafe(rentalType));
        FireBaseAnalytics.logEventWithParams("rental_sub_category_click", eventMap);
        BranchEventLogger.INSTANCE.logFilteredEvent("rental_sub_category_click", eventMap);
    }

    public void trackSchedulerClicked() {
        Analytics.trackEvent("scheduler_clicked");
    }

    /**
     * Returns the stored object itself, so changes the caller makes to it, such as setting
     * position, are seen by later events.
     */
    public CategoryAnalyticsData getCategoryData() {
        return cData;
    }

    public void trackSchedulerConfirmClicked() {
        Analytics.trackEvent("scheduler_confirm_clicked");
    }

    /**
     * The event name comes from the caller. Each missing endpoint has all three of its keys set to
     * "NA".
     */
    public void trackPickupDrop(String event, LocationData pickup, LocationData drop) {
        Map<String, String> eventMap = new HashMap<>();
        if (pickup != null) {
            eventMap.put("pickup_lat", String.valueOf(pickup.getLatLng().latitude));
            eventMap.put("pickup_lng", String.valueOf(pickup.getLatLng().longitude));
            eventMap.put("pickup_address", pickup.getDisplayAddress());
        } else {
            eventMap.put("pickup_lat", "NA");
            eventMap.put("pickup_lng", "NA");
            eventMap.put("pickup_address", "NA");
        }
        if (drop != null) {
            eventMap.put("drop_lat", String.valueOf(drop.getLatLng().latitude));
            eventMap.put("drop_lng", String.valueOf(drop.getLatLng().longitude));
            eventMap.put("drop_address", drop.getDisplayAddress());
        } else {
            eventMap.put("drop_lat", "NA");
            eventMap.put("drop_lng", "NA");
            eventMap.put("drop_address", "NA");
        }
        Analytics.trackEvent(event, eventMap);
    }

    /**
     * Adds the current session id and the service to the upsell type and category.
     */
    public void trackInsuranceBlocker(String upsellType, String categoryId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("upsell_type", StringUtils.nullSafe(upsellType));
        eventMap.put("category_id", StringUtils.nullSafe(categoryId));
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("should_show_new_insurance_blocker", eventMap);
    }

    public void trackInsuranceBlockerSheet() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("show_new_insurance_blocker_sheet", eventMap);
    }

    /**
     * strikethrough_shown is "yes" when at least one category has strike or formatted text. The
     * ids are joined with "," and no space, for example "mini,prime", unlike the ", " used by the
     * other helpers. Coupon fields come from the selected category only.
     */
    public void trackStrikethrough(@NonNull List<CategoryInfo> categoryInfos, @NonNull CategoryInfo selectedCat) {
        Map<String, String> eventMap = new HashMap<>();

        List<String> strikethroughCatIds = strikethroughCategoryIds(categoryInfos);
        if (strikethroughCatIds.size() > 0) {
            eventMap.put("strikethrough_shown", "yes");
        } else {
            eventMap.put("strikethrough_shown", "no");
        }
        eventMap.put("strikethrough_categories", StringUtils.nullSafe(TextUtils.join(",", strikethroughCatIds)));
        eventMap.put("coupon_code", StringUtils.nullSafe(selectedCat.couponCode));
        eventMap.put("coupon_type", StringUtils.nullSafe(selectedCat.couponType));
        Analytics.trackEvent("strikethrough", eventMap);
    }

    public void trackUpsellClicked(String upsellType) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("upsell_type", StringUtils.nullSafe(upsellType));
        Analytics.trackEvent("upsell_clicked", eventMap);
    }

    public void trackUpsellSubscription(String status) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("upsell_status", StringUtils.nullSafe(status));
        Analytics.trackEvent("upsell_subscription", eventMap);
    }

    public void trackUpsellRemoved(String type) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("upsell_type", StringUtils.nullSafe(type));
        Analytics.trackEvent("upsell_removed", eventMap);
    }

    /**
     * Replaces the stored data; passing null gives category events the same fallbacks as after
     * reset.
     */
    public void setCategoryData(CategoryAnalyticsData categoryData) {
        this.cData = categoryData;
    }

    /**
     * Read by every event that sends package_id, until it is replaced or reset clears it.
     */
    public void setPackageId(String packageId){
        this.packageId = packageId;
    }

    /**
     * pickup_location comes from the stored data and is left out when none is stored.
     */
    public void trackAssuredOutstationSelected(String destinationName, String categoryId) {
        Map<String, String> eventMap = new HashMap<>();
        CategoryAnalyticsData categoryAnalyticsData = getCategoryData();
        if (categoryAnalyticsData != null) {
            eventMap.put("pickup_location", StringUtils.nullSafe(categoryAnalyticsData.pickupCity));
        }
        eventMap.put("category", StringUtils.nullSafe(categoryId));
        eventMap.put("destination", StringUtils.nullSafe(destinationName));
        Analytics.trackEvent("assured_outstation_category_selected", eventMap);
    }

    /**
     * Handles a new availability response. It first replaces the stored category data so that
     * later events see the response's default category, then builds the UI-loaded event; that
     * order matters because trackCategoryUiLoaded reads pickup city and default category from the
     * stored data. Any earlier position is lost, and config1 is passed on as
     * trackCategoryUiLoaded's peakInfo argument.
     */
    public void trackCategoryLoad(CabAvailabilityResponse availabilityResp, boolean isNow, LocationData pickup, LocationData drop, String config1, boolean submitPreference,
                                  boolean optInMode, String preSelectedCategoryId) {
        // This local shadows the field; setCategoryData below stores it.
        CategoryAnalyticsData cData = new CategoryAnalyticsData();
        PickupCity pickupCity = availabilityResp.getPickupCity();
        if (ObjectsUtils.isNotNull(pickupCity)) {
            // pickupCity stays null when the response has no pickup city.
            cData.pickupCity = pickupCity.getName();
        }
        cData.defaultCategoryId = availabilityResp.getDefaultCategory();
        cData.categoryId = availabilityResp.getDefaultCategory();
        setCategoryData(cData);

        // Computed before the call only for readability; every helper reads the same response.
        String categoryIdsWithPosition = categoryIdsWithPosition(availabilityResp);
        trackCategoryUiLoaded(categoryGroupIds(availabilityResp), discoveryEtaText(availabilityResp), isNow,
                categoryIdsWithPosition, pickup, drop, availabilityResp.isShowPickupReviewScreen(),
                featureTemplateText(availabilityResp), config1, submitPreference, optInMode, availabilityResp.getEnablePricingOnPaymentChange(),
                preSelectedCategoryId);
    }

    /**
     * The numeric status code is sent as its decimal text.
     */
    public void trackAvailabilityFailed(int statusCode) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("status_code", String.valueOf(statusCode));
        Analytics.trackEvent("enter_destination_availability_api_failed", eventMap);
    }

    /**
     * The retry count is converted with StringUtils.fromInt.
     */
    public void trackAvailabilityRetryExpired(int retryAttempts) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("availability_retry_count", StringUtils.fromInt(retryAttempts));
        Analytics.trackEvent("availability_retry_expired", eventMap);
    }

    /**
     * The amount is sent under the key fare.
     */
    public void trackCoinBannerViewed(String text, String amount, String catId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("text", StringUtils.nullSafe(text));
        eventMap.put("fare", StringUtils.nullSafe(amount));
        eventMap.put("category_id", StringUtils.nullSafe(catId));
        Analytics.trackEvent("category_coin_banner_viewed", eventMap);
    }

    /**
     * Builds one base map that is sent to FireBaseAnalytics, and an enlarged copy with the review
     * flags, package id, session id, addresses and user id that is sent to Analytics.trackEvent.
     * It then fires the confirm events through trackConfirmClick. With no stored category data,
     * category_id and position are "NA".
     */
    public void trackBookClick(LocationData pickup,
                                ArrayList<LocationData> dropLocations,
                                LocationData drop,
                                boolean isNow,
                                boolean showPickupReviewScreen,
                                boolean reviewIntentChanged) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", service);
        if (cData != null) {
            eventMap.put("category_id", cData.categoryId);
            eventMap.put("position", String.valueOf(cData.position));
        } else {
            eventMap.put("category_id", "NA");
            eventMap.put("position", "NA");
        }

        eventMap.put("type", isNow ? "now" : "later");
        if (pickup != null) {
            eventMap.put("pickup_lat", String.valueOf(pickup.getLatLng().latitude));
            eventMap.put("pickup_lng", String.valueOf(pickup.getLatLng().longitude));
            eventMap.put("pickup_loc_type", pickup.getLocationType());
        } else {
            eventMap.put("pickup_lat", "NA");
            eventMap.put("pickup_lng", "NA");
            eventMap.put("pickup_loc_type", "NA");
        }
        if (drop != null) {
            eventMap.put("drop_lat", String.valueOf(drop.getLatLng().latitude));
            eventMap.put("drop_lng", String.valueOf(drop.getLatLng().longitude));
            eventMap.put("drop_loc_type", drop.getLocationType());
        } else {
            eventMap.put("drop_lat", "NA");
            eventMap.put("drop_lng", "NA");
            eventMap.put("drop_loc_type", "NA");
        }
        BaseAnalyticsParams.addCommonParams(eventMap);
        // Copied after addCommonParams, so both maps share the common parameters but the keys
        // added below reach only the Analytics event.
        Map<String, String> analyticsMap = new HashMap<>(eventMap);
        analyticsMap.put("show_review_screen", String.valueOf(showPickupReviewScreen));
        analyticsMap.put("review_intent_changed", String.valueOf(reviewIntentChanged));
        analyticsMap.put("package_id", StringUtils.nullSafe(packageId));
        analyticsMap.put("session_id", CustomerSession.getSessionId());
        analyticsMap.put("pickup_address", StringUtils.nullSafe(pickup != null ? pickup.getDisplayAddress() : null));
        // Unlike trackCategoryShown, an empty list adds nothing here, because the loop simply does
        // not run.
        if (dropLocations != null) {
            for (int i = 0; i < dropLocations.size(); i++) {
                analyticsMap.put("destination_address_" + (i + 1), StringUtils.nullSafe(addressOf(dropLocations.get(i))));
            }
        }
        UserProfile profile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (profile != null) {
            analyticsMap.put("user_id", StringUtils.nullSafe(profile.getUserId()));
        }
        Analytics.trackEvent("book_click", analyticsMap);
        FireBaseAnalytics.logEventWithParams("book_click", eventMap);
        // Every book click also sends the confirm-click events.
        trackConfirmClick();
    }

    public void trackBookCardSetup() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("book_click_card_setup", eventMap);
    }

    public void trackCityRidesCreate() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("session_id", CustomerSession.getSessionId());
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("call_booking_create_city_rides", eventMap);
    }

    /**
     * Does nothing without a service. For services other than "rental" and "local" (exact,
     * case-sensitive match) it sends the daily confirm events; otherwise it sends
     * rental_confirm_clicked to both FireBaseAnalytics and Analytics. The category key is added
     * only when category data is stored.
     */
    public void trackConfirmClick() {
        if (ObjectsUtils.isNotEmptyString(service)) {
            HashMap<String, String> eventMap = new HashMap<>();
            String categoryId = null;
            if (null != cData) {
                categoryId = cData.categoryId;
                eventMap.put("category", categoryId);
            }
            String str = service;
            if (!str.equals("rental") && !str.equals("local")) {
                trackDailyConfirm(categoryId, eventMap);
            } else {
                FireBaseAnalytics.logEventWithParams("rental_confirm_clicked", eventMap);
                Analytics.trackEvent("rental_confirm_clicked", eventMap);
            }
        }
    }

    /**
     * Always sends confirm_booking_click with the given map; the per-category events follow only
     * for a non-empty category id. A listed id such as "micro" also sends
     * daily_confirm_clicked_mmpp, and then every non-empty id sends daily_confirm_clicked_<id>,
     * for example daily_confirm_clicked_micro.
     */
    public void trackDailyConfirm(String categoryId, HashMap<String, String> hashMap) {
        FireBaseAnalytics.logEventWithParams("confirm_booking_click", hashMap);
        Analytics.trackEvent("confirm_booking_click", hashMap);
        if (ObjectsUtils.isNotEmptyString(categoryId)) {
            // A switch on a String compares with equals, so an id in different case matches no
            // case and skips only the mmpp events.
            switch (categoryId) {
                case "prime_play":
                case "prime_plus":
                case "economy_suv":
                case "micro":
                case "compact":
                case "book_any":
                case "luxury_sedan":
                    FireBaseAnalytics.logEventWithParams("daily_confirm_clicked_mmpp", null);
                    Analytics.trackEvent("daily_confirm_clicked_mmpp");
                    break;
                default:
                    break;
            }
            Analytics.trackEvent("daily_confirm_clicked_" + categoryId);
            FireBaseAnalytics.logEventWithParams("daily_confirm_clicked_" + categoryId, null);
            // The filter is asked about the shared prefix, so one rule covers every category;
            // logEventUnconditional then sends the full name.
            if (BranchEventFilter.INSTANCE.isAllowed("daily_confirm_clicked_")) {
                BranchEventLogger.INSTANCE.logEventUnconditional("daily_confirm_clicked_" + categoryId, null);
            }
            // Passes the shared prefix, the full event name and a device fingerprint built from
            // the application context.
            AppsFlyerManager.Companion.trackAliasEvent("daily_confirm_clicked_", "daily_confirm_clicked_" + categoryId,
                    FingerprintUtil.buildFingerprint(OlaApp.appContext));
        }
    }

    public void trackFareDisclaimerHide() {
        Analytics.trackEvent("fare_discliamer_popup_hide");
    }

    /**
     * Sends an empty map, whereas trackFareDisclaimerHide sends no map at all.
     */
    public void trackFareDisclaimerShown() {
        Analytics.trackEvent("fare_discliamer_popup_shown", new HashMap<>());
    }

    /**
     * The chosen fare key is sent as fare_option with the service.
     */
    public void trackFareOptionSelected(String fareKey) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("fare_option", StringUtils.nullSafe(fareKey));
        Analytics.trackEvent("category_fare_option_selected", eventMap);
    }

    /**
     * Reports a category that was tapped but not selected, with the service.
     */
    public void trackNonSelection(String categoryId) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("category_id", StringUtils.nullSafe(categoryId));
        Analytics.trackEvent("category_non_selection_clicked", eventMap);
    }

    public void trackRideModeClicked() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("category_ride_mode_clicked", eventMap);
    }

    /**
     * Every argument goes through StringUtils.nullSafe, so nulls do not stop the event.
     */
    public void trackCouponDetails(String offerText, String couponName, String paymentMode, String couponCode, String couponType) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("offer_text", StringUtils.nullSafe(offerText));
        eventMap.put("coupon_name", StringUtils.nullSafe(couponName));
        eventMap.put("payment_mode", StringUtils.nullSafe(paymentMode));
        eventMap.put("coupon_code", StringUtils.nullSafe(couponCode));
        eventMap.put("coupon_type", StringUtils.nullSafe(couponType));
        Analytics.trackEvent("category_coupon_details", eventMap);
    }

    public void trackDialogDismissed() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_fare_dialog_dismissed", eventMap);
    }

    /**
     * The package name is sent as given here, separate from the stored package id.
     */
    public void trackPackageSelected(String selectedPackage) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package", StringUtils.nullSafe(selectedPackage));
        Analytics.trackEvent("category_package_selected", eventMap);
    }

    // Forgets the category data and package id of the screen that is going away.
    public void reset() {
        this.cData = null;
        // Also cleared so events after reset do not carry the old screen's package.
        this.packageId = null;
    }

    public void trackPricingComplete() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("category_pricing_complete", eventMap);
    }

    /**
     * The count is sent as its decimal text, for example 3 becomes "3".
     */
    public void trackRetryLimitReached(int retryCount) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("retry_count", String.valueOf(retryCount));
        Analytics.trackEvent("category_retry_limit_reached", eventMap);
    }

    public void trackLowGpsAccuracy() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("category_low_gps_accuracy", eventMap);
    }

    /**
     * Carries the stored package id, as the other blocker and upsell events below do.
     */
    public void trackPaymentRequired() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_payment_required", eventMap);
    }

    public void trackNoPaymentOption() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        Analytics.trackEvent("category_no_payment_option", eventMap);
    }

    /**
     * Same payload as trackPaymentRequired, under its own event name.
     */
    public void trackNewUserBlocker() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_new_user_blocker", eventMap);
    }

    public void trackCategoryProceed() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_proceed", eventMap);
    }

    public void trackUpsellShown() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_upsell_shown", eventMap);
    }

    /**
     * Like the events above, it reads only the service and the stored package id.
     */
    public void trackPricingNudgeShown() {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("service", StringUtils.nullSafe(service));
        eventMap.put("package_id", StringUtils.nullSafe(packageId));
        Analytics.trackEvent("category_pricing_nudge_shown", eventMap);
    }
}
