/*
 * Turns an outstation category response from the repository into the card list the category screen
 * shows. Repository results arrive in onCategoryModelResult, which stores the model, publishes
 * metadata and trip info, and calls setLoading. setLoading merges groups, categories, fares, tags,
 * coupons and feature templates into one CabCategoryModel. A change of the selected category tells
 * the repository the new source and rebuilds the list. buildEstimateParams assembles the estimate
 * payload from pickup, drop, ride state and coupon data for the category fetch. fetchFareEstimate
 * asks the repository for calendar timings and may push the leave time out for assured categories.
 */
package yoda.rearch.category.outstation.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;

import daltetia.cabcategory.CategoryType;
import daltetia.model.CategoryInfo;
import daltetia.model.OptionModel;
import daltetia.search.booking.BookingSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import yoda.rearch.CategoryListSize;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.CarModel;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.CarsData;
import yoda.rearch.models.DiscoveryCategoryCta;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.OutstationInfo;
import yoda.rearch.models.outstation.category.CategoryInfoModel;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.models.pricing.ApplicableOffers;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.Coupon2;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FooterData;
import yoda.rearch.models.pricing.FooterDataKt;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingMerchandisingData;
import yoda.rearch.models.pricing.Tags;
import yoda.rearch.navigation.core.NavigationController;
import yoda.utils.ObjectsUtils;

public class OutstationCategoryViewModel extends CategoryBaseViewModel {
    /**
     * Kept with its concrete OutstationRepository type so that the outstation-only members used
     * here (categoryLoaded, setSource, fetchCalendarTiming, the insurance data) can be reached.
     */
    private final OutstationRepository repository3;
    /**
     * Each LiveData field here is created lazily by its getter, so reach them only through the
     * getters; the fields stay null until the first call.
     */
    private MutableLiveData<OutstationInfo> outstationInfo;
    private MutableLiveData<Resource<CalendarTimingModel, HttpsErrorCodes>> calendarTimingResult;
    private MutableLiveData<String> selectedCategory;
    private MutableLiveData<OutstationCategoryModel> categoryModel;
    private MutableLiveData<CalendarTimingModel> calendarTiming;
    private MutableLiveData<CalendarType> calendarType;

    public OutstationCategoryViewModel(OutstationRepository repository, RideServiceViewModel rideState, NavigationController navigationController) {
        super(repository, rideState, navigationController);
        this.repository3 = repository;
        getSearchBarLive().setValue(BookingSearchBar.RideType.Outstation);
        sendCategoryAnalytics();
        // Must run after repository3 is assigned, because the observers it registers read and
        // write that repository.
        observeViewModel();
    }

    /**
     * Returns the car model names joined by ", ", or "" when the cars data is null, not valid or
     * has no models.
     */
    private String joinCarModelNames(CarsData carsData) {
        if (carsData != null && carsData.isValid()) {
            StringBuilder stringBuilder = new StringBuilder();
            List<CarModel> modelList = carsData.getCarModels();
            if (modelList != null && modelList.size() > 0) {
                for (CarModel model : modelList) {
                    stringBuilder.append(model.getName());
                    stringBuilder.append(", ");
                }
            }
            // For models "A" and "B" the builder holds "A, B, "; the comma at length minus two is
            // removed, giving "A, B " with a trailing space. An empty builder fails the length
            // check and becomes "".
            if (stringBuilder.length() > 1 && stringBuilder.charAt(stringBuilder.length() - 2) == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 2);
            }
            return stringBuilder.toString();
        }

        return "";
    }

    /**
     * The first flag takes precedence: true gives NON_SELECTION_OUTSTATION whatever the second
     * flag is. Only the second flag gives PRO_CATEGORY_TEMPLATE, and neither gives DEFAULT.
     */
    private CategoryType getCardType(boolean hasAssurance, boolean hasPro) {
        if (hasAssurance) {
            return CategoryType.NON_SELECTION_OUTSTATION;
        } else if (hasPro) {
            return CategoryType.PRO_CATEGORY_TEMPLATE;
        }
        return CategoryType.DEFAULT;
    }

    /**
     * Returns null when the map is null or empty, or when it has no entry for the id.
     */
    private FeaturesItem getAssuredDisclaimerData(HashMap<String, FeaturesItem> data, String id) {
        if (ObjectsUtils.isNotEmptyMap(data)) {
            return data.get(id);
        }
        return null;
    }

    private ArrayList<FeaturesItem> getCategoryFeatureTemplates(HashMap<String, ArrayList<FeaturesItem>> data, String id) {
        if (ObjectsUtils.isNotEmptyMap(data)) {
            return data.get(id);
        }
        return null;
    }

    /**
     * Uses the stored category id when it is non-empty. Otherwise it takes the model's default
     * category if a category with that id (case-insensitive) exists, else the first category's id,
     * else "". With no stored id this reads model.defaultCategory, so it expects the category
     * model to be set; setLoading calls it only after checking that.
     */
    private String resolveSelectedCategoryId() {
        OutstationCategoryModel model = getCategoryModelLiveData().getValue();
        String categoryId = getCategoryIdLive().getValue();
        if (TextUtils.isEmpty(categoryId)) {
            String defaultCategoryId = model.defaultCategory;
            String firstCategoryId = "";
            if (ObjectsUtils.isNotEmptyList(model.categories)) {
                for (CategoriesData category : model.categories) {
                    if (TextUtils.isEmpty(firstCategoryId)) {
                        firstCategoryId = category.getId();
                    }
                    boolean isDefaultCategory =
                            ObjectsUtils.isNotEmpty(category.getId())
                                    && category.getId().equalsIgnoreCase(defaultCategoryId);
                    if (isDefaultCategory) {
                        return defaultCategoryId;
                    }
                }
            }
            return firstCategoryId;
        } else {
            return categoryId;
        }
    }

    private void onInsuranceResult(final Resource<UpdateConsentResponse, HttpsErrorCodes> result) {

    }

    /**
     * Posts a fresh, empty analytics data object; postValue lets observers receive it even though
     * the constructor runs before any observer is attached.
     */
    private void sendCategoryAnalytics() {
        CategoryAnalytics.CategoryAnalyticsData categoryAnalyticsData = new CategoryAnalytics.CategoryAnalyticsData();
        getAnalyticsLive().postValue(categoryAnalyticsData);
    }

    /**
     * Shows the category progress while the outstation categories are fetched, as city rides do.
     */
    private void onCategoriesLoading() {
        getProgressLive().setValue(true);
    }

    /**
     * Null resources are ignored. LOADING clears the current card list and shows progress. SUCCESS
     * with data stores the model and rebuilds. Any other state falls through the switch and does
     * nothing.
     */
    private void onCategoryModelResult(final Resource<OutstationCategoryModel, HttpsErrorCodes> data) {
        if (data == null) return;
        switch (data.state) {
            case "LOADING": {
                getCabCategoryLive().setValue(null);
                onCategoriesLoading();

                break;
            }
            case "SUCCESS": {
                if (ObjectsUtils.isNonNull(data.getData())) {
                    getCategoryModelLiveData().setValue(data.getData());
                    getPackageIdLive().setValue(data.getData().allocationTitleText);
                    getUpsellTypeLive().setValue(data.getData().categoryAssetMapKey);
                    // When the response carries error cards, only the first goes to the ride
                    // state's allocation config. No list is built and categoryLoaded is left
                    // unchanged.
                    if (ObjectsUtils.isNotEmptyList(getCategoryModelLiveData().getValue().errorCards)) {
                        rideState.getAllocationConfigLive().setValue(getCategoryModelLiveData().getValue().errorCards.get(0));
                    } else {
                        // Metadata, merchandising config and city params are published only on the
                        // first successful load. Later refreshes reuse the published values until
                        // categoryLoaded is reset in onCleared or clearData.
                        if (!repository3.categoryLoaded) {
                            getCategoryMetadataLive().setValue(getCategoryModelLiveData().getValue().catMetadata);
                            getCategoryConfig().setValue(getCategoryModelLiveData().getValue().merchandisingCategoryData);
                            getCityParamsLive().setValue(getCategoryModelLiveData().getValue().featureTemplate);
                        }
                        updateOutstationInfo(data.getData());
                        setLoading(true);
                        // Set after the rebuild, so the first rebuild runs with the newly
                        // published metadata and city params.
                        repository3.categoryLoaded = true;
                    }
                }
            }
        }
    }

    /**
     * Pre-booking data, when present, supplies the leave date, the return date and both pickup
     * timing lists. Otherwise the server model supplies the pickup time and timings, and no return
     * date is set. Minimum trip time and trip types always come from the model.
     */
    private void updateOutstationInfo(OutstationCategoryModel data) {
        OutstationInfo outstationInfo = new OutstationInfo();
        PreBookingData preBookingData = rideState.getPreBookingDataLive().getValue();
        if (ObjectsUtils.isNonNull(preBookingData)) {
            outstationInfo.leaveDate = preBookingData.leaveTimeMillis;
            outstationInfo.pickupTimings = preBookingData.pickupTimings;
            outstationInfo.assuredPickupTimings = preBookingData.assuredPickupTimings;
            outstationInfo.returnDate = preBookingData.returnTimeMillis;
        } else {
            outstationInfo.leaveDate = data.pickupTime;
            outstationInfo.pickupTimings = data.pickupTimings;
            outstationInfo.assuredPickupTimings = data.assuredPickupTimings;
            // The model's asapZone is written into the ride state's loading LiveData only while it
            // is still null, so the first value received is kept across later responses.
            if (rideState.getLoadingLive().getValue() == null) {
                rideState.getLoadingLive().setValue(data.asapZone);
            }
        }

        outstationInfo.minTripTime = data.minTripTime;
        outstationInfo.tripTypes = data.tripTypes;
        getOutstationInfoLiveData().setValue(outstationInfo);
    }

    public MutableLiveData<CalendarType> getCalendarTypeLiveData() {
        if (calendarType == null) {
            calendarType = new MutableLiveData<>();
        }

        return calendarType;
    }

    public MutableLiveData<CalendarTimingModel> getCalendarTimingLiveData() {
        if (calendarTiming == null) {
            calendarTiming = new MutableLiveData<>();
        }

        return calendarTiming;
    }

    public MutableLiveData<Resource<CalendarTimingModel, HttpsErrorCodes>> getCalendarTimingResultLiveData() {
        if (calendarTimingResult == null) {
            calendarTimingResult = new MutableLiveData<>();
        }

        return calendarTimingResult;
    }

    public MutableLiveData<OutstationCategoryModel> getCategoryModelLiveData() {
        if (categoryModel == null) {
            categoryModel = new MutableLiveData<>();
        }

        return categoryModel;
    }

    /**
     * Only the drop is turned into a waypoint map of "lat" and "lng". The caller checks drop for
     * null; a drop with null coordinates gives an empty list.
     */
    private List<HashMap<String, Object>> buildWaypoints(LocationData drop) {
        ArrayList<LocationData> locations = new ArrayList<>();
        locations.add(drop);
        List<HashMap<String, Object>> waypoints = new ArrayList<>();
        for (LocationData location : locations) {
            // A latitude or longitude of exactly 0.0 is treated as unset, so such a drop is left
            // out and the list is empty.
            if (location.getLatLng() != null && location.getLatLng().longitude != 0.0
                    && location.getLatLng().latitude != 0.0) {
                HashMap<String, Object> point = new HashMap<>();
                point.put("lat", location.getLatLng().latitude);
                point.put("lng", location.getLatLng().longitude);
                waypoints.add(point);
            }
        }
        return waypoints;
    }

    /**
     * Builds the estimate request map. The "pickup" entry is added only when pickup has
     * coordinates. Mode and time are added only when pre-booking data exists, and zone and point
     * ids only when they are non-empty.
     */
    private Map<String, Object> buildEstimateParams(LocationData pickup, LocationData drop) {
        Map<String, Object> estimateParams = new HashMap<>();

        Map<String, Object> pickupMap = new HashMap<>();
        if (pickup != null && pickup.getLatLng() != null) {
            pickupMap.put("lat", pickup.getLatLng().latitude);
            pickupMap.put("lng", pickup.getLatLng().longitude);
            PreBookingData preBookingData = rideState.getPreBookingDataLive().getValue();
            if (ObjectsUtils.isNonNull(preBookingData)) {
                pickupMap.put("mode", "NOW".toLowerCase());
                // Converts milliseconds to whole seconds by integer division, so a leaveTimeMillis
                // of 90500 is sent as "90".
                pickupMap.put("time", String.valueOf(preBookingData.leaveTimeMillis / 1000));
            }
            if (ObjectsUtils.isNotEmpty(pickup.zoneId)) pickupMap.put("zone_id", pickup.zoneId);
            if (ObjectsUtils.isNotEmpty(pickup.zonePointId))
                pickupMap.put("point_id", pickup.zonePointId);
            estimateParams.put("pickup", pickupMap);
        }

        if (drop != null) {
            estimateParams.put("waypoints", buildWaypoints(drop));
        }

        if (rideState.getLoadingLive() != null)
            estimateParams.put("asap_outstation_zone", rideState.getLoadingLive().getValue());

        // "0" when the selected category equals "two_way" ignoring case, and "-1" for any other
        // value, including null.
        estimateParams.put("no_of_days", "two_way".equalsIgnoreCase(getSelectedCategoryLiveData().getValue()) ? "0"
                : "-1");

        estimateParams.put("discovery_tab", "outstation");
        // For "two_way" this sends the ride state's promo code value under this key; for anything
        // else the key is present with a null value.
        estimateParams.put("ride_estimate_time_hrs", "two_way".equalsIgnoreCase
                (getSelectedCategoryLiveData().getValue()) ? rideState.getPromoCodeLive().getValue() : null);
        Map<String, CategoryMetadata> metadata = getCategoryMetadataLive().getValue();
        if (metadata != null && metadata.size() > 0)
            estimateParams.put("category_metadata", metadata);

        estimateParams.put("profile", rideState.getRideCategory());
        CorpReasons reasons = rideState.getCorpReasons();
        // Added only for corporate rides with reasons; either field may be absent, so the map can
        // be empty.
        if (rideState.corpRide && reasons != null) {
            HashMap<String, String> map = new HashMap<>();
            if (ObjectsUtils.isNotEmpty(reasons.reason))
                map.put("ride_reason", reasons.reason);
            if (ObjectsUtils.isNotEmpty(reasons.expenseCode))
                map.put("corp_expense_code", reasons.expenseCode);
            estimateParams.put("corporate", map);
        }

        // Coupon code and applicable categories come from the repository's applied coupon and are
        // sent only when one exists.
        if (getCoupon() != null) {
            estimateParams.put("coupon_code", getCoupon().getCode());
            estimateParams.put("coupon_applicable_categories", getCoupon().getApplicableCategories());
        }

        return estimateParams;
    }

    /**
     * Returns false for a null or empty list instead of searching it.
     */
    public boolean containsCategory(ArrayList<String> assuredList, String id) {
        if (ObjectsUtils.isNotEmptyList(assuredList)) return assuredList.contains(id);

        return false;
    }

    @Override
    public FareBreakUp getPricingSection(String categoryId) {
        return null;
    }

    /**
     * Takes two lookups. The first finds the category's info in catMap by categoryId. The second
     * finds that info's fare estimate keyed by the currently selected category value, not by
     * categoryId. Any missing link in the chain returns null.
     */
    public Pricing getPricingForCategory(String categoryId) {
        String defaultCategoryId = getSelectedCategoryLiveData().getValue();
        OutstationCategoryModel categoryModel = getCategoryModelLiveData().getValue();

        if (ObjectsUtils.isNonNull(categoryModel)) {
            HashMap<String, CategoryInfoModel> catMap = categoryModel.catMap;
            if (ObjectsUtils.isNotEmptyMap(catMap)) {
                CategoryInfoModel categoryInfoModel = catMap.get(categoryId);
                if (ObjectsUtils.isNonNull(categoryInfoModel)) {
                    HashMap<String, CategoryInfoModel.OutstationPricing> fareEstimates = categoryInfoModel.fareEstimates;
                    if (ObjectsUtils.isNotEmptyMap(fareEstimates)) {
                        CategoryInfoModel.OutstationPricing pricing = fareEstimates.get(defaultCategoryId);
                        if (ObjectsUtils.isNonNull(pricing)) return pricing.pricing;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getCouponCode() {
        // couponCode is filled in by setLoading from the pricing coupon, so this returns null
        // until a list has been built with a coupon for the selected card.
        if (getSelectedCategoryInfo() != null) {
            return getSelectedCategoryInfo().couponCode;
        }
        return null;
    }

    @Override
    public void showUpsellSheet() {

    }


    @Override
    public void showBlockerSheet() {

    }

    @Override
    public void setCardCount(int position) {

    }

    private MutableLiveData<String> bookingTypeLive;

    /**
     * The booking type (first unserviceable reason) of the selected category.
     */
    public MutableLiveData<String> getBookingTypeLive() {
        if (bookingTypeLive == null) bookingTypeLive = new MutableLiveData<>();
        return bookingTypeLive;
    }

    public MutableLiveData<String> getSelectedCategoryLiveData() {
        if (!ObjectsUtils.isNonNull(selectedCategory)) selectedCategory = new MutableLiveData<>();
        return selectedCategory;
    }

    @Override
    public void observeViewModel() {
        super.observeViewModel();
        // Each repository category result is routed into onCategoryModelResult, which owns the
        // LOADING/SUCCESS handling.
        repository3.getCategoryLiveData().observe(this, new Observer<Resource<OutstationCategoryModel, HttpsErrorCodes>>() {
            @Override
            public void onChanged(Resource<OutstationCategoryModel, HttpsErrorCodes> outstationCategoryModelHttpsErrorCodesResource) {
                onCategoryModelResult(outstationCategoryModelHttpsErrorCodesResource);
            }
        });
        getSelectedCategoryLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A new selection becomes the repository source first, and then the list is
                // rebuilt, so pricing lookups keyed by the selection see the new value.
                repository3.setSource(s);
                setLoading(true);
            }
        });
        repository3.getInsuranceLiveData().observe(this, result -> onInsuranceResult(result));
    }

    @Override
    public String getCategorySubText() {
        return super.getCategorySubText();
    }

    @Override
    public void refreshCategory() {

    }

    /**
     * Resolves pricing through getPricingForCategory and returns the breakup stored under the
     * default fare key for that id. Null at any step gives null, and setLoading uses that to hide
     * the fare info.
     */
    @Override
    public FareBreakUp getFareBreakUp(String id) {
        Pricing pricing = getPricingForCategory(id);
        if (ObjectsUtils.isNonNull(pricing)) {
            HashMap<String, FareBreakUp> map = pricing.getFareBreakUp();
            if (ObjectsUtils.isNotEmptyMap(map)) {
                return map.get(getDefaultFareKey(id));
            }
        }

        return null;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Resets the first-load flag so the next SUCCESS handled over this repository publishes
        // metadata, config and city params again.
        repository3.categoryLoaded = false;
    }

    @Override
    public CouponApplyResponse getCoupon() {
        return repository3.getAppliedCoupon();
    }

    @Override
    public void setCategoryConsent(String id, boolean accepted) {
        // The categories are fetched with the same estimate payload used for fares, built from the
        // current pickup and drop; accepted forces a fetch even once they are loaded.
        repository3.fetchCategoriesIfNeeded(buildEstimateParams(getPickupLocationLive().getValue(), getDropLocationLive().getValue()), id, accepted);
    }

    @Override
    public void clearData() {
        // Observers are removed before the category value is nulled, so this view model does not
        // receive the cleared value. The insurance value is nulled before its observers go, but
        // its handler does nothing with it.
        repository3.categoryLoaded = false;
        repository3.getCategoryLiveData().removeObservers(this);
        repository3.getCategoryLiveData().setValue(null);
        repository3.getInsuranceLiveData().setValue(null);
        repository3.getInsuranceLiveData().removeObservers(this);
    }

    @Override
    public void onCategoryChanged() {

    }

    @Override
    public boolean isCabAvailable() {
        // Always reports a cab as available for outstation.
        return true;
    }

    @Override
    public void setPricingLoading(boolean loading) {

    }

    @Override
    public void updateFare(String id, String fare, double upfrontValue) {

    }

    public void fetchFareEstimate() {
        // Reads leaveTimeMillis without a null check, so pre-booking data and the category model
        // must both be set before this is called.
        long leaveDate = rideState.getPreBookingDataLive().getValue().leaveTimeMillis;
        // The absolute difference treats a leave time in the past the same as one equally far in
        // the future.
        long timeToLeaveDate = Math.abs(System.currentTimeMillis() - leaveDate);
        long timeToLeaveDateInMins = TimeUnit.MILLISECONDS.toMinutes(timeToLeaveDate);

        boolean isAssuredCategory = getSelectedCategoryInfo() != null && getSelectedCategoryInfo().isAssuredCategory;
        int assurePickupInterval = getAssurancePickupInterval();

        // Assured categories push the leave date out by the assurance pickup interval when it is too close
        if (isAssuredCategory && timeToLeaveDateInMins < assurePickupInterval) {
            // With an interval of 60 and a leave time 20 minutes away, an assured category moves
            // the leave time 60 minutes later, to 80 minutes from now. At 60 minutes or more away
            // it is left as is.
            leaveDate += TimeUnit.MINUTES.toMillis(assurePickupInterval);
        }

        // The repository delivers the result into the calendar timing result LiveData, so
        // observers of that LiveData get the timings rather than a return value.
        repository3.fetchCalendarTiming(getCalendarTimingResultLiveData(), leaveDate, getCategoryModelLiveData().getValue().minTripTime, BookingRepository.getInstance().getBookingIdLive().getValue());

    }

    @Override
    public void setLoading(boolean loading) {
        // The loading flag is ignored. The list is rebuilt only when a category model exists and
        // the view model is enabled (the forced payment sheet disables it).
        OutstationCategoryModel model = getCategoryModelLiveData().getValue();
        // isReady is cleared at the start of every rebuild. When catGroup is null, nothing at all
        // is posted.
        if (model != null && isEnabled) {
            isReady = false;
            String finalCategoryId;
            // A preferred category from pre-booking data overrides both the stored selection and
            // the model default for marking the selected card.
            if (ObjectsUtils.isNonNull(rideState.getPreBookingDataLive().getValue())
                    && ObjectsUtils.isNotEmpty(rideState.getPreBookingDataLive().getValue().preferredCategoryId)) {
                finalCategoryId = rideState.getPreBookingDataLive().getValue().preferredCategoryId;
            } else {
                finalCategoryId = resolveSelectedCategoryId();
            }

            List<CategoryGroup> categoryGroups = model.catGroup;
            ArrayList<CategoryInfo> sortedCategoryList = new ArrayList<>();
            CabCategoryModel categoryModel = new CabCategoryModel();
            if (categoryGroups != null) {
                categoryModel.defaultCategory = finalCategoryId;
                // Counts only category cards, starting at 1; group headers do not advance it.
                int categoryPosition = 1;
                for (CategoryGroup group : categoryGroups) {
                    if (ObjectsUtils.isNotEmptyList(group.getCategoryIds())) {
                        if (ObjectsUtils.isNotEmpty(group.getId())) {
                            // A header entry is added only for groups that have an id and at least
                            // one category id. Groups with no category ids add nothing.
                            sortedCategoryList.add(buildHeaderInfo(group.getText(), group.getId(), null));
                        }

                        for (String categoryId : group.getCategoryIds()) {
                            List<CategoriesData> list = filterCategories(categoryId,
                                    getCategoryModelLiveData().getValue().categories);
                            CategoryInfo info = new CategoryInfo();
                            if (ObjectsUtils.isNotEmptyList(list)) {
                                for (CategoriesData categoriesData : list) {
                                    info.groupId = group.getId();
                                    info.catId = categoriesData.getId();
                                    info.categoryName = categoriesData.getDisplayName();
                                    /*
                                     * Setting flag for showing drop mode text in cab card.
                                     */
                                    info.dropMode = categoriesData.getDropMode();
                                    info.isDropSkipEnable = categoriesData.isDropModeSkip() != null ? categoriesData.isDropModeSkip() : false;
                                    info.isRideLaterEnabled = categoriesData.isRideLaterEnabled() != null ?
                                            categoriesData.isRideLaterEnabled() : false;
                                    info.isNewBannerEnabled = categoriesData.isBannerEnabled();
                                    info.assetsKeyName = model.categoryAssetMapKey;
                                    // Fares from the base fare data are applied first. The pricing
                                    // fare further down overwrites the same fields whenever it
                                    // exists for the default fare key.
                                    CategoryFare categoryFare = getFare(info.catId);
                                    if (categoryFare != null) {
                                        info.rightText = categoryFare.getFareText();
                                        info.strikeText = categoryFare.getStrikeFareText();
                                        info.fareDesc = categoryFare.getFareDesc();
                                        info.upfrontFare = parseFare(categoryFare.getValue());
                                        info.formattedText = categoryFare.getFormattedText();
                                    }
                                    FooterData footerData = getFooter(categoryId);
                                    if (footerData != null) {
                                        CategoryInfo.FooterData data = new CategoryInfo.FooterData();
                                        data.text = footerData.getText();
                                        data.fareText = FooterDataKt.getFooterFareText(footerData, rideState.isBookable());
                                        data.imgUrl = footerData.getImageUrl();
                                        info.footerData = data;
                                    }
                                    MerchandisingData merchandisingData = getMerchandisingItem(categoryId);
                                    info.categoryDescription = (merchandisingData != null) ? merchandisingData.getDisplayText() : "";
                                    info.carModels = (merchandisingData != null) ? joinCarModelNames(merchandisingData.getCars()) : "";
                                    info.bookingCtaText = categoriesData.getBookButtonText();
                                    info.unServiceableReasons = categoriesData.getUnServiceableReasons();
                                    String bookingType = getBookingType(categoriesData.getUnServiceableReasons());
                                    // A card is disabled only when its booking type equals
                                    // CURRENTLY_UNAVAILABLE, ignoring case.
                                    info.isDisabled = ObjectsUtils.isNotEmpty(bookingType) && bookingType.equalsIgnoreCase("CURRENTLY_UNAVAILABLE");
                                    // The booking type LiveData follows the selected category
                                    // value, not finalCategoryId, so a preferred pre-booking
                                    // category does not set it.
                                    if (categoryId.equals(getSelectedCategoryLiveData().getValue())) {
                                        getBookingTypeLive().setValue(bookingType);
                                    }
                                    info.isToShowFareInfo = getFareBreakUp(categoryId) != null;
                                    Tags categoryTags = getCategoryTags(categoryId);
                                    if (categoryTags != null) {
                                        info.isPassEnabled = categoryTags.getPass();
                                        info.isCouponEnabled = categoryTags.getCoupon();
                                        info.surchargeTagType = categoryTags.getPeakType();
                                    } else {
                                        info.isPassEnabled = false;
                                        info.isCouponEnabled = false;
                                        info.surchargeTagType = null;

                                    }

                                    DiscoveryCategoryCta cta = getDiscoveryCta(categoryId, getCategoryModelLiveData().getValue().discoveryCategoryCta);
                                    if (cta != null) {
                                        info.rideNowEnable = cta.getRideNowEnabled();
                                        info.retryEnabled = cta.getRetryEnabled();
                                    }
                                    String eta = getDisplayEta2(categoryId, getCategoryModelLiveData().getValue().discoveryData);
                                    // With sync enabled, a non-empty ETA is shown and hides the
                                    // retry loader. A missing ETA shows the loader only when the
                                    // CTA enabled retry. With sync disabled, the sub text is
                                    // cleared.
                                    if (isSyncEnabled()) {
                                        if (ObjectsUtils.isNotEmpty(eta)) {
                                            info.rightSubText = eta;
                                            info.showRetryLoader = false;
                                        } else {
                                            info.showRetryLoader = info.retryEnabled;
                                        }
                                    } else {
                                        info.rightSubText = "";
                                    }
                                    boolean isAssuredCategory = containsCategory(model.assuranceApplicableCategories, categoryId);
                                    info.isAssuredCategory = isAssuredCategory;
                                    ArrayList<FeaturesItem> templates = getCategoryFeatureTemplates(model.categoryFeatureTemplates, categoryId);
                                    // bookingReviewDisabled goes in as the first flag and takes
                                    // precedence over the assured check.
                                    info.cardType = getCardType(model.bookingReviewDisabled, isAssuredCategory);
                                    Pricing pricing = getPricingForCategory(categoryId);
                                    if (pricing != null) {
                                        HashMap<String, CategoryFare> pres = pricing.getFare();
                                        CategoryFare fare = null;
                                        if (pres != null && pres.get(getDefaultFareKey(categoryId)) != null) {
                                            fare = pres.get(getDefaultFareKey(categoryId));
                                        }
                                        // isCouponEnabled from the tags is replaced here: it
                                        // becomes true only if the fare has strike or formatted
                                        // text. A coupon below can still force it to true.
                                        if (fare != null) {
                                            info.rightText = fare.getFareText();
                                            info.isCouponEnabled = ObjectsUtils.isNotEmpty(fare.getStrikeFareText())
                                                    || ObjectsUtils.isNotEmpty(fare.getFormattedText());
                                            info.strikeText = fare.getStrikeFareText();
                                            info.fareDesc = fare.getFareDesc();
                                            info.upfrontFare = parseFare(fare.getValue());
                                            info.formattedText = fare.getFormattedText();
                                        }
                                        Coupon2 coupon = pricing.getCoupon();
                                        if (coupon != null) {
                                            // Any pricing coupon enables the coupon flag
                                            // regardless of tags or fare text.
                                            info.isCouponEnabled = true;
                                            info.couponCode = coupon.getCode();
                                            info.couponType = coupon.getType();
                                            info.offerCouponText = coupon.getOfferCouponText();
                                        }
                                        PeakPricing peakPricing = pricing.getPeakPricing();
                                        if (peakPricing != null) {
                                            info.surchargeOriginalValue = peakPricing.getOriginalValue();
                                            info.surchargeApplicableValue = peakPricing.getApplicableValue();
                                            info.surchargeType = peakPricing.getType();
                                        }
                                        PricingMerchandisingData pricingMerchandisingData = pricing.getPricingMerchandisingData();
                                        if (pricingMerchandisingData != null)
                                            info.pricingDescription = pricingMerchandisingData.getDisplayText();
                                        ApplicableOffers applicableOffers = pricing.getApplicableOffers();
                                        if (applicableOffers != null) {
                                            // A missing interval falls back to 2000 milliseconds
                                            // of offer rotation.
                                            info.offerInterval = ObjectsUtils.isNonNull(applicableOffers.getInterval()) ? applicableOffers.getInterval() : 2000L;
                                            info.displayTexts = applicableOffers.getDisplayTexts();
                                        }
                                    }

                                    // Category feature templates take priority. City param icons
                                    // are used only when the category has no templates, and a list
                                    // is set only when it is non-empty.
                                    if (ObjectsUtils.isNotEmptyList(templates)) {
                                        ArrayList<OptionModel> models = new ArrayList<>();
                                        for (FeaturesItem item : templates) {
                                            models.add(new OptionModel(item.getIconUrl(), item.getText(), "merchandise"));
                                        }
                                        if (models.size() > 0) info.benefitList = models;
                                    } else if (ObjectsUtils.isNotEmptyMap(getCityParamsLive().getValue())) {
                                        ArrayList<OptionModel> iconList = getCategoryIcons(getCityParamsLive().getValue().get(categoryId));
                                        if (iconList.size() > 0) info.benefitList = iconList;
                                    }

                                    FeaturesItem assuredData = getAssuredDisclaimerData(model.assuredDisclaimerData, categoryId);
                                    if (assuredData != null) {
                                        info.assuredDisclaimerText = assuredData.getText();
                                        info.assuredDisclaimerIconUrl = assuredData.getIconUrl();
                                    }

                                    info.categoryPosition = categoryPosition;
                                    sortedCategoryList.add(info);

                                    // Records the selected card's index in the full list, headers
                                    // included. With one header then cards A and B, selecting B
                                    // stores 2.
                                    if (finalCategoryId != null && finalCategoryId.equalsIgnoreCase(categoryId)) {
                                        getRetryCountLive().setValue(sortedCategoryList.size() - 1);
                                    }
                                    categoryPosition++;
                                }
                            }
                        }
                    }
                }
                // Posted once, after every group is added, so observers get the whole list
                // and one size event.
                categoryModel.categoryList = sortedCategoryList;
                // startX is the number of raw categories. With groups, endY subtracts one entry
                // per group, on the assumption that each group added a header: 7 entries and 2
                // groups give 5. Without groups, endY is the entry count. The size event is posted
                // before the list itself.
                if (ObjectsUtils.isNotEmptyList(model.categories)) {
                    CategoryListSize size = new CategoryListSize();
                    size.startX = model.categories.size();
                    if (ObjectsUtils.isNotEmptyList(model.catGroup)) {
                        size.startY = countValidItems(model.catGroup);
                        size.endY = ObjectsUtils.isNotEmptyList(categoryModel.categoryList) ?
                                categoryModel.categoryList.size() - model.catGroup.size() : 0;
                    } else {
                        size.endY = ObjectsUtils.isNotEmptyList(categoryModel.categoryList) ?
                                categoryModel.categoryList.size() : 0;
                    }
                    getCategoryListSizeLive().setValue(new Event<>(size));
                }
                // Observers get the finished model with defaultCategory set to finalCategoryId,
                // after the size event.
                getCabCategoryLive().setValue(categoryModel);
            }
        }
    }

    @Override
    public boolean isBookingActive() {
        // Booking is treated as active exactly when sync is enabled.
        return isSyncEnabled();
    }

    @Override
    public CategoryInfo getSelectedCategoryInfo() {
        return super.getSelectedCategoryInfo();
    }

    public MutableLiveData<OutstationInfo> getOutstationInfoLiveData() {
        if (outstationInfo == null) {
            outstationInfo = new MutableLiveData<>();
        }

        return outstationInfo;
    }

    /**
     * Returns 0 without a category model, which keeps fetchFareEstimate from shifting the leave
     * time.
     */
    public int getAssurancePickupInterval() {
        OutstationCategoryModel categoryModel = getCategoryModelLiveData().getValue();
        if (categoryModel != null)
            return categoryModel.assurancePickupTimeInterval;

        return 0;
    }
}
