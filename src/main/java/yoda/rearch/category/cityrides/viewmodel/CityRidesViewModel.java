/*
 * Backs the city-rides category screen: it watches four repository streams (categories,
 * availability, pricing and consent) and turns each Resource state into LiveData updates for the
 * view. setLoading builds the list of category cards from the latest discovery response and
 * pricing data. Later calls update those cards in place. When the user proceeds, buildBookingData
 * and buildPricingRequest put the booking data and the extra pricing parameters into the
 * allocation repository. The constructor reads an optional category id from its bundle and then
 * registers the observers. clearData removes the observers and sets isCleared, after which
 * setLoading does nothing until observeViewModel runs again.
 */
package yoda.rearch.category.cityrides.viewmodel;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ContactsDetails;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.ColorTheme;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.ui.search.SearchSource;

import daltetia.cabcategory.CategoryType;
import daltetia.cabcategory.TemplateData;
import daltetia.model.CategoryInfo;
import daltetia.model.OptionModel;
import daltetia.model.SeatSelectionModel;
import daltetia.search.booking.BookingSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.rearch.CategoryListSize;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.CategoryFareExpiryAnalytics;
import yoda.rearch.category.cityrides.CityRidesRepository;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.CategoryInfoUtils;
import yoda.rearch.core.BookingRepository;
import androidx.lifecycle.MutableLiveData;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.ZoneAnalytics;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.DiscoveryCategoryCta;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.rearch.models.pricing.AddOnData;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.rearch.models.pricing.Coupon2;
import yoda.rearch.models.pricing.DisclaimerInfoSection;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.FooterData;
import yoda.rearch.models.pricing.FooterDataKt;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingMerchandisingData;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.Tags;
import yoda.rearch.models.pricing.UpSellMetadata;
import yoda.rearch.models.track.PickupDirectionLocation;
import yoda.rearch.models.track.PickupNotesResult;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.pickupdirectionnotes.PickupDirectionLocationKt;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;
import yoda.utils.ObjectsUtils;

/**
 * View model for the city-rides category list. It uses rideState, customerSession, analytics and
 * allocationRepository from its base class, and shares seatCount, requestParams and the applied
 * coupon with the CityRidesRepository it wraps.
 */
public class CityRidesViewModel extends CategoryBaseViewModel {

    private final CityRidesRepository cityRides;
    private PaymentManager paymentManager;
    private PickupDirectionNoteManager pickupNotesRepo;
    /**
     * Category id taken from the bundle. buildPricingParams sends it as user_selected_category.
     * clearStaleCategory drops it once the live selection moves to another category, and
     * clearState clears it too.
     */
    private String selectedCategoryId;
    /**
     * Counts failed category requests in sync mode. Any SUCCESS resets it to 0, as do clearData
     * and clearState.
     */
    private int retryCount;
    /**
     * Sent as selected_package_type in the pricing request and as packageType in the booking data.
     * clearState clears it.
     */
    private String packageType;
    /**
     * updateFare sets these three tip fields, and buildPricingRequest and buildBookingData read
     * them. Storing them fires no request.
     */
    private String tipPackageId;
    private String tipPackageType;
    private double tipAmount;
    /**
     * Sent as disable_update_consent in the pricing request and passed to the booking data
     * builder.
     */
    private boolean updateConsentDisabled;
    /**
     * Set by clearData and reset by observeViewModel. While it is true, setLoading returns at
     * once, so no card list is published after clearing.
     */
    private boolean isCleared;
    /**
     * Reset to false by setLoading and clearState.
     */
    private boolean isRefreshPending;

    /**
     * The repository arrives under the parameter name viewModel. It is handed to the base class
     * and also kept as cityRides.
     */
    public CityRidesViewModel(final RideServiceViewModel rideServiceViewModel, CityRidesRepository viewModel,
                              PaymentManager paymentManager, NavigationController navigationController,
                              PickupDirectionNoteManager pickupDirectionNoteManager, Bundle bundle) {
        super(viewModel, rideServiceViewModel, navigationController);
        this.cityRides = viewModel;
        this.paymentManager = paymentManager;
        this.pickupNotesRepo = pickupDirectionNoteManager;
        // The category_id entry is removed from the bundle after it is read, so a later read of
        // the same bundle will not apply the requested category again.
        if (bundle != null && bundle.containsKey("category_id")) {
            selectedCategoryId = bundle.getString("category_id");
            bundle.remove("category_id");
        }
        // Observers are registered last, after every field they use has been assigned.
        observeViewModel();
    }

    /**
     * Handles the categories stream by state. SUCCESS publishes the discovery data and, unless the
     * server sent error cards, fills the metadata LiveData once per loading cycle and builds the
     * cards. FAILURE clears pricing and request params and may flag another attempt. LOADING
     * resets everything tied to the previous result. Null resources and unknown states are
     * ignored.
     */
    private void handleCategoriesResult(Resource<CabAvailabilityResponse, HttpsErrorCodes> resource) {
        if (resource == null) return;
        switch (resource.state) {
            case "SUCCESS":
                CabAvailabilityResponse discoveryData = resource.getData();
                getDiscoveryLive().setValue(resource.getData());
                getTripState().setValue(ObjectsUtils.b(resource.getData()) ? resource.getData().getPickupCity() : null);
                // The ride type is RideNow when not in sync mode, or when the response enables
                // ride-later. Otherwise it is NA. Example: sync mode with isRideLaterEnabled false
                // or null gives NA.
                if (!isSyncEnabled()
                        || (discoveryData != null && Boolean.TRUE.equals(discoveryData.isRideLaterEnabled()))) {
                    getSearchBarLive().setValue(BookingSearchBar.RideType.RideNow);
                } else {
                    getSearchBarLive().setValue(BookingSearchBar.RideType.NA);
                }
                CabAvailabilityResponse response = getDiscoveryLive().getValue();
                if (response != null) {
                    // Both zone flags are tracked as the strings "true" or "false" under two
                    // separate event names.
                    ZoneAnalytics.trackZoneFromApi("destination_click",
                            String.valueOf(response.isShowZone()));
                    ZoneAnalytics.trackZoneFromApi("booking_create_click",
                            String.valueOf(response.isShowZoneAfterBookingConfirm()));
                    getAlertLive().setValue(response.getZone());
                    // The consent flag is wrapped in an Event so that an observer consumes it only
                    // once.
                    getConsentLive().setValue(new Event<>(response.isShowZone()));
                    getBookingReadyLive().setValue(response.isShowZoneAfterBookingConfirm());
                    Boolean enableReviewPage = response.isShowPickupReviewScreen();
                    // The pre-booking review mode changes only when the server sends the flag. A
                    // null flag leaves the previous mode in place.
                    if (enableReviewPage != null) {
                        rideState.setPreBookingMode(enableReviewPage);
                    }
                    if (customerSession != null && response.isPipEnabledFromRideStart() != null) {
                        customerSession.pipEnabledFromRideStart(response.isPipEnabledFromRideStart());
                    }
                    if (customerSession != null && response.isPipTillRideEndEnabled() != null) {
                        customerSession.pipTillRideEndEnabled(response.isPipTillRideEndEnabled());
                    }
                    // When error cards are present, only the first one is shown as the allocation
                    // config. Progress is hidden and requestParams is dropped, and the card list
                    // is not rebuilt in this path.
                    if (ObjectsUtils.d(response.getErrorCards())) {

                        setProgressVisible(false);
                        rideState.getAllocationConfigLive()
                                .setValue(response.getErrorCards().get(0));
                        cityRides.requestParams = null;
                    } else {
                        // The metadata block runs only while the repository's loading flag is null
                        // or false, and it sets the flag to true at once. Later successes
                        // therefore skip it until something such as setPricingLoading(false)
                        // resets the flag.
                        if (cityRides.getLoadingLiveData().getValue() == null
                                || !cityRides.getLoadingLiveData().getValue()) {
                            cityRides.getLoadingLiveData().setValue(true);
                            // category_metadata is added only when absent, so the first response's
                            // metadata stays in the request parameters. When requestParams is
                            // null, it is skipped.
                            if (cityRides.requestParams != null
                                    && !cityRides.requestParams.containsKey("category_metadata")) {
                                cityRides.requestParams.put("category_metadata", response.getCategoryMetadata());
                            }
                            getAllocationTitleLive().setValue(response.getAllocationTitleText());
                            getAssetMapKeyLive().setValue(response.getCategoryAssetMapKey());
                            getCategoryMetadataLive().setValue(response.getCategoryMetadata());
                            getCountLive().setValue(response.getEtaChallengeTime());
                            getCategoryConfig().setValue(response.getMerchandisingCategoryData());
                            ArrayList<HashMap<String, BookingBlockerSheetData>> blockerData = response.getBlockerSheet();
                            if (blockerData != null) {
                                // A null blocker sheet list leaves the previous list in place
                                // rather than clearing it.
                                getBlockerSheetList().setValue(blockerData);
                            }
                            getCityParamsLive().setValue(response.getFeatureTemplate());
                            PickupCity pickupCity = response.getPickupCity();
                            if (customerSession != null && pickupCity != null &&
                                    pickupCity.getCountry() != null) {
                                // Country details come from the pickup city, and only when a
                                // session, a city and a country are all present.
                                customerSession.setCountryDetails(pickupCity.getCountry());
                            }
                        }
                        // The waypoint state is refreshed and the cards are rebuilt on every
                        // success without error cards, even when the loading guard above skipped
                        // the metadata.
                        updateWayPointsState();
                        setProgressVisible(isSyncEnabled());
                        // setLoading(true) builds the cards and marks the model so that the view
                        // may start a pricing call.
                        setLoading(true);
                    }
                }
                // This reset also happens for error-card responses, so the retry budget starts
                // again after any SUCCESS.
                retryCount = 0;
                break;
            case "FAILURE":
                getPricingDataLive().setValue(null);
                cityRides.requestParams = null;
                if (isSyncEnabled()) {
                    // Example with a maximum of 2: the first two failures set auto-booking, show
                    // progress and raise retryCount to 1 and then 2. The third failure tracks the
                    // limit, hides progress and shows the empty-category state.
                    if (retryCount < getMaxRetryCount()) {
                        rideState.setAutoBooking(true);
                        setProgressVisible(true);
                        retryCount++;
                    } else {
                        analytics.trackRetryLimitReached(getMaxRetryCount());
                        setProgressVisible(false);
                        showNoCategories();
                    }
                } else {
                    setProgressVisible(false);
                }
                break;
            // clearStaleCategory must run before updateCategorySelection(null). It compares the
            // requested id with the live selection, and once the live selection is null it never
            // clears anything.
            case "LOADING":
                getCabCategoryLive().setValue(null);
                getBlockerSheetMap().setValue(null);
                getBlockerSheetList().setValue(null);
                getPricingDataLive().setValue(null);
                clearStaleCategory();
                updateCategorySelection(null);
                // The applied coupon is dropped along with the old cards and pricing.
                paymentManager.clearCoupon();
                getLoadingLiveData().setValue(new Event<>(true));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the analytics map sent with a pricing fetch. Waypoint keys are numbered by list index
     * plus one, so a null entry leaves a gap. Example: [A, null, C] gives destination_address_1
     * and destination_address_3.
     */
    private HashMap<String, String> buildAnalyticsParams() {
        HashMap<String, String> map = new HashMap<>();
        if (getPickupLocationLive().getValue() != null) {
            map.put("pickup_address", getPickupLocationLive().getValue().getAddress());
        }
        if (rideState.getWaypoints().getValue() != null) {
            ArrayList<LocationData> locationDataArrayList = rideState.getWaypoints().getValue();
            if (ObjectsUtils.d(locationDataArrayList)) {
                for (int i = 0; i < locationDataArrayList.size(); i++) {
                    if (locationDataArrayList.get(i) != null) {
                        map.put("destination_address_" + (i + 1),
                                locationDataArrayList.get(i).getDisplayAddress());
                    }
                }
            }
        }
        if (ObjectsUtils.b(getDiscoveryLive().getValue())) {
            map.put("category_suggested", getDiscoveryLive().getValue().getDefaultCategory());
        }
        return map;
    }

    /**
     * Builds the parameters for the categories request made by setCategoryConsent. Coordinates go
     * in as raw numbers, while buildPricingRequest turns them into strings. The fixed flags are
     * always sent, and zone_shown follows rideState.isScheduled().
     */
    private Map<String, Object> buildPricingParams() {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> pickupHashMap = new HashMap<>();
        LocationData pickupLocationData = getPickupLocationLive().getValue();
        if (pickupLocationData != null && pickupLocationData.getLatLng() != null) {
            pickupHashMap.put("lat", pickupLocationData.getLatLng().a);
            pickupHashMap.put("lng", pickupLocationData.getLatLng().b);
            map.put("pickup", pickupHashMap);
        }
        // A non-null waypoint list always adds the key, even if buildWaypoints filters every entry
        // out and returns an empty list.
        if (rideState.getWaypoints().getValue() != null) {
            ArrayList<LocationData> locationDataArrayList = rideState.getWaypoints().getValue();
            List<HashMap<String, Object>> pickupLatLngCollection = buildWaypoints(locationDataArrayList);
            map.put("waypoints", pickupLatLngCollection);
        }
        map.put("discovery_tab", "daily");
        Map<String, CategoryMetadata> categoryMetadata = getCategoryMetadataLive().getValue();
        // Category metadata is sent only when the map has at least one entry.
        if (categoryMetadata != null && categoryMetadata.size() > 0) {
            map.put("category_metadata", categoryMetadata);
        }
        map.put("show_book_any", true);
        map.put("show_new_panel_design", true);
        map.put("show_os_upsell", true);
        map.put("zone_shown", rideState.isScheduled());
        if (ObjectsUtils.c(selectedCategoryId)) {
            map.put("user_selected_category", selectedCategoryId);
        }
        return map;
    }

    /**
     * The configured retry count is used only when it is positive. Example: no config or 0 gives
     * 2, and a config of 5 gives 5.
     */
    private int getMaxRetryCount() {
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        return configurationResponse != null && configurationResponse.availabilityMaxRetryCount > 0 ? configurationResponse.availabilityMaxRetryCount : 2;
    }

    /**
     * The timeout is kept only when it lies between 10000 and 30000 inclusive. Example: 5000 or
     * 45000 gives 30000, and 15000 stays 15000.
     */
    private long getRequestTimeout() {
        long timeout = getConfiguredTimeout();
        return timeout >= 10000 && timeout <= 30000 ? timeout : 30000;
    }

    /**
     * Sets the profile's waypoint flag to true when any category listed in any group has waypoints
     * enabled. The break ends only the innermost loop, and the flag can never go back to false.
     * With no discovery data the flag is written as false.
     */
    private void updateWayPointsState() {
        boolean isEnabled = false;
        CabAvailabilityResponse availabilityResponse = getDiscoveryLive().getValue();
        if (availabilityResponse != null) {
            List<CategoryGroup> groups = availabilityResponse.getCategoryGroup();
            if (ObjectsUtils.d(groups)) {
                for (CategoryGroup group : groups) {
                    if (ObjectsUtils.d(group.getCategoryIds())) {
                        for (String id : group.getCategoryIds()) {
                            List<CategoriesData> searchedCategories = filterCategories(id, availabilityResponse.getCategoriesData());
                            for (CategoriesData cat : searchedCategories) {
                                if (cat.isWayPointsEnabled()) {
                                    isEnabled = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The state value is cast to UserProfile, and nothing is written when it is null.
        UserProfile profile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (profile != null) {
            profile.setWayPointsEnabledState(isEnabled);
        }
    }

    /**
     * Returns the raw configured value, which can be 0 or negative. getRequestTimeout applies the
     * range check.
     */
    private long getConfiguredTimeout() {
        ConfigurationResponse configurationResponse =
                BookingRepository.getInstance().getConfigurationLive().getValue();
        return configurationResponse != null ?
                configurationResponse.availabilityRequestTimeout : 30000;
    }

    /**
     * Returns the color mapped to the category id, or null when the map, the id or the entry is
     * missing.
     */
    private String getNewBannerColor(String id, Map<String, String> newBannerColorCodes) {
        if (ObjectsUtils.e(newBannerColorCodes) && ObjectsUtils.c(id) && newBannerColorCodes.containsKey(id)) {
            return newBannerColorCodes.get(id);
        }
        return null;
    }

    /**
     * Handles the availability stream, which is observed directly rather than through
     * EventObserver. SUCCESS replaces the discovery data and updates the existing cards with
     * setLoading(false), so the rebuilt model does not ask for a pricing call. FAILURE only
     * updates progress.
     */
    private void handlePricingResult(Resource<CabAvailabilityResponse, HttpsErrorCodes> resource) {
        if (resource == null) return;
        switch (resource.state) {
            case "LOADING":
                break;
            case "SUCCESS":
                getDiscoveryLive().setValue(resource.getData());
                // Unlike the categories path, this sets the loading flag but does not touch
                // metadata, titles or blocker sheets.
                if (cityRides.getLoadingLiveData().getValue() == null
                        || !cityRides.getLoadingLiveData().getValue()) {
                    cityRides.getLoadingLiveData().setValue(true);
                }
                setProgressVisible(isSyncEnabled());
                setLoading(false);
                break;
            case "FAILURE":
                setProgressVisible(isSyncEnabled());
                break;
        }
    }

    /**
     * Builds the state bundle saved before allocation. category_url is added only when both the
     * base URL and the merchandising image URL pass the check. category_fare is the selected
     * category's upfrontFare.
     */
    private Bundle buildCategoryBundle(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        String baseUrl = getIconBaseUrl();
        String imageUrl = null;
        MerchandisingData merchandising = getMerchandisingItem(getCategoryIdLive().getValue());
        if (ObjectsUtils.b(merchandising)) {
            imageUrl = merchandising.getImageUrl();
        }
        if (ObjectsUtils.c(baseUrl) && ObjectsUtils.c(imageUrl)) {
            // The URL is the base, then the device density, a slash and the image path. For
            // example, the base "B/" with density "D" and image "x.png" gives "B/D/x.png".
            bundle.putString("category_url", buildCategoryUrl(baseUrl, imageUrl));
        }
        bundle.putString("category_type", getCategoryIdLive().getValue());
        bundle.putInt("category_fare", rideState.getSelectedCategoryLive().getValue().upfrontFare);
        return bundle;
    }

    /**
     * Chooses the card layout. A "merchandise" entry in the city params wins over everything else.
     * Otherwise "local" maps to NON_SELECTION_ITEM and any other id maps to DEFAULT.
     */
    private CategoryType getCardType(String catId) {
        HashMap<String, String> cityParamMap = getCityParamsLive().getValue();
        if (cityParamMap != null) {
            if ("merchandise".equalsIgnoreCase(cityParamMap.get(catId))) {
                return CategoryType.PRO_CATEGORY_TEMPLATE;
            }
        }
        switch (catId) {
            case "local":
                return CategoryType.NON_SELECTION_ITEM;

            default:
                return CategoryType.DEFAULT;
        }
    }

    /**
     * Follows pricing data, then the category map, then the add-on data, to reach the cart id. It
     * returns null as soon as any step is missing.
     */
    private String getAddOnCartId(String categoryId) {
        PricingResponseData pricingData = getPricingDataLive().getValue();
        if (ObjectsUtils.b(pricingData)) {
            HashMap<String, CategoryMap> categoryMap = pricingData.getCategoryMap();
            if (ObjectsUtils.e(categoryMap)) {
                CategoryMap map = categoryMap.get(categoryId);
                if (ObjectsUtils.b(map)) {
                    AddOnData data = map.getAddOnData();
                    if (ObjectsUtils.b(data)) {
                        return data.getCartId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns the upsell metadata for one category into template data with text, color and image. It
     * returns null when the map is empty or has no entry for the id.
     */
    private TemplateData buildTraitsData(Map<String, UpSellMetadata> metadataMap, String categoryId) {
        TemplateData traitsData = null;
        if (ObjectsUtils.e(metadataMap)) {
            UpSellMetadata traitsMetaData = metadataMap.get(categoryId);
            if (traitsMetaData != null) {
                traitsData = new TemplateData();
                traitsData.setText(traitsMetaData.getText());
                traitsData.setTextColor(traitsMetaData.getTextColor());
                traitsData.setImageUrl(traitsMetaData.getImageUrl());
            }
        }
        return traitsData;
    }

    /**
     * Compares ids case-insensitively and skips entries whose id fails the check.
     */
    private boolean containsCategory(String catId, List<CategoriesData> categories) {
        for (CategoriesData data : categories) {
            if (ObjectsUtils.c(data.getId()) && data.getId().equalsIgnoreCase(catId)) {
                return true;
            }
        }
        return false;
    }

    private void showNoCategories() {
        getNoCategoryLive().setValue(true);
    }

    private void setProgressVisible(boolean b) {
        getProgressLive().setValue(b);
    }

    /**
     * Entry point for continuing from the category screen. A pickup from the current location with
     * a weak GPS fix skips the payment checks and goes straight to booking on the low-GPS screen.
     * Otherwise it starts payment setup when required, shows the no-instrument dialog when no
     * option exists, launches the upsell sheet when one is pending, and else proceeds with the
     * category.
     */
    @Override
    public void refreshCategory() {
        LocationData locationData = getPickupLocationLive().getValue();
        Location currentLocation = getCurrentLocation();
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        if ((locationData != null && currentLocation != null) &&
                SearchSource.CURRENT.equals(locationData.type)) {
            // The accuracy threshold comes from config when positive and is 1000 otherwise.
            // Location accuracy is in meters, so a reading of 1500 with no config takes the
            // low-GPS path.
            long accuracyLevel = configurationResponse != null
                    && configurationResponse.mGpsAccuracyLevel > 0 ?
                    configurationResponse.mGpsAccuracyLevel :
                    1000L;
            if (currentLocation.getAccuracy() > accuracyLevel) {
                // weak GPS fix: keep the raw location details for the booking
                categoryIds.clear();
                // After the clear, the inherited list holds exactly latitude, longitude and
                // accuracy as strings. buildBookingData sends it as poorGpsLocationNew.
                categoryIds.add(String.valueOf(currentLocation.getLatitude()));
                categoryIds.add(String.valueOf(currentLocation.getLongitude()));
                categoryIds.add(String.valueOf(currentLocation.getAccuracy()));
                // isReady must be set before buildBookingData, which reads it as isProceedBooking.
                isReady = true;
                selectRideCategory(getSelectedCategory());
                buildBookingData();
                saveState(buildCategoryBundle(BookingAllocationFragment.ScreenType.CATEGORY_SCREEN_LOW_GPS.name()));
                getPickupReady().setValue(true);
                analytics.trackLowGpsAccuracy();
                return;
            }
        }
        // Both filters share the booking entry point, the session currency, the selected category
        // and the ride profile. Only the option filter adds the pickup mode, NOW or LATER.
        String profile = rideState.getRideCategory();
        InstrumentFilter instrumentFilter = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withCurrency(((CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue()).getCurrencyCode())
                .withCarCategory(getCategoryIdLive().getValue())
                .withProfile(profile)
                .build();
        PaymentOptionFilter optionFilter = PaymentOptionFilter
                .builder()
                .withContext(EntryPoint.booking)
                .withCurrency(((CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue()).getCurrencyCode())
                .withCarCategory(getCategoryIdLive().getValue())
                .withPickupMode(isSyncEnabled() ? "NOW" : "LATER")
                .withProfile(profile)
                .build();
        // Payment setup starts only when an addable setup exists and a category is selected.
        // Without a category the code falls through to the option-count check.
        if (paymentManager.hasAddableSetup(instrumentFilter, optionFilter)
                && getCategoryIdLive().getValue() != null) {
            analytics.trackPaymentRequired();
            paymentManager.startPayment(instrumentFilter, optionFilter,
                    getSelectedCategory(), rideState.getCorpReasons(), null);
        } else {
            if (paymentManager.getOptionCount() <= 0) {
                paymentManager.showNoInstrumentDialog();
                analytics.trackNoPaymentOption();
            } else {
                if (hasUpsellSheet()) {
                    analytics.trackNewUserBlocker();
                    launchUpsellBottomSheet();
                } else {
                    analytics.trackCategoryProceed();
                    proceedWithCategory();
                }
            }
        }
    }

    /**
     * Returns the selected category's drop mode, or "OPTIONAL" when there is no selection or the
     * mode fails the check.
     */
    private String getDropMode() {
        CategoryInfo info = getSelectedCategoryInfo();
        if (info == null || !ObjectsUtils.c(info.dropMode)) {
            return "OPTIONAL";
        } else {
            return info.dropMode;
        }
    }

    /**
     * Maps the drop mode and skip flag to a policy. With skip enabled, OPTIONAL gives SKIP and
     * MANDATORY gives MANDATORYSKIP. With skip disabled, MANDATORY gives MANDATORY and OPTIONAL
     * gives OPTIONAL. Any other mode gives NA. Names are compared case-insensitively.
     */
    private RideServiceViewModel.SkipPolicy toDropType(String dropMode, boolean isDropSkipEnable) {
        RideServiceViewModel.SkipPolicy contactPolicy = RideServiceViewModel.SkipPolicy.NA;
        if (isDropSkipEnable && RideServiceViewModel.RequirementLevel.OPTIONAL.name().equalsIgnoreCase(dropMode)) {
            contactPolicy = RideServiceViewModel.SkipPolicy.SKIP;
        } else if (isDropSkipEnable && RideServiceViewModel.RequirementLevel.MANDATORY.name().equalsIgnoreCase(dropMode)) {
            contactPolicy = RideServiceViewModel.SkipPolicy.MANDATORYSKIP;
        } else if (!isDropSkipEnable && RideServiceViewModel.RequirementLevel.MANDATORY.name().equalsIgnoreCase(dropMode)) {
            contactPolicy = RideServiceViewModel.SkipPolicy.MANDATORY;
        } else if (!isDropSkipEnable && RideServiceViewModel.RequirementLevel.OPTIONAL.name().equalsIgnoreCase(dropMode)) {
            contactPolicy = RideServiceViewModel.SkipPolicy.OPTIONAL;
        }

        return contactPolicy;
    }

    /**
     * This returns -1 when there is no location, type or coordinates, or when both coordinate
     * components are 0.0. Otherwise it sends the enum ordinal, so reordering that enum changes the
     * value sent.
     */
    private int getDropTypeOrdinal() {
        LocationData locationData = getDropLocationLive().getValue();
        if (locationData != null && locationData.getType() != null) {
            if (locationData.getLatLng() == null
                    || (locationData.getLatLng().a == 0.0 && locationData.getLatLng().b == 0.0)) {
                return -1;
            }
            return locationData.getType().ordinal();
        }
        return -1;
    }

    /**
     * Joins the base URL, the device density, a slash and the image path, with no separator
     * between the base and the density.
     */
    private String buildCategoryUrl(String baseUrl, String imgMatcher) {
        return new StringBuilder(baseUrl).append(DeviceInfo.getDeviceDensity())
                .append("/")
                .append(imgMatcher).toString();
    }

    /**
     * Returns null when there is no payment manager.
     */
    private Map<String, String> getPaymentInstruments() {
        return paymentManager != null ? paymentManager.buildAnalyticsParams() : null;
    }

    /**
     * Looks up saved pickup notes for the converted pickup location. It returns null when the
     * conversion result fails the check.
     */
    private PickupNotesResult getPickupNotes() {
        PickupDirectionLocation locationData =
                PickupDirectionLocationKt.toPickupDirectionLocation(getPickupLocationLive().getValue());
        return ObjectsUtils.b(locationData) ? pickupNotesRepo.searchPickupNotes(locationData) : null;
    }

    /**
     * Builds the pricing request, used by onCategoryChanged for fetchPricing and by
     * buildBookingData as extra params. It carries pickup, waypoints, metadata, package and tip
     * choices, the fare id, coupon, corporate reasons and the background-call flag.
     */
    private Map<String, Object> buildPricingRequest() {
        Map<String, Object> map = new HashMap<>();
        // Only ride-later sends a start time, in whole seconds. Example: a pickupTime of 90500 ms
        // gives "90".
        String startTime = !isSyncEnabled() ? String.valueOf(pickupTime / 1000) : null;
        String category = rideState.getRideCategory();
        // Preferred instruments come from rideState first and from the payment manager only when
        // rideState has none. They are left out when null or empty.
        Map<String, String> preferredInstruments = rideState.getPreferredPaymentModesLive().getValue();
        if (preferredInstruments == null) {
            preferredInstruments = paymentManager.getPaymentParams(category);
        }
        if (preferredInstruments != null && preferredInstruments.size() > 0) {
            map.put("preferred_instrument", preferredInstruments);
        }
        Map<String, Object> pickupHashMap = new HashMap<>();
        LocationData pickupLocationData = getPickupLocationLive().getValue();
        // Here coordinates are sent as strings and place_id always goes along with them. zone_id
        // and point_id are added only when present.
        if (pickupLocationData != null && pickupLocationData.getLatLng() != null) {

            pickupHashMap.put("lat", String.valueOf(pickupLocationData.getLatLng().a));
            pickupHashMap.put("lng", String.valueOf(pickupLocationData.getLatLng().b));
            pickupHashMap.put("place_id", pickupLocationData.getPlaceId());
            if (ObjectsUtils.c(pickupLocationData.zoneId)) {
                pickupHashMap.put("zone_id", pickupLocationData.zoneId);
            }
            if (ObjectsUtils.c(pickupLocationData.zonePointId)) {
                pickupHashMap.put("point_id", pickupLocationData.zonePointId);
            }
        }
        // time and mode are always set, even when the pickup has no coordinates. time is null in
        // ride-now mode.
        pickupHashMap.put("time", startTime);
        pickupHashMap.put("mode", isSyncEnabled() ? "now" : "later");

        map.put("pickup", pickupHashMap);
        // Waypoints are sent only when the list passes the check. Each entry also carries a type
        // ordinal (-1 when null) and a place id.
        if (ObjectsUtils.d(rideState.getWaypoints().getValue())) {
            ArrayList<LocationData> locationDataArrayList = rideState.getWaypoints().getValue();
            List<HashMap<String, Object>> pickupLatLngCollection = buildWaypointsWithType(locationDataArrayList);
            map.put("waypoints", pickupLatLngCollection);
        }
        Map<String, CategoryMetadata> categoryMetadata = getCategoryMetadataLive().getValue();
        if (categoryMetadata != null && categoryMetadata.size() > 0) {
            map.put("category_metadata", categoryMetadata);
        }
        map.put("eta_challenge_time", getCountLive().getValue());
        // Each package field passes through ObjectsUtils.a and is sent as null when that returns
        // true.
        map.put("selected_package_id", ObjectsUtils.a(packageId) ? null : packageId);
        map.put("selected_package_type", ObjectsUtils.a(packageType) ? null : packageType);
        map.put("selected_tip_package_id", ObjectsUtils.a(tipPackageId) ? null : tipPackageId);
        map.put("selected_tip_package_type", ObjectsUtils.a(tipPackageType) ? null : tipPackageType);
        // tip_amount is added only when positive and when tipPackageId passes the check. Example:
        // a tip of 0 leaves the key out.
        if (tipAmount > 0 && ObjectsUtils.c(tipPackageId)) {
            map.put("tip_amount", tipAmount);
        }
        map.put("disable_update_consent", updateConsentDisabled);
        map.put("fare_id", getFareId());
        map.put("profile", category);
        // The coupon code and its applicable categories are sent only while a coupon is applied.
        // selected_category is always sent, even when null.
        CouponApplyResponse coupon = cityRides.getAppliedCoupon();
        if (coupon != null) {
            map.put("coupon_code", coupon.getCode());
        }
        map.put("selected_category", getCategoryIdLive().getValue());
        if (coupon != null) {
            map.put("coupon_applicable_categories", coupon.getApplicableCategories());
        }
        CorpReasons corpReasons = rideState.getCorpReasons();
        // The corporate map goes only with a corporate ride that has reasons. It can be sent empty
        // when both fields fail the check.
        if (rideState.corpRide && corpReasons != null) {
            Map<String, String> corporateBookingReasons = new HashMap<>();
            if (ObjectsUtils.c(corpReasons.reason)) {
                corporateBookingReasons.put("ride_reason", corpReasons.reason);
            }
            if (ObjectsUtils.c(corpReasons.expenseCode)) {
                corporateBookingReasons.put("corp_expense_code", corpReasons.expenseCode);
            }
            map.put("corporate", corporateBookingReasons);
        }
        // background_call is false when there is no session.
        map.put("background_call", ObjectsUtils.b(customerSession) ? customerSession.isBackgroundPricingCall : false);
        return map;
    }

    /**
     * The seat picker always offers two options. Its selection is the repository's shared
     * seatCount, which setCardCount and updateSeatCount also write.
     */
    private SeatSelectionModel buildSeatSelectionModel() {
        ArrayList<String> texts = new ArrayList<>();
        texts.add("1 seat");
        texts.add("2 seats");
        SeatSelectionModel seatSelectionModel = new SeatSelectionModel();
        seatSelectionModel.radioTexts = texts;
        seatSelectionModel.selectedSeat = cityRides.seatCount;
        return seatSelectionModel;
    }

    /**
     * False when there is no discovery data. Otherwise it is the server's flag for repricing on a
     * payment change.
     */
    public boolean isPricingOnPaymentChange() {
        return getDiscoveryLive().getValue() != null && getDiscoveryLive().getValue().getEnablePricingOnPaymentChange();
    }

    private String getSelectedCategory() {
        return getCategoryIdLive().getValue();
    }

    /**
     * Unlike getDropMode, this falls back to NA rather than OPTIONAL when there is no selection or
     * no valid drop mode, and returns the policy name.
     */
    private String getDropSkipMode() {
        CategoryInfo info = getSelectedCategoryInfo();
        if (info != null) {
            String dropMode = info.dropMode;
            if (ObjectsUtils.c(dropMode)) {
                return toDropType(dropMode, info.isDropSkipEnable).name();
            }
        }
        return RideServiceViewModel.SkipPolicy.NA.name();
    }

    /**
     * Suggests the pickup point only when it is a usual pickup or was snapped. Its two coordinate
     * components are copied into a new LatLng.
     */
    private LatLng getSuggestedLatLng() {
        LocationData pickup = rideState.getPickupMediatorLive().getValue();
        if (pickup != null) {
            if (SearchSource.USUAL_PICKUP.equals(pickup.type)
                    || pickup.isSnappedLocation) {
                return new LatLng(pickup.getLatLng().a, pickup.getLatLng().b);
            }
        }
        return null;
    }

    /**
     * Keeps only waypoints with coordinates where neither component is exactly 0, so (12.9, 0) is
     * dropped. Coordinates stay numeric. The result may be empty.
     */
    private List<HashMap<String, Object>> buildWaypoints(ArrayList<LocationData> locationDataArrayList) {
        List<HashMap<String, Object>> pickupLatLngList = new ArrayList<>();
        for (LocationData locationData : locationDataArrayList) {
            if (locationData.getLatLng() != null && locationData.getLatLng().b != 0 && locationData.getLatLng().a != 0) {
                HashMap<String, Object> latLonMap = new HashMap<>();
                latLonMap.put("lat", locationData.getLatLng().a);
                latLonMap.put("lng", locationData.getLatLng().b);
                pickupLatLngList.add(latLonMap);
            }
        }
        return pickupLatLngList;
    }

    /**
     * Uses the same filter as buildWaypoints and also adds each waypoint's type ordinal (-1 when
     * null) and its place id.
     */
    private List<HashMap<String, Object>> buildWaypointsWithType(ArrayList<LocationData> locationDataArrayList) {
        List<HashMap<String, Object>> pickupLatLngList = new ArrayList<>();
        for (LocationData locationData : locationDataArrayList) {
            if (locationData.getLatLng() != null && locationData.getLatLng().b != 0 && locationData.getLatLng().a != 0) {
                HashMap<String, Object> latLonMap = new HashMap<>();
                latLonMap.put("lat", locationData.getLatLng().a);
                latLonMap.put("lng", locationData.getLatLng().b);
                latLonMap.put("type", locationData.getType() != null ? locationData.getType().ordinal() : -1);
                latLonMap.put("place_id", locationData.getPlaceId());
                pickupLatLngList.add(latLonMap);
            }
        }
        return pickupLatLngList;
    }

    /**
     * Publishes list counts only when categories exist. totalCount is the category count and
     * headerCount counts groups with text. listCount takes the group count away from the list
     * size. Example: 3 groups and a list of 10 items give listCount 7. The banner is counted on
     * its own afterwards.
     */
    private void updateCategoryListSize(CabAvailabilityResponse response, CabCategoryModel model) {
        if (ObjectsUtils.d(response.getCategoriesData())) {
            CategoryListSize size = new CategoryListSize();
            size.totalCount = response.getCategoriesData().size();
            boolean hasGroups = ObjectsUtils.d(response.getCategoryGroup());
            int emptyCount = 0;
            if (hasGroups) {
                size.headerCount = countValidItems(response.getCategoryGroup());
                // the list holds one header item per group
                size.listCount = ObjectsUtils.d(model.categoryList)
                        ? model.categoryList.size() - response.getCategoryGroup().size() : emptyCount;
            } else {
                size.listCount = ObjectsUtils.d(model.categoryList) ? model.categoryList.size() : emptyCount;
            }
            addCampaignBanner(model, size);
            getCategoryListSizeLive().setValue(new Event<>(size));
        }
    }

    /**
     * The title of the campaign banner put at the top of the list, or null without a campaign.
     */
    public String getBannerText() {
        Campaign campaign = getCampaignLive().getValue();
        return campaign != null ? campaign.title : null;
    }

    /**
     * Puts one promo card at the top of the list in place. An existing promo at index 0 is removed
     * first so that only one remains. When the first card was not a promo and the selected card is
     * the default category, the selected position moves down by one, for example from 2 to 3.
     */
    private void addCampaignBanner(CabCategoryModel model, CategoryListSize size) {
        if (ObjectsUtils.b(model) && ObjectsUtils.d(model.categoryList)) {
            Campaign campaign = getCampaignLive().getValue();
            if (campaign != null) {
                // The card type is read before any removal so that the position shift below can
                // tell whether a new row is being added.
                CategoryType cardType = model.categoryList.get(0).cardType;
                CategoryType promoType = CategoryType.PROMO;
                // replace an existing promo card at the top of the list
                if (cardType == promoType) {
                    model.categoryList.remove(0);
                }
                CategoryInfo.BannerData bannerData = new CategoryInfo.BannerData();
                bannerData.title = campaign.title;
                bannerData.imageUrl = campaign.imageUrl;
                ColorTheme theme = campaign.theme;
                bannerData.titleColor = theme.titleColor;
                bannerData.gradientStartColor = theme.gradientStartColor;
                bannerData.gradientEndColor = theme.gradientEndColor;
                CategoryInfo promoInfo = new CategoryInfo();
                promoInfo.cardType = promoType;
                promoInfo.bannerData = bannerData;
                size.bannerCount = 1;
                Integer selected = getSelectedPositionLive().getValue();
                if (cardType != promoType && selected != null && selected >= 0
                        && selected < model.categoryList.size()
                        && model.categoryList.get(selected).catId != null
                        && model.categoryList.get(selected).catId.equalsIgnoreCase(model.defaultCategory)) {
                    getSelectedPositionLive().setValue(selected + 1);
                }
                model.categoryList.add(0, promoInfo);
            }
        }
    }

    /**
     * This view model always reports cabs as available.
     */
    @Override
    public boolean isCabAvailable() {
        return true;
    }

    /**
     * Builds or refreshes the card model. With category groups, the whole list is rebuilt: one
     * header per non-empty group, then a card for each listed category. Without groups, the
     * existing cards are updated in place from the latest discovery and pricing, and each card is
     * marked isUpdated when it changed. The argument is stored on the model as
     * isToEnablePricingCall.
     */
    @Override
    public void setLoading(boolean isToEnablePricingCall) {
        CabAvailabilityResponse response = getDiscoveryLive().getValue();
        if (response == null || isCleared) return;
        isRefreshPending = false;
        // The server's next-call-after value is published for the view to schedule the next
        // refresh.
        getPageLive().setValue(response.getNextCallAfter());
        // This local shadows the field of the same name. It holds the resolved selection from
        // resolveCategory, not the bundle request.
        String selectedCategoryId = resolveCategory();
        String template = response.getCategoryCtaPanelTemplate();
        List<CategoryGroup> categoryGroups = response.getCategoryGroup();
        ArrayList<CategoryInfo> categoryList = new ArrayList<>();
        CabCategoryModel model = new CabCategoryModel();
        if (categoryGroups != null) {
            model.defaultCategory = selectedCategoryId;
            // Card positions are 1-based and count cards only, so headers do not advance them.
            int position = 1;
            for (CategoryGroup categoryGroup : categoryGroups) {
                if (ObjectsUtils.d(categoryGroup.getCategoryIds())) {
                    // A header is added only for groups with category ids, and always before that
                    // group's cards.
                    categoryList.add(buildHeaderInfo(categoryGroup.getText(),
                            categoryGroup.getId(), categoryGroup.getCategoryHeaderInfo()));
                    for (String catId : categoryGroup.getCategoryIds()) {
                        // Each match with a valid id fills categoryInfo. Missing data leaves the
                        // new object's defaults.
                        List<CategoriesData> searchedCategories = filterCategories(
                                catId, getDiscoveryLive().getValue().getCategoriesData());
                        CategoryInfo categoryInfo = new CategoryInfo();
                        if (ObjectsUtils.d(searchedCategories)) {
                            for (CategoriesData category : searchedCategories) {
                                if (ObjectsUtils.c(category.getId())) {
                                    categoryInfo.groupId = categoryGroup.getId();
                                    categoryInfo.catId = category.getId();
                                    categoryInfo.categoryName = category.getDisplayName();
                                    categoryInfo.bookAnyCategoryList =
                                            category.getBookAnyCategoryList();
                                    categoryInfo.dropMode = category.getDropMode();
                                    // Null server booleans are read as false for drop-skip and
                                    // ride-later.
                                    categoryInfo.isDropSkipEnable = category.isDropModeSkip() != null ? category.isDropModeSkip() : false;
                                    categoryInfo.isPricingMandatory = category.isPricingMandatory();
                                    categoryInfo.isRideLaterEnabled = category.isRideLaterEnabled() != null ? category.isRideLaterEnabled() : false;
                                    categoryInfo.isNewBannerEnabled = category.isBannerEnabled();
                                    categoryInfo.isWayPointsEnabled = category.isWayPointsEnabled();
                                    // Fare and strike text depend on rideState.isBookable().
                                    // upfrontFare is parsed from the fare value.
                                    CategoryFare fare = getFare(categoryInfo.catId);
                                    if (fare != null) {
                                        categoryInfo.rightText = FareTextKt.getFareText(fare, rideState.isBookable());
                                        categoryInfo.strikeText = FareTextKt.getFareStrikeText(fare, rideState.isBookable());
                                        categoryInfo.upfrontFare = parseFare(fare.getValue());
                                        categoryInfo.fareDesc = fare.getFareDesc();
                                    }
                                    String infoKey = getBannerInfoKey(catId);
                                    categoryInfo.bannerInfoKey = infoKey;
                                    FeaturesItem bannerInfo = getBannerInfo(infoKey, "category_banner");
                                    if (bannerInfo != null) {
                                        CategoryInfo.BannerInfo bInfo = new CategoryInfo.BannerInfo();
                                        bInfo.iconUrl = bannerInfo.getIconUrl();
                                        bInfo.backgroundColor = bannerInfo.getBackgroundColor();
                                        bInfo.text = bannerInfo.getText();
                                        bInfo.textColor = bannerInfo.getTextColor();
                                        bInfo.infoKey = bannerInfo.getInfoKey();
                                        categoryInfo.categoryBannerInfo = bInfo;
                                    }
                                    FooterData footerData = getFooter(catId);
                                    if (footerData != null) {
                                        CategoryInfo.FooterData fData = new CategoryInfo.FooterData();
                                        fData.text = footerData.getText();
                                        fData.fareText = FooterDataKt.getFooterFareText(footerData, rideState.isBookable());
                                        fData.imgUrl = footerData.getImageUrl();
                                        categoryInfo.footerData = fData;
                                    }
                                    UpSellMetadata varbiage = getUpsellMetadata(categoryInfo.catId);
                                    if (varbiage != null) {
                                        CategoryInfo.UpsellInfo upsellInfo = new CategoryInfo.UpsellInfo();
                                        upsellInfo.upsellText = varbiage.getText();
                                        upsellInfo.upsellImageUrl = varbiage.getImageUrl();
                                        upsellInfo.upsellType = getUpsellType(categoryInfo.catId);
                                        upsellInfo.textColor = varbiage.getTextColor();
                                        upsellInfo.bgColor = varbiage.getBgColor();
                                        categoryInfo.upsellInfo = upsellInfo;
                                    }
                                    MerchandisingData merchandisingData = getMerchandisingItem(catId);
                                    categoryInfo.categoryDescription = merchandisingData != null ? merchandisingData.getDisplayText() : "";
                                    categoryInfo.bookingCtaText = category.getBookButtonText();
                                    categoryInfo.unServiceableReasons = category.getUnServiceableReasons();
                                    // A card is disabled only when the booking type from the
                                    // unserviceable reasons equals CURRENTLY_UNAVAILABLE, ignoring
                                    // case.
                                    String type = getBookingType(category.getUnServiceableReasons());
                                    categoryInfo.isDisabled = ObjectsUtils.c(type) ? type.equalsIgnoreCase("CURRENTLY_UNAVAILABLE") : false;
                                    // The fare-info control shows only when a fare breakup exists
                                    // for the category.
                                    categoryInfo.isToShowFareInfo = getFareBreakUp(catId) != null;
                                    Tags tags = getCategoryTags(catId);
                                    if (tags != null) {
                                        categoryInfo.isPassEnabled = tags.getPass();
                                        categoryInfo.isSelectUser = tags.getSelect();
                                        categoryInfo.isCouponEnabled = tags.getCoupon();
                                        categoryInfo.surchargeTagType = tags.getPeakType();
                                    } else {
                                        categoryInfo.isPassEnabled = false;
                                        categoryInfo.isSelectUser = false;
                                        categoryInfo.isCouponEnabled = false;
                                        categoryInfo.surchargeTagType = null;
                                    }
                                    DiscoveryCategoryCta categoryCta = getDiscoveryCta(catId, getDiscoveryLive().getValue().getDiscoveryCategoryCta());
                                    if (categoryCta != null) {
                                        categoryInfo.rideNowEnable = categoryCta.getRideNowEnabled();
                                        categoryInfo.retryEnabled = categoryCta.getRetryEnabled();
                                    }
                                    String text = getDisplayEta2(catId, getDiscoveryLive().getValue().getDiscoveryData());
                                    // In sync mode an ETA text is shown and the loader hidden.
                                    // Without a text, the loader follows retryEnabled. In
                                    // ride-later mode the sub text is blanked.
                                    if (isSyncEnabled()) {
                                        if (ObjectsUtils.c(text)) {
                                            categoryInfo.rightSubText = text;
                                            categoryInfo.showRetryLoader = false;
                                        } else {
                                            categoryInfo.showRetryLoader = categoryInfo.retryEnabled;
                                        }
                                    } else {
                                        categoryInfo.rightSubText = "";
                                    }
                                    // Only the "share" category, matched case-insensitively, gets
                                    // a seat picker.
                                    if ("share".equalsIgnoreCase(categoryInfo.catId)) {
                                        categoryInfo.seatSelectionModel = buildSeatSelectionModel();
                                    }

                                    categoryInfo.cardType = getCardType(categoryInfo.catId);
                                    Pricing priceName = getPricing(catId);
                                    if (priceName != null) {
                                        Coupon2 coupon = priceName.getCoupon();
                                        if (coupon != null) {
                                            categoryInfo.couponCode = coupon.getCode();
                                            categoryInfo.couponType = coupon.getType();
                                            categoryInfo.offerCouponText = coupon.getOfferCouponText();
                                        }
                                        PeakPricing peakPricing = priceName.getPeakPricing();

                                        if (peakPricing != null) {
                                            categoryInfo.surchargeOriginalValue = peakPricing.getOriginalValue();
                                            categoryInfo.surchargeApplicableValue = peakPricing.getApplicableValue();
                                            categoryInfo.surchargeType = peakPricing.getType();
                                        }
                                        PricingMerchandisingData pricingMerchandisingData = priceName.getPricingMerchandisingData();
                                        if (pricingMerchandisingData != null) {
                                            categoryInfo.pricingDescription = pricingMerchandisingData.getDisplayText();
                                        }
                                    }
                                    DisclaimerInfoSection disclaimerInfoSection = getDisclaimerSheet(categoryInfo.catId);
                                    if (disclaimerInfoSection != null && disclaimerInfoSection.getInfoSheet() != null) {
                                        categoryInfo.defaultCatDisclaimerText =
                                                disclaimerInfoSection.getInfoSheet().getText();
                                        categoryInfo.defaultCatDisclaimerIconUrl =
                                                disclaimerInfoSection.getInfoSheet().getIcon();
                                    } else {
                                        categoryInfo.defaultCatDisclaimerText = null;
                                        categoryInfo.defaultCatDisclaimerIconUrl = null;
                                    }
                                    // Benefit icons: for a merchandise template, category_panel
                                    // features with a usable base URL and icon become options with
                                    // full icon URLs. Otherwise getCategoryIcons supplies them.
                                    // The list is set only when non-empty.
                                    if (ObjectsUtils.e(getCityParamsLive().getValue())) {
                                        String cardTypeName = (String) getCityParamsLive().getValue().get(catId);
                                        ArrayList<OptionModel> optionModels = new ArrayList<>();
                                        if ("merchandise".equalsIgnoreCase(cardTypeName) && merchandisingData != null) {
                                            ArrayList<FeaturesItem> featuresItems = merchandisingData.getFeatures();
                                            String iconBaseUrl = getImageBaseUrl();
                                            if (ObjectsUtils.d(featuresItems)) {
                                                for (FeaturesItem featuresItem : featuresItems) {
                                                    if ("category_panel".equalsIgnoreCase(featuresItem.getTag())
                                                            && ObjectsUtils.c(iconBaseUrl)
                                                            && ObjectsUtils.c(featuresItem.getIconUrl())) {
                                                        optionModels.add(new OptionModel(buildCategoryUrl(iconBaseUrl,
                                                                featuresItem.getIconUrl()), featuresItem.getText(), cardTypeName));
                                                    }
                                                }
                                            }
                                        } else {
                                            optionModels = getCategoryIcons(cardTypeName);
                                        }
                                        if (optionModels.size() > 0) {
                                            categoryInfo.benefitList = optionModels;
                                        }
                                    }
                                    // Server feature templates go into a separate field and do not
                                    // replace benefitList.
                                    Map<String, ArrayList<String>> featureTemplates = response.getCategoryFeatureTemplates();
                                    if (ObjectsUtils.e(featureTemplates) && ObjectsUtils.d(featureTemplates.get(catId))) {
                                        categoryInfo.benefitListFromServer = featureTemplates.get(catId);
                                    }
                                    categoryInfo.categoryTraitsData = buildTraitsData(response.getCategoryTraits(), catId);
                                    categoryInfo.categoryPosition = position;
                                    categoryList.add(categoryInfo);
                                    // The selected position is an index into the whole list,
                                    // headers included. Example: a header at 0 and cards at 1 and
                                    // 2, with the second card selected, give 2.
                                    if (selectedCategoryId != null && selectedCategoryId.equalsIgnoreCase(catId)) {
                                        getSelectedPositionLive().setValue(categoryList.size() - 1);
                                    }
                                    categoryInfo.assetsKeyName = response.getCategoryAssetMapKey();
                                    categoryInfo.newBannerColor = getNewBannerColor(catId, response.getNewBannerColorCodes());
                                    position++;
                                }
                            }
                        }
                    }
                    // The same list object is assigned after each group, so the model ends up with
                    // the full list.
                    model.categoryList = categoryList;
                }
            }
            if (ObjectsUtils.c(template)) {
                model.categoryCtaPanelTemplate = template;
            }
            // The list counts and the campaign banner are applied to the model before it is
            // published, so observers see the final list.
            model.isToEnablePricingCall = isToEnablePricingCall;
            updateCategoryListSize(response, model);
            getCabCategoryLive().setValue(model);
        } else {
            // The refresh path needs an existing model with cards. Otherwise nothing is published.
            CabCategoryModel cabCategoryModel = getCabCategoryLive().getValue();
            if (ObjectsUtils.b(cabCategoryModel) &&
                    ObjectsUtils.d(cabCategoryModel.categoryList)) {
                for (CategoryInfo categoryInfo : cabCategoryModel.categoryList) {
                    // isUpdated is reset before the snapshot so that the old value does not affect
                    // the change check.
                    categoryInfo.isUpdated = false;
                    // snapshot of the card before the refresh, used to detect changes
                    String oldCategoryInfo = new Gson().toJson(categoryInfo);
                    // The Gson round trip gives an independent copy, so the changes below do not
                    // reach oldInfo.
                    CategoryInfo oldInfo = new Gson().fromJson(oldCategoryInfo, CategoryInfo.class);
                    DiscoveryCategoryCta oldCategoryCta = getDiscoveryCta(categoryInfo.catId, getDiscoveryLive().getValue().getDiscoveryCategoryCta());
                    if (oldCategoryCta != null) {
                        categoryInfo.rideNowEnable = oldCategoryCta.getRideNowEnabled();
                        categoryInfo.retryEnabled = oldCategoryCta.getRetryEnabled();
                    }
                    String text = getDisplayEta2(categoryInfo.catId, getDiscoveryLive().getValue().getDiscoveryData());
                    if (isSyncEnabled()) {
                        if (ObjectsUtils.c(text)) {
                            categoryInfo.rightSubText = text;
                            categoryInfo.showRetryLoader = false;
                        } else {
                            categoryInfo.showRetryLoader = categoryInfo.retryEnabled;
                        }
                    } else {
                        categoryInfo.rightSubText = "";
                    }
                    if ("share".equalsIgnoreCase(categoryInfo.catId)) {
                        categoryInfo.seatSelectionModel = buildSeatSelectionModel();
                    }
                    MerchandisingData merchandisingData = getMerchandisingItem(categoryInfo.catId);
                    categoryInfo.categoryDescription = merchandisingData != null ? merchandisingData.getDisplayText() : "";
                    categoryInfo.bannerInfoKey = getBannerInfoKey(categoryInfo.catId);
                    // Fare, coupon, footer, upsell, banner and fare-info fields change only when
                    // the category has pricing. Without pricing, only the fare texts and surcharge
                    // are cleared, and the other fields keep their old values.
                    Pricing pricingData = getPricing(categoryInfo.catId);
                    if (pricingData != null) {
                        CategoryFare fare = getFare(categoryInfo.catId);
                        if (fare != null) {
                            categoryInfo.rightText = FareTextKt.getFareText(fare, rideState.isBookable());
                            categoryInfo.strikeText = FareTextKt.getFareStrikeText(fare, rideState.isBookable());
                            categoryInfo.upfrontFare = parseFare(fare.getValue());
                            categoryInfo.fareDesc = fare.getFareDesc();
                        }
                        Coupon2 coupon = pricingData.getCoupon();
                        if (coupon != null) {
                            categoryInfo.couponCode = coupon.getCode();
                            categoryInfo.couponType = coupon.getType();
                            categoryInfo.offerCouponText = coupon.getOfferCouponText();
                        } else {
                            categoryInfo.couponCode = null;
                            categoryInfo.couponType = null;
                            categoryInfo.offerCouponText = null;
                        }
                        FooterData footerData = getFooter(categoryInfo.catId);
                        if (footerData != null) {
                            CategoryInfo.FooterData fData = new CategoryInfo.FooterData();
                            fData.text = footerData.getText();
                            fData.fareText = FooterDataKt.getFooterFareText(footerData, rideState.isBookable());
                            fData.imgUrl = footerData.getImageUrl();
                            categoryInfo.footerData = fData;
                        }
                        PeakPricing peakPricing = pricingData.getPeakPricing();
                        if (peakPricing != null) {
                            categoryInfo.surchargeOriginalValue = peakPricing.getOriginalValue();
                            categoryInfo.surchargeApplicableValue = peakPricing.getApplicableValue();
                            categoryInfo.surchargeType = peakPricing.getType();
                        }
                        PricingMerchandisingData pricingMerchandisingData =
                                pricingData.getPricingMerchandisingData();
                        if (pricingMerchandisingData != null) {
                            categoryInfo.pricingDescription = pricingMerchandisingData.getDisplayText();
                        }
                        UpSellMetadata varbiage = getUpsellMetadata(categoryInfo.catId);
                        if (varbiage != null) {
                            CategoryInfo.UpsellInfo upsellInfo = new CategoryInfo.UpsellInfo();
                            upsellInfo.upsellText = varbiage.getText();
                            upsellInfo.upsellImageUrl = varbiage.getImageUrl();
                            upsellInfo.upsellType = getUpsellType(categoryInfo.catId);
                            upsellInfo.textColor = varbiage.getTextColor();
                            upsellInfo.bgColor = varbiage.getBgColor();
                            categoryInfo.upsellInfo = upsellInfo;
                        } else {
                            categoryInfo.upsellInfo = null;
                        }
                        FeaturesItem bannerInfo = getBannerInfo(categoryInfo.bannerInfoKey, "category_banner");
                        if (bannerInfo != null) {
                            CategoryInfo.BannerInfo bInfo = new CategoryInfo.BannerInfo();
                            bInfo.iconUrl = bannerInfo.getIconUrl();
                            bInfo.backgroundColor = bannerInfo.getBackgroundColor();
                            bInfo.text = bannerInfo.getText();
                            bInfo.textColor = bannerInfo.getTextColor();
                            bInfo.infoKey = bannerInfo.getInfoKey();
                            categoryInfo.categoryBannerInfo = bInfo;
                        } else {
                            categoryInfo.categoryBannerInfo = null;
                        }
                        categoryInfo.isToShowFareInfo = getFareBreakUp(categoryInfo.catId) != null;
                    } else {
                        clearCategoryExtras(categoryInfo);
                    }
                    // Unlike the full build, this leaves isSelectUser as it was.
                    Tags tags = getCategoryTags(categoryInfo.catId);
                    if (tags != null) {
                        categoryInfo.isPassEnabled = tags.getPass();
                        categoryInfo.isCouponEnabled = tags.getCoupon();
                        categoryInfo.surchargeTagType = tags.getPeakType();
                    } else {
                        categoryInfo.isPassEnabled = false;
                        categoryInfo.isCouponEnabled = false;
                        categoryInfo.surchargeTagType = null;
                    }
                    DisclaimerInfoSection disclaimerInfoSection = getDisclaimerSheet(categoryInfo.catId);
                    if (disclaimerInfoSection != null && disclaimerInfoSection.getInfoSheet() != null) {
                        categoryInfo.defaultCatDisclaimerText =
                                disclaimerInfoSection.getInfoSheet().getText();
                        categoryInfo.defaultCatDisclaimerIconUrl =
                                disclaimerInfoSection.getInfoSheet().getIcon();
                    } else {
                        categoryInfo.defaultCatDisclaimerText = null;
                        categoryInfo.defaultCatDisclaimerIconUrl = null;
                    }
                    categoryList.add(categoryInfo);
                    if (selectedCategoryId != null && selectedCategoryId.equalsIgnoreCase(categoryInfo.catId)) {
                        getSelectedPositionLive().setValue(categoryList.size() - 1);
                    }
                    // The change check runs last so that it covers every field set above.
                    categoryInfo.isUpdated = CategoryInfoUtils.hasCategoryInfoChanged(oldInfo, categoryInfo);
                }
                model.defaultCategory = selectedCategoryId;
                model.categoryList = categoryList;
                // The CTA template is carried over from the previous model, while the pricing-call
                // flag comes from this call.
                model.categoryCtaPanelTemplate = cabCategoryModel.categoryCtaPanelTemplate;
                model.isToEnablePricingCall = isToEnablePricingCall;
                getCabCategoryLive().setValue(model);
            }
        }
    }

    /**
     * Returns null until pricing data is present.
     */
    public String getFareId() {
        PricingResponseData data = getPricingDataLive().getValue();
        return data != null ? data.getFareId() : null;
    }

    /**
     * Handles the pricing stream. On SUCCESS the background flag is cleared and coin-redemption
     * consent is stored before the pricing is published, then the cards are rebuilt with fares.
     * FAILURE goes to handlePricingError. LOADING and null are ignored.
     */
    private void handleFareResult(Resource<PricingResponseData, HttpsErrorCodes> resource) {
        if (resource == null) return;
        switch (resource.state) {
            case "LOADING":
                break;
            case "SUCCESS":
                if (ObjectsUtils.b(customerSession)) {
                    customerSession.isBackgroundPricingCall = false;
                }
                storeCoinRedemption(resource.getData());
                getPricingDataLive().setValue(resource.getData());
                setLoading(true);
                break;
            case "FAILURE":
                handlePricingError(resource.getError());
                break;
        }
    }

    /**
     * Handles the consent stream. SUCCESS refetches pricing through showBlockerSheet. FAILURE
     * clears the package id and upsell type, sets the selection flag and clears the
     * background-pricing flag. Other states are ignored.
     */
    private void handleInsuranceResult(Resource<UpdateConsentResponse, HttpsErrorCodes> resource) {
        if (resource == null) return;
        switch (resource.state) {
            case "SUCCESS":
                showBlockerSheet();
                break;
            case "FAILURE":
                setPackageId("");
                setUpsellType("");
                rideState.getSelectionFlag().setValue(true);
                if (customerSession != null) {
                    customerSession.setIsBackGroundPricingCall(false);
                }
                break;
        }
    }

    /**
     * Foreground pricing failure: a pending blocker gets the fare-expiry sheet with no data.
     * Otherwise selection is reset and the error is posted when present. Background failure with
     * an error posts the blocked event and analytics, and shows the sheet when it applies.
     * Background failure without an error only resets the flags.
     */
    private void handlePricingError(HttpsErrorCodes error) {
        if (!ObjectsUtils.b(customerSession)
                || !customerSession.isBackgroundPricingCall) {
            Boolean pendingBlocker = getPendingBlockerLive().getValue();
            if (pendingBlocker != null && pendingBlocker) {
                postFareExpirySheet(null);
            } else {
                rideState.getSelectionFlag().setValue(false);
                if (error != null) {
                    postErrorCodes(error);
                }
            }
        } else if (error != null) {
            // Only HTTP 400 with a fare-expiry sheet counts. Example: 400 with a sheet gives true,
            // 400 without one gives false, and 500 gives false.
            boolean isFareExpirySheet = error.httpStatusCode == 400
                    && ObjectsUtils.b(error.fareExpirySheet);
            rideState.getBlockedEvent().setValue(new Event<>(isFareExpirySheet));
            rideState.getSelectionFlag().setValue(false);
            customerSession.setIsBackGroundPricingCall(false);
            CategoryFareExpiryAnalytics.reportFareExpiryAvailability(isFareExpirySheet,
                    error.httpStatusCode, ObjectsUtils.b(error.fareExpirySheet));
            if (isFareExpirySheet) {
                postFareExpirySheet(error.fareExpirySheet);
            }
        } else {
            rideState.getSelectionFlag().setValue(false);
            customerSession.setIsBackGroundPricingCall(false);
        }
    }

    /**
     * Counts groups whose text passes the check, which setLoading uses as the header count.
     */
    @Override
    protected int countValidItems(ArrayList<CategoryGroup> categoryGroups) {
        int count = 0;
        for (CategoryGroup group : categoryGroups) {
            if (ObjectsUtils.c(group.getText())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops the requested category once the user has moved to another one. Example: requested
     * "mini" with live "prime" is cleared, while live null keeps "mini".
     */
    public void clearStaleCategory() {
        if (!TextUtils.isEmpty(selectedCategoryId)
                && getCategoryIdLive().getValue() != null
                && !selectedCategoryId.equals(getCategoryIdLive().getValue())) {
            selectedCategoryId = null;
        }
    }

    /**
     * Resets only the fare texts, fare-info flag and surcharge fields. Coupon, footer and upsell
     * data are left as they are.
     */
    private void clearCategoryExtras(CategoryInfo info) {
        info.rightText = null;
        info.strikeText = null;
        info.isToShowFareInfo = false;
        info.surchargeOriginalValue = null;
        info.surchargeApplicableValue = null;
        info.surchargeType = null;
    }

    /**
     * Clears the state only this view model keeps (selection, package and tip, retries), as the
     * category screen's view goes.
     */
    public void clearState() {
        selectedCategoryId = null;
        packageType = null;
        tipPackageId = null;
        tipPackageType = null;
        tipAmount = 0;
        retryCount = 0;
        isRefreshPending = false;
    }

    /**
     * isCleared stops later setLoading calls. Observers are removed before the values are nulled,
     * except for consent, where the value is nulled first. The consent handler ignores null.
     */
    @Override
    public void clearData() {
        isCleared = true;
        retryCount = 0;
        cityRides.getCategoriesLiveData().removeObservers(this);
        cityRides.getAvailabilityLiveData().removeObservers(this);
        cityRides.getPricingLiveData().removeObservers(this);
        cityRides.getCategoriesLiveData().setValue(null);
        cityRides.getAvailabilityLiveData().setValue(null);
        cityRides.getPricingLiveData().setValue(null);
        cityRides.getConsentLiveData().setValue(null);
        cityRides.getConsentLiveData().removeObservers(this);
    }

    /**
     * Separate from the repository's Boolean loading flag. This one emits a single Event each time
     * the categories stream reports LOADING.
     */
    private final MutableLiveData<Event<Boolean>> loadingLiveData = new MutableLiveData<>();

    // One event each time the category list starts loading again.
    public MutableLiveData<Event<Boolean>> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * Setting the live selection to null, as the LOADING branch does, also makes later
     * clearStaleCategory calls keep the requested id.
     */
    private void updateCategorySelection(String categoryId) {
        getCategoryIdLive().setValue(categoryId);
    }

    /**
     * Continuing a booking takes the same path as proceeding with the selected category.
     */
    @Override
    public void continueBooking() {
        proceedWithCategory();
    }

    /**
     * Runs only when a category is selected. Booking data is built and stored before the
     * allocation bundle is published, so the bundle's consumer finds the current data.
     */
    public void proceedWithCategory() {
        if (ObjectsUtils.c(getCategoryIdLive().getValue())) {
            selectRideCategory(getSelectedCategory());
            buildBookingData();
            saveState(buildCategoryBundle(BookingAllocationFragment.ScreenType.CATEGORY_SCREEN.name()));
            if (allocationRepository != null) {
                rideState.getResultBundleLive().setValue(new Event<>(allocationRepository.getBundle()));
            }
        }
    }

    /**
     * Gathers everything the booking needs into BookingData and stores it, together with the
     * pricing request, in the allocation repository. The fields taken from the selected card fall
     * back to "" without a selection, except bookAnyCategoryList, which falls back to null.
     */
    public void buildBookingData() {
        // The start time is computed the same way as in buildPricingRequest: seconds, and only for
        // ride-later.
        String startTime = !isSyncEnabled() ? String.valueOf(pickupTime / 1000) : null;
        BookingData.Builder builder = new BookingData.Builder();
        builder.pickupLocation(getPickupLocationLive().getValue()).dropLocation(getDropLocationLive().getValue())
                .dropLocationWayPoints(rideState.getWaypoints().getValue()).isProceedBooking(isReady).poorGpsLocationNew(categoryIds)
                .categoryId(getCategoryIdLive().getValue()).isRideNow(isSyncEnabled()).pickupTime(startTime).corpRide(rideState.corpRide)
                .paymentInstrument(getPaymentInstruments()).dropMode(getDropMode()).dropType(getDropTypeOrdinal())
                .eta(getCategorySubText()).coinRedemptionUserConsent(rideState.isBookable()).fareId(getFareId())
                .fare(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().rightText : "")
                .surchargeType(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeType : "")
                .surchargeValue(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeOriginalValue : "")
                .applicableSurchargeAmount(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeApplicableValue : "")
                .appliedCoupon(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().couponCode : "")
                .placeId(ObjectsUtils.b(getDropLocationLive().getValue()) ?
                        getDropLocationLive().getValue().getPlaceId() : "")
                .pickUpPlaceId(ObjectsUtils.b(getPickupLocationLive().getValue()) ?
                        getPickupLocationLive().getValue().getPlaceId() : "")
                .dropSkipMode(getDropSkipMode())
                .zone(buildZoneData())
                .suggestedLatLng(getSuggestedLatLng())
                .noOfSeats(cityRides.seatCount)
                .bookAnyCategoryList(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().bookAnyCategoryList : null)
                .isBookAnyCategory(isBookAny(getCategoryIdLive().getValue()))
                .etaChallengeEnabled(isEtaChallengeEnabled())
                .bfseContactList(getBfseContacts())
                .bfseRiderDetail(getBfseRiderDetail())
                .adOnCartId(getAddOnCartId(getCategoryIdLive().getValue()))
                .insufficientOmBalanceTemplate(getCityLive().getValue())
                .pickupNoteDetails(getPickupNotes());
        CorpReasons corpReasons = rideState.getCorpReasons();

        // Corporate fields are added whenever reasons exist, while buildPricingRequest also
        // requires a corporate ride.
        if (corpReasons != null) {
            builder.corpExpenseCode(corpReasons.expenseCode);
            builder.corpRideComment(corpReasons.comment);
            builder.corpRideReason(corpReasons.reason);
        }
        builder.packageId(packageId);
        builder.packageType(packageType);
        builder.tipPackageId(tipPackageId);
        builder.tipPackageType(tipPackageType);
        builder.updateConsentDisabled(updateConsentDisabled);

        // Without an allocation repository nothing is stored, and the built data is discarded.
        if (allocationRepository != null) {
            allocationRepository.setBookingData(builder.build());
            allocationRepository.setExtraParams(buildPricingRequest());
        }
    }


    /**
     * True only when a category is selected, its upsell type is "etaChallenge" (ignoring case) and
     * upsell metadata exists for it.
     */
    public boolean isEtaChallengeEnabled() {
        String categoryType = getSelectedCategory();
        return ObjectsUtils.c(categoryType)
                && "etaChallenge".equalsIgnoreCase(getUpsellType(categoryType)) &&
                getUpsellMetadata(categoryType) != null;
    }

    /**
     * Clears the offer coupon text on every card and republishes the same model object, even when
     * it is null.
     */
    public void updateSeatCountFromList() {
        CabCategoryModel categoryModel = getCabCategoryLive().getValue();
        if (categoryModel != null && categoryModel.categoryList != null) {
            for (CategoryInfo categoryInfo : categoryModel.categoryList) {
                categoryInfo.offerCouponText = null;
            }
        }
        getCabCategoryLive().setValue(categoryModel);
    }

    /**
     * isCleared is reset before the observers are registered. The categories and pricing streams
     * go through EventObserver, while availability and consent are observed directly.
     */
    @Override
    public void observeViewModel() {
        isCleared = false;
        super.observeViewModel();
        cityRides.getCategoriesLiveData().observe(this, new EventObserver<>
                (resource -> CityRidesViewModel.this.handleCategoriesResult(resource)));
        cityRides.getAvailabilityLiveData().observe(this, resource ->
                CityRidesViewModel.this.handlePricingResult(resource));
        cityRides.getPricingLiveData().observe(this, new EventObserver<>
                (resource -> CityRidesViewModel.this.handleFareResult(resource)));
        cityRides.getConsentLiveData().observe(this, resource ->
                CityRidesViewModel.this.handleInsuranceResult(resource));
    }


    /**
     * Stores the coin-redemption toggle only while the bookable flag is still null, so the user's
     * later choice is not overwritten.
     */
    private void storeCoinRedemption(PricingResponseData resource) {
        if (resource != null && rideState.getBookableFlag().getValue() == null) {
            setFareConsent(resource.getCoinRedemptionToggle());
        }
    }

    /**
     * Sets the seat count without rebuilding the cards, unlike updateSeatCount.
     */
    @Override
    public void setCardCount(int count) {
        cityRides.seatCount = count;
    }

    /**
     * Starts a categories request with buildPricingParams, the fare id, the sync mode, the
     * insurance-skip flag, the device, pickup and drop locations, and the timeout as a string,
     * such as "30000".
     */
    @Override
    public void setCategoryConsent(String fareId, boolean toSkipInsurance) {
        Map<String, Object> pricingParam = buildPricingParams();
        cityRides.requestCategories(pricingParam, fareId, isSyncEnabled(), toSkipInsurance,
                rideState.getDeviceLocation().getValue(), getPickupLocationLive().getValue(),
                getDropLocationLive().getValue(), String.valueOf(getRequestTimeout()));
    }

    /**
     * Only stores the tip choice. The next buildPricingRequest or buildBookingData picks it up.
     */
    @Override
    public void updateFare(String packageId, String packageType, double tipAmount) {
        tipPackageId = packageId;
        tipPackageType = packageType;
        this.tipAmount = tipAmount;
    }

    /**
     * Lists every contact except the one at index 0 and the one at the rider index. Example: four
     * contacts with rider index 2 give contacts 1 and 3.
     */
    public List<CreateBookingRequest.RiderInfo> getBfseContacts() {
        List<ContactsDetails> contactsDetailsList = rideState.getContacts();
        int riderIndex = rideState.getContactIndex();
        List<CreateBookingRequest.RiderInfo> riderInfoList = new ArrayList<>();

        if (!contactsDetailsList.isEmpty()) {
            for (int index = 0; index < contactsDetailsList.size(); index++) {
                if (index != 0 && index != riderIndex) {
                    CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
                    riderInfo.name = contactsDetailsList.get(index).contactName;
                    riderInfo.phone = contactsDetailsList.get(index).contactNumber;
                    riderInfoList.add(riderInfo);
                }
            }
        }
        return riderInfoList;
    }

    /**
     * Returns the contact at the rider index, or an empty RiderInfo when there are no contacts.
     */
    public CreateBookingRequest.RiderInfo getBfseRiderDetail() {
        CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
        if (!rideState.getContacts().isEmpty()) {
            ContactsDetails contactsDetails = rideState.getContacts().get(rideState.getContactIndex());
            riderInfo.name = contactsDetails.contactName;
            riderInfo.phone = contactsDetails.contactNumber;
        }
        return riderInfo;
    }

    @Override
    public boolean isBookingActive() {
        return isSyncEnabled();
    }

    /**
     * The position is taken as the seat count, and the cards are rebuilt only when it changes.
     */
    @Override
    public void onCardSelected(int position) {
        if (cityRides.seatCount != position) {
            updateSeatCount(position);
        }
    }

    private void updateSeatCount(int count) {
        cityRides.seatCount = count;
        setLoading(true);
    }

    /**
     * Writes the repository flag that guards the one-time metadata block in
     * handleCategoriesResult.
     */
    @Override
    public void setPricingLoading(boolean b) {
        cityRides.getLoadingLiveData().setValue(b);
    }

    /**
     * Picks the category to highlight. The user's choice wins when it is non-empty and either no
     * categories exist or it is listed. With no categories the user's value is returned even if
     * empty. Next comes the default category when listed, then the first non-empty id, and ""
     * without a response. Example: user "x", categories [a, b], default "b" gives "b". Default "z"
     * gives "a".
     */
    public String resolveCategory() {
        CabAvailabilityResponse response = getDiscoveryLive().getValue();
        String userSelectedCity = getCategoryIdLive().getValue();
        String categoryId = "";

        if (response != null) {
            List<CategoriesData> categories = response.getCategoriesData();
            if (!TextUtils.isEmpty(userSelectedCity) && (!ObjectsUtils.d(categories)
                    || containsCategory(userSelectedCity, categories))) {
                return userSelectedCity;
            }
            if (!ObjectsUtils.d(categories)) {
                return userSelectedCity;
            }
            String defaultCategoryId = response.getDefaultCategory();
            for (CategoriesData data : categories) {
                // fall back to the first category when the default one is not listed
                if (TextUtils.isEmpty(categoryId)) {
                    categoryId = data.getId();
                }
                if (ObjectsUtils.c(data.getId())
                        && data.getId().equalsIgnoreCase(defaultCategoryId)) {
                    // Returns the server's default id, not the matching entry's own id, which may
                    // differ in case.
                    return defaultCategoryId;
                }
            }
        }
        return categoryId;
    }

    @Override
    public CouponApplyResponse getCoupon() {
        return cityRides.getAppliedCoupon();
    }

    /**
     * Returns the rate-card entry under the category's default fare key, or null when the pricing,
     * the map or the entry is missing.
     */
    @Override
    public FareBreakUp getPricingSection(String categoryId) {
        Pricing pricing = getPricing(categoryId);
        if (pricing != null) {
            HashMap<String, FareBreakUp> rateCard = pricing.getRateCard();
            if (rateCard != null && rateCard.get(getDefaultFareKey(categoryId)) != null) {
                return rateCard.get(getDefaultFareKey(categoryId));
            }
        }
        return null;
    }

    /**
     * Works like getPricingSection but reads the fare breakup map, so setLoading uses it to decide
     * whether fare info shows.
     */
    @Override
    public FareBreakUp getFareBreakUp(String categoryId) {
        Pricing pricing = getPricing(categoryId);
        if (pricing != null) {
            HashMap<String, FareBreakUp> rateCard = pricing.getFareBreakUp();
            if (rateCard != null && rateCard.get(getDefaultFareKey(categoryId)) != null) {
                return rateCard.get(getDefaultFareKey(categoryId));
            }
        }
        return null;
    }

    /**
     * Proceeds with the category and then clears the pending pickup review.
     */
    @Override
    public void showUpsellSheet() {
        proceedWithCategory();
        rideState.pickupReviewPending = false;
    }

    /**
     * For a foreground call, old pricing is cleared and the cards rebuilt without fares before the
     * fetch. A background call keeps the current fares. Both fetch pricing again.
     */
    @Override
    public void showBlockerSheet() {
        if (customerSession != null && !customerSession.isBackgroundPricingCall) {
            getPricingDataLive().setValue(null);
            setLoading(true);
        }
        onCategoryChanged();
    }

    /**
     * Fetches pricing with the current request and analytics params, then republishes the pickup
     * location to the location LiveData.
     */
    @Override
    public void onCategoryChanged() {
        cityRides.fetchPricing(buildPricingRequest(), rideState.getDeviceLocation().getValue(), buildAnalyticsParams());
        getLocationLive().setValue(getPickupLocationLive().getValue());
    }

    /**
     * Old pricing is cleared and the cards rebuilt, then pricing is fetched again for the current
     * selection.
     */
    public void refreshFares() {
        getPricingDataLive().setValue(null);
        setLoading(true);
        onCategoryChanged();
    }
}
