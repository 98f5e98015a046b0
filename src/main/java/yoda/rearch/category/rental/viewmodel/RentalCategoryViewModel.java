/*
 * Turns the repository's rental response into per-package category lists, fares and booking data
 * for the rental category screen. observeViewModel connects the repository's LiveData to handlers.
 * A rentals result goes through applyRentalData and then setLoading, which builds one
 * PackageCategoryModel per valid package, settles on a package with resolvePackageId and publishes
 * that package's CabCategoryModel and pricing. Availability results then merge ETAs and ride-now
 * flags into the published list through onDiscoveryLoaded. refreshCategories either refetches,
 * checks current availability or reapplies cached data, steered by skipRefresh and
 * allocationSucceeded, while refreshCategory runs location and payment checks before
 * startLocalBooking builds the booking and raises the allocation event.
 */
package yoda.rearch.category.rental.viewmodel;

import android.location.Location;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ContactsDetails;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.model.confirmation.BookingType;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.ui.search.SearchLocationType;

import daltetia.cabcategory.CategoryType;
import daltetia.model.CategoryInfo;
import daltetia.model.OptionModel;
import daltetia.search.booking.BookingSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.PaymentOptionFilter;
import yoda.payment.InstrumentFilter;
import yoda.rearch.CategoryListSize;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.rental.RentalUtils;
import yoda.rearch.core.rideservice.RentalsRepository;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.DiscoveryCategoryCta;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.rearch.models.pricing.Coupon2;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FooterData;
import yoda.rearch.models.pricing.FooterDataKt;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingMerchandisingData;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.Tags;
import yoda.rearch.models.pricing.UpSell;
import yoda.rearch.models.pricing.UpSellMetadata;
import yoda.rearch.models.rentals.PackageCategoryMetaData;
import yoda.rearch.models.rentals.PackageCategoryModel;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.PackageViewDetails;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.payment.PaymentManager;
import yoda.utils.ObjectsUtils;

/**
 * Books every rental ride under the fixed category "local", with the chosen category as
 * sub-category, and keys categories, fares and pricing by the selected package id.
 */
public class RentalCategoryViewModel  extends CategoryBaseViewModel {

    private PaymentManager paymentManager;
    /**
     * Set to true by a SUCCESS consent result and by setPricingLoading(false), and back to false
     * in applyRentalData; while it is true, clearPackageState keeps the selected package id.
     */
    private boolean allocationSucceeded;
    /**
     * Written only in this class, and only cleared to false in setLoading once package metadata is
     * present.
     */
    private boolean isCategoryLoadPending;
    /**
     * When true, shouldRefetch forces a network fetch; setPricingLoading(false) sets it and
     * refreshCategories clears it as soon as a fetch starts.
     */
    private boolean skipRefresh;
    /**
     * The same object handed to the base class; its message data holds the selected package id and
     * its title data holds the package type.
     */
    private final RentalsRepository repository4;
    /**
     * Created lazily by getPackageCategoryMapLiveData; maps each package id to the model built for
     * it in setLoading.
     */
    private MutableLiveData<HashMap<String, PackageCategoryModel>> packageCategoryMap;
    /**
     * The package list, written by applyRentalData and cleared to null by clearPackageState;
     * findPricing, resolvePackageId and indexOfPackage all read it.
     */
    public MutableLiveData<ArrayList<PackageMetaData>> getPackagesLiveData() {
        return repository4.getPackagesData();
    }

    /**
     * Looks up the rate card for the currently selected package; passing true means the fare
     * breakup map is never consulted here.
     */
    @Override
    public FareBreakUp getPricingSection(String categoryId) {
        String packageId = getSelectedPackageIdLiveData().getValue();
        ArrayList<PackageMetaData> packagesList = getPackagesLiveData().getValue();
        return findPricing(categoryId, packageId, packagesList, true);
    }

    /**
     * Takes an explicit package id but still searches the stored package list, so it returns null
     * until applyRentalData has stored that list.
     */
    public FareBreakUp getFareBreakupForCategory(String categoryId, String packageId) {
        ArrayList<PackageMetaData> packagesList = getPackagesLiveData().getValue();
        return findPricing(categoryId, packageId, packagesList, true);
    }

    /**
     * Scans for the first valid package whose id matches case-insensitively, takes its metadata
     * for the category, and indexes a map by getDefaultFareKey(categoryId). With useRateCard
     * false, a non-empty fare breakup map wins, and an empty one falls back to the rate card. For
     * example, with useRateCard false, an empty fare breakup and a rate card holding the key, the
     * rate card entry is returned. The result is null for an empty package id or list, when no
     * package matches, or when the key is absent.
     */
    public FareBreakUp findPricing(String categoryId, String packageId, ArrayList<PackageMetaData> packagesList, boolean useRateCard) {
        if (ObjectsUtils.isNotEmpty(packageId) && ObjectsUtils.isNotEmptyList(packagesList)) {
            for (PackageMetaData meta : packagesList) {
                if (meta.isValid()) {
                    // The metadata lookup runs for every valid package, before the id comparison
                    // below.
                    PackageCategoryMetaData metaData = getCategoryMetadata(categoryId, meta.getCategoryMetadata());
                    if (meta.getPackageId().equalsIgnoreCase(packageId) && metaData != null && metaData.getPricing() != null) {
                        Pricing pricing = metaData.getPricing();
                        HashMap<String, FareBreakUp> rateCard = pricing != null ? pricing.getRateCard() : null;
                        HashMap<String, FareBreakUp> fareBreakUp = pricing != null ? pricing.getFareBreakUp() : null;
                        // Once the fare breakup map is non-empty, a missing key returns null
                        // rather than falling back to the rate card.
                        if (!useRateCard && ObjectsUtils.isNotEmptyMap(fareBreakUp)) {
                            return fareBreakUp.get(getDefaultFareKey(categoryId));
                        }
                        if (ObjectsUtils.isNotEmptyMap(rateCard)) {
                            return rateCard.get(getDefaultFareKey(categoryId));
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Backed by the repository's title data, which a FAILURE consent result resets to an empty
     * string.
     */
    public MutableLiveData<String> getPackageTypeLiveData() {
        return repository4.getTitleData();
    }

    /**
     * Backed by the repository's message data; resolvePackageId may overwrite it, and
     * clearPackageState or a FAILURE consent result may blank it.
     */
    public MutableLiveData<String> getSelectedPackageIdLiveData() {
        return repository4.getMessageData();
    }

    public MutableLiveData<RentalsResponse> getRentalDataLiveData() {
        return repository4.getRentalsData();
    }

    /**
     * Created on first call, so callers always get the same instance; its value stays null until
     * setLoading runs.
     */
    public MutableLiveData<HashMap<String, PackageCategoryModel>> getPackageCategoryMapLiveData() {
        if (packageCategoryMap == null) {
            packageCategoryMap = new MutableLiveData<>();
        }
        return packageCategoryMap;
    }

    /**
     * The ride service this rental screen books through; the same instance as the base class's
     * rideState.
     */
    private final RideServiceViewModel rideServiceViewModel;

    /**
     * Hands the same repository and ride service to the base class. initAnalytics uses postValue,
     * so the initial analytics value reaches observers asynchronously rather than inside the
     * constructor.
     */
    public RentalCategoryViewModel(RentalsRepository repository,
                                   RideServiceViewModel rideService,
                                   PaymentManager paymentManager,
                                   NavigationController navigationController) {
        super( repository,rideService, navigationController);
        this.rideServiceViewModel = rideService;
        this.repository4 = repository;
        this.paymentManager = paymentManager;
        initAnalytics();
    }

    /**
     * Switches the displayed package by reusing the model that setLoading built. An empty id does
     * nothing, but an id missing from the map publishes null and so clears the list.
     */
    public void updateCategoryForPackage(String packageId){
        if (ObjectsUtils.isNotEmpty(packageId)){
            HashMap<String, PackageCategoryModel> cabCategoryModelHashMap = getPackageCategoryMapLiveData().getValue();
            // This lookup also republishes the package's pricing and sets its default category as
            // side effects.
            CabCategoryModel cabCategoryModel = getPackageCabModel(packageId, cabCategoryModelHashMap);
            RentalsResponse rentalDataValue = repository4.getRentalsData().getValue();
            if (cabCategoryModel != null && rentalDataValue!=null && rentalDataValue.getCategoryCtaPanelTemplate()!=null) {
                cabCategoryModel.categoryCtaPanelTemplate = rentalDataValue.getCategoryCtaPanelTemplate();
            }
            getCabCategoryLive().setValue(cabCategoryModel);
        }
    }

    /**
     * Mutates the stored model in place. It sets the default category and pushes the package's
     * pricing into getPricingDataLive before returning, so callers get both updates even if they
     * ignore the result.
     */
    private CabCategoryModel  getPackageCabModel(String packageId, HashMap<String, PackageCategoryModel> modelHashMap){
        if (ObjectsUtils.isNotEmptyMap(modelHashMap) && ObjectsUtils.isNotEmpty(packageId)){
            PackageCategoryModel packageCategoryModel = modelHashMap.get(packageId);
            if (ObjectsUtils.isNonNull(packageCategoryModel) && ObjectsUtils.isNonNull(packageCategoryModel.cabCatgeoryModel)){
                CabCategoryModel cabCatgeoryModel = packageCategoryModel.cabCatgeoryModel;
                cabCatgeoryModel.defaultCategory = pickDefaultCategory(cabCatgeoryModel.categoryList);
                getPricingDataLive().setValue(packageCategoryModel.pricingResponseData);
                return updateRightSubTexts(cabCatgeoryModel);
            }
        }
        return null;
    }

    /**
     * Reapplies ETAs from the last discovery result to a freshly chosen package list. With sync on
     * and no ETA, the retry loader is shown exactly when retry is enabled; with sync off, the sub
     * text is blanked. The loop is skipped until a discovery result exists.
     */
    private CabCategoryModel updateRightSubTexts(CabCategoryModel cabCatgeoryModel) {
        if (ObjectsUtils.isNotEmptyList(cabCatgeoryModel.categoryList) && ObjectsUtils.isNonNull(getDiscoveryLive().getValue())){
            for (CategoryInfo info : cabCatgeoryModel.categoryList) {
                String displayEta2 = getDisplayEta2(info.catId, getDiscoveryLive().getValue().getDiscoveryData());
                if (isSyncEnabled()){
                    if (ObjectsUtils.isNotEmpty(displayEta2)) {
                        info.rightSubText = displayEta2;
                        info.showRetryLoader = false;
                    } else {
                        info.showRetryLoader = info.retryEnabled;
                    }
                } else {
                    info.rightSubText ="";
                }
            }
        }
        return cabCatgeoryModel;
    }


    /**
     * A previously selected category id wins, even if it is not in this package's list. Otherwise
     * the first entry with isDisabled false is returned. Only entries visited up to that point get
     * the asset key, and the result is null when no entry qualifies.
     */
    private String pickDefaultCategory(List<CategoryInfo> categoryList){
        String previouslySelectedId = getCategoryIdLive().getValue();
        RentalsResponse data = repository4.getRentalsData().getValue();
        if (ObjectsUtils.isNotEmpty(previouslySelectedId)) {
            return previouslySelectedId;
        }
        else if (ObjectsUtils.isNotEmptyList(categoryList)){
            for (CategoryInfo info: categoryList){
                info.assetsKeyName = data.getCategoryAssetMapKey();
                if (!info.isDisabled){
                    return info.catId;
                }
            }
        }

        return null;
    }

    /**
     * The response is stored first because updateCategoryList reads it back from getDiscoveryLive.
     */
    private void onDiscoveryLoaded(CabAvailabilityResponse cabAvailabilityResponse) {
        getDiscoveryLive().setValue(cabAvailabilityResponse);
        updateCategoryList();
        setUpdating(isSyncEnabled());
    }

    /**
     * The blocker-shown flag mirrors the updating state; most callers pass isSyncEnabled(), and
     * handlePaymentStatus passes false.
     */
    private void setUpdating(boolean isUpdating) {
        getBlockerShownLive().setValue(isUpdating);
    }
    @Override
    public void setCategoryConsent(String rideServiceId, boolean isSyncEnabled) {
        refreshCategories(rideServiceId,isSyncEnabled,false);
    }

    @Override
    public void onCategoryChanged() {
        refreshCategories(BookingRepository.getInstance().getBookingIdLive().getValue(),
                true,
            false);
    }

    /**
     * Builds analytics parameters from location, city tag, corporate reasons (only for corporate
     * rides) and any applied coupon, then takes one of three branches. For example, with sync and
     * retry false, unchanged parameters and skipRefresh false, it calls checkCurrentAvailability
     * if availability was already checked, and otherwise only reapplies the cached response.
     */
    private void refreshCategories(String bookingId, boolean isSync, boolean isRetry) {
        HashMap<String, Object> requestParams = RentalUtils.buildAnalyticsParams(rideServiceViewModel.getLocationDataLive().getValue(),
                rideServiceViewModel.getCityTag(),
                isCorporate() ? rideServiceViewModel.getCorpReasons() : null);
        if (getAppliedCoupon() != null) {
            requestParams.put("coupon_code", getAppliedCoupon().getCode());
            requestParams.put("coupon_applicable_categories", getAppliedCoupon().getApplicableCategories());
        }
        // The package keys are not yet in the map here, and hasParamsChanged strips them anyway,
        // so a package switch alone never counts as changed parameters.
        if (shouldRefetch(isSync, isRetry, requestParams)) {
            skipRefresh = false;
            // packageId and upsellType come from the base class; when empty they are sent as
            // explicit null values, and only on the fetch path.
            requestParams.put("selected_package_id", ObjectsUtils.isEmpty(packageId) ? null : packageId);
            requestParams.put("selected_package_type", ObjectsUtils.isEmpty(upsellType) ? null : upsellType);
            repository4.fetchRentalAvailability(
                    rideServiceViewModel.getLocationLive().getValue(),
                    requestParams,
                    bookingId,
                    getPickupTime(),
                    isSyncEnabled(),
                    isRetry
            );
        } else if (repository4.availabilityChecked.getValue() != null && repository4.availabilityChecked.getValue()) {
            repository4.checkCurrentAvailability(rideServiceViewModel.getLocationLive().getValue(), requestParams, bookingId);
        } else {
            // No request is made on this path; the cached response is pushed through the same
            // apply path the observer uses.
            applyRentalData(repository4.getRentalsData().getValue());
        }
    }

    /**
     * Reached both from the rentals observer and from the cached branch of refreshCategories. A
     * null response leaves all category state untouched but still updates the blocker.
     */
    private void applyRentalData(RentalsResponse data) {
        if (ObjectsUtils.isNonNull(data)) {
            // Resetting this means a later reset event clears the selected package again.
            allocationSucceeded = false;
            getAllocationTitleLive().setValue(data.getAllocationTitleText());
            getCategoryMetadataLive().setValue(data.getCatMetaData());
            // Packages must be stored before setLoading runs, because
            // isToShowFareInfo there is derived from this package list, not from the metadata
            // passed in.
            getPackagesLiveData().setValue(data.getPackageMetadata());
            // Marks the categories as loaded before setLoading builds them.
            getCategoriesLoadedLive().setValue(true);
            getAssetMapKeyLive().setValue(data.getCategoryAssetMapKey());
            // setLoading reads the repository's current response rather than the data argument,
            // and ignores the true it is given.
            setLoading(true);
            // Makes the next non-forced refresh go to checkCurrentAvailability instead of
            // reapplying the cache.
            repository4.availabilityChecked.setValue(true);
        }
        setUpdating(isSyncEnabled());
    }

    @Override
    public void setLoading(boolean refresh) {
        RentalsResponse data = repository4.getRentalsData().getValue();
        if (data != null && data.getPackageMetadata() != null) {
            isCategoryLoadPending = false;
            // A null ride-later flag counts as disabled, so with sync on the search bar is hidden
            // unless ride-later is explicitly TRUE.
            if (isSyncEnabled() && !Boolean.TRUE.equals(data.isRideLaterEnabled())) {
                getSearchBarLive().setValue(BookingSearchBar.RideType.NA);
            } else {
                getSearchBarLive().setValue(BookingSearchBar.RideType.RideNow);
            }
            getCategoryConfig().setValue(data.getMerchandisingCategoryData());
            getCityParamsLive().setValue(data.getFeatureTemplate());
            HashMap<String, BookingBlockerSheetData> bookingBlockerSheetData = data.getBookingBlockerSheetData();
            // A null sheet map leaves the previous blocker sheets in place instead of clearing
            // them.
            if (bookingBlockerSheetData != null) {
                getBlockerSheetMap().setValue(bookingBlockerSheetData);
            }
            // Invalid packages are skipped. A valid package whose build returns null, for example
            // one with no category groups, is still stored with a null value.
            HashMap<String, PackageCategoryModel> packageModels = new HashMap<>();
            for (PackageMetaData meta : data.getPackageMetadata()) {
                if (meta.isValid()) {
                    packageModels.put(meta.getPackageId(), buildPackageCategoryModel(meta, data));
                }
            }
            getPackageCategoryMapLiveData().setValue(packageModels);
            // resolvePackageId may replace the selected package and clear the selected category
            // before the model is fetched.
            CabCategoryModel cabCategoryModel = getPackageCabModel(resolvePackageId(), packageModels);
            if (cabCategoryModel != null && data.getCategoryCtaPanelTemplate() != null) {
                cabCategoryModel.categoryCtaPanelTemplate = data.getCategoryCtaPanelTemplate();
            }
            getCabCategoryLive().setValue(cabCategoryModel);
            // Wrapped in an Event so the size is handled once, the same way the loading data is
            // consumed through EventObserver.
            getCategoryListSizeLive().setValue(new Event<>(getCategoryListSize(data, cabCategoryModel)));
        }
    }


    @Override
    public void showUpsellSheet() {
        // Books straight away; the ride service's pending flag is cleared only after the booking
        // event has been raised.
        startLocalBooking();
        rideServiceViewModel.pendingCategoryBooking = false;
    }

    @Override
    public boolean isCabAvailable() {
        // Always false on this screen.
        return false;
    }

    @Override
    public void clearData() {
        repository4.getRentalsErrorData().removeObservers(this);
        repository4.getAvailabilityData().removeObservers(this);
        repository4.getAvailabilityErrorData().removeObservers(this);
        repository4.getErrorCardsData().removeObservers(this);
        repository4.getLoadingData().removeObservers(this);
        repository4.getRentalsData().removeObservers(this);
        repository4.getConsentLiveData().removeObservers(this);
    }

    @Override
    public void observeViewModel() {
        // The base observers are registered first, then the rental ones, all owned by this view
        // model.
        super.observeViewModel();
        repository4.getRentalsErrorData().observe(this, error -> onRentalsFailed(error));
        repository4.getRentalsData().observe(this, data -> applyRentalData(data));
        repository4.getAvailabilityData().observe(this, data -> onDiscoveryLoaded(data));
        repository4.getAvailabilityErrorData().observe(this, error -> onRentalsRefreshed(error));
        repository4.getErrorCardsData().observe(this, status -> handlePaymentStatus(status));
        // EventObserver makes each reset request run once.
        repository4.getLoadingData().observe(this, new EventObserver<>(reset -> onResetRequested(reset)));
        repository4.getConsentLiveData().observe(this, result -> handleInsuranceResult(result));
    }

    @Override
    public void refreshCategory() {
        LocationData pickupLocation = getPickupLocationLive().getValue();
        Location currentLocation = getCurrentLocation();
        ConfigurationResponse configuration = BookingRepository.getInstance().getConfigurationLive().getValue();
        // The accuracy gate applies only when the pickup is the device's current location and a
        // fix exists.
        if (pickupLocation != null && currentLocation != null && SearchLocationType.CURRENT.equals(pickupLocation.type)) {
            float accuracy = currentLocation.getAccuracy();
            long gpsAccuracyLevel;
            // Location.getAccuracy is in metres. For example, a reading of 1200 with no level
            // configured meets the fallback of 1000, so low accuracy is flagged and booking stops.
            if (configuration == null || (gpsAccuracyLevel = configuration.mGpsAccuracyLevel) <= 0L) {
                // fallback when no accuracy level is configured
                gpsAccuracyLevel = 1000L;
            }
            if (accuracy > gpsAccuracyLevel) {
                getLowAccuracyLive().setValue(true);
                return;
            }
        }
        String cityTag = rideServiceViewModel.getCityTag();
        EntryPoint entryPoint = EntryPoint.booking;
        // Both filters share context, currency, category and city; only the option filter also
        // carries the pickup mode, NOW or LATER.
        InstrumentFilter instrumentFilter = InstrumentFilter.builder()
                .withContext(entryPoint)
                .withCurrency(BookingRepository.getInstance().getCustomerSessionLive().getValue().getCurrencyCode())
                .withCarCategory(getCategoryIdLive().getValue())
                .cityTag(cityTag)
                .build();
        PaymentOptionFilter paymentOptionFilter = PaymentOptionFilter.builder()
                .withContext(entryPoint)
                .withCurrency(BookingRepository.getInstance().getCustomerSessionLive().getValue().getCurrencyCode())
                .withCarCategory(getCategoryIdLive().getValue())
                .withPickupMode(isSyncEnabled() ? "NOW" : "LATER")
                .cityTag(cityTag)
                .build();
        // Payment setup takes priority only when a category is selected; the instrument count
        // check comes next, so the upsell sheet and local booking need at least one instrument.
        if (paymentManager.hasAddableSetup(instrumentFilter, paymentOptionFilter) && getCategoryIdLive().getValue() != null) {
            paymentManager.startPayment(instrumentFilter, paymentOptionFilter, getCategoryIdLive().getValue(),
                    rideServiceViewModel.getCorpReasons(), null);
        } else if (paymentManager.getInstrumentCount() <= 0) {
            paymentManager.showNoInstrumentDialog();
        } else if (hasUpsellSheet()) {
            launchUpsellBottomSheet();
        } else {
            startLocalBooking();
        }
    }

    @Override
    public CouponApplyResponse getCoupon() {
        return repository4.getAppliedCoupon();
    }

    @Override
    public FareBreakUp getFareBreakUp(String categoryId) {
        String packageId = getSelectedPackageIdLiveData().getValue();
        ArrayList<PackageMetaData> packagesList = getPackagesLiveData().getValue();
        return findPricing(categoryId, packageId, packagesList, false);
    }

    @Override
    public void setPricingLoading(boolean isLoading) {
        skipRefresh = ! isLoading;
        allocationSucceeded = !isLoading;
    }

    @Override
    public void setCardCount(int cardCount) {
        // no-op
    }
    /**
     * States are compared as strings, and any other state only clears the value. Clearing it to
     * null stops the LiveData from handing this result again to a later observer; the null check
     * then ignores that null value.
     */
    private void handleInsuranceResult(
            Resource<UpdateConsentResponse, HttpsErrorCodes> insuranceResult) {
        if (insuranceResult != null) {
            switch (insuranceResult.state) {
                // Marks allocation as done, then showBlockerSheet clears fare texts and forces a
                // retry fetch.
                case "SUCCESS":
                    allocationSucceeded = true;
                    showBlockerSheet();
                    break;

                // Blanking the message data also clears the selected package id.
                case "FAILURE":
                    repository4.getTitleData().setValue("");
                    repository4.getMessageData().setValue("");
                    rideServiceViewModel.getErrorStateLive().setValue(true);
                    break;

            }
            repository4.getConsentLiveData().setValue(null);
        }
    }
    @Override
    public String getCouponCode() {
        if (getSelectedCategoryInfo() != null) {
            return getSelectedCategoryInfo().couponCode;
        }
        return null;
    }

    @Override
    public void updateFare(String paymentId, String selectedPrompt, double updatedFare) {

    }

    @Override
    public boolean isBookingActive() {
        return true;
    }

    /**
     * Error cards from the repository always hide the blocker, whatever the sync state, and raise
     * the ride service's error state.
     */
    private void handlePaymentStatus(ErrorCards errorCards) {
        rideServiceViewModel.getErrorStateLive().setValue(true);
        setUpdating(false);
        rideServiceViewModel.getErrorCardsLive().setValue(errorCards);

    }

    /**
     * Pickup time is sent in whole seconds and only for scheduled rides. For example, 90500 ms
     * becomes "90" through integer division. Surcharge, coupon and rate card fall back to empty
     * strings when no category is selected. The request is stored only if an allocation repository
     * exists; otherwise nothing is kept.
     */
    public void createBookingRequest() {
        String pickupTime = null;
        if (!isSyncEnabled())
            pickupTime = String.valueOf(this.pickupTime / 1000);
        BookingData.Builder builder = new BookingData.Builder()
                .pickupLocation(getPickupLocationLive().getValue())
                .isProceedBooking(false)
                .categoryId("local")
                .rateCardId(getSelectedCategoryInfo() != null ? "" + getSelectedCategoryInfo().rateCardId : "")
                .subCategory(getCategoryIdLive().getValue())
                .isRideNow(isSyncEnabled())
                .eta(getCategorySubText())
                .surchargeType(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeType : "")
                .surchargeValue(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeOriginalValue : "")
                .pickupTime(pickupTime)
                .corpRide(isCorporate())
                .setBookingType(new BookingType())
                .paymentInstrument(getPaymentExtras(paymentManager))
                .appliedCoupon(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().couponCode : "")
                .applicableSurchargeAmount(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeApplicableValue : "")
                .pickUpPlaceId((ObjectsUtils.isNonNull(getPickupLocationLive().getValue())) ? getPickupLocationLive().getValue().getPlaceId() : "")
                .bfseContactList(getRiderInfoList())
                .bfseRiderDetail(getPrimaryRiderInfo())
                .zone(buildZoneData())
                .insufficientOmBalanceTemplate(getWalletTemplateLive().getValue());

        // Corporate reasons are added whenever the ride service holds them, without checking
        // isCorporate.
        CorpReasons selectedReason = rideServiceViewModel.getCorpReasons();
        if (selectedReason != null) {
            builder.corpExpenseCode(selectedReason.expenseCode);
            builder.corpRideComment(selectedReason.comment);
            builder.corpRideReason(selectedReason.reason);
        }
        // Package id and type come from the same base-class fields that refreshCategories sends.
        builder.packageId(packageId);
        builder.packageType(upsellType);
        if (allocationRepository != null)
            allocationRepository.setBookingData(builder.build());
    }

    /**
     * Lists the secondary riders, skipping index 0 and the primary index. For example, with four
     * contacts and primary index 2, the list holds entries 1 and 3; with primary index 0, only
     * entry 0 is skipped.
     */
    public List<CreateBookingRequest.RiderInfo> getRiderInfoList() {
        final List<ContactsDetails> allContacts = rideServiceViewModel.getContacts();
        final int primaryContactIndex = rideServiceViewModel.getSelectedContactIndex();
        List<CreateBookingRequest.RiderInfo> riderInfoList = new ArrayList<>();
        if (!allContacts.isEmpty()) {
            for (int i = 0; i < allContacts.size(); i++) {
                if (i == 0 || i == primaryContactIndex) {
                    continue;
                }
                CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
                riderInfo.name = allContacts.get(i).contactName;
                riderInfo.phone = allContacts.get(i).contactNumber;
                riderInfoList.add(riderInfo);
            }
        }
        return riderInfoList;
    }

    /**
     * Returns an empty RiderInfo when there are no contacts; otherwise it takes the contact at the
     * ride service's selected index.
     */
    public CreateBookingRequest.RiderInfo getPrimaryRiderInfo() {
        CreateBookingRequest.RiderInfo primary = new CreateBookingRequest.RiderInfo();
        if (!rideServiceViewModel.getContacts().isEmpty()) {
            final ContactsDetails primaryContacts = rideServiceViewModel.getContacts().get(rideServiceViewModel.getSelectedContactIndex());
            primary.name = primaryContacts.contactName;
            primary.phone = primaryContacts.contactNumber;
        }
        return primary;
    }

    /**
     * Returns null for a null map or a missing key.
     */
    public PackageCategoryMetaData getCategoryMetadata(String categoryId, HashMap<String, PackageCategoryMetaData> metadataMap) {
        if (metadataMap != null && metadataMap.containsKey(categoryId)) {
            return metadataMap.get(categoryId);
        }
        return null;
    }

    /**
     * Clears the fare text as well as the surcharge fields and hides fare info, so a cleared entry
     * shows no price.
     */
    private void clearSurcharge(CategoryInfo info) {
        info.rightText = null;
        info.isToShowFareInfo = false;
        info.surchargeOriginalValue = null;
        info.surchargeApplicableValue = null;
        info.surchargeType = null;

    }


    /**
     * Returns the first non-null entry whose id matches case-insensitively, or null.
     */
    public CategoriesData findCategoryById(String categoryId, RentalsResponse responseData) {
        List<CategoriesData> categories = responseData.getCategoriesData();
        if (ObjectsUtils.isNotEmptyList(categories)) {
            for (CategoriesData categoriesData : categories) {
                if (categoriesData != null && categoriesData.getId().equalsIgnoreCase(categoryId)) {
                    return categoriesData;
                }
            }
        }
        return null;
    }

    /**
     * totalCount includes the header rows that buildPackageCategoryModel inserts. The result is
     * null when there is no data, no model or an empty list.
     */
    public CategoryListSize getCategoryListSize(RentalsResponse data, CabCategoryModel categoryModel) {
        if (data == null || categoryModel == null || !ObjectsUtils.isNotEmptyList(categoryModel.categoryList)) {
            return null;
        }
        CategoryListSize size = new CategoryListSize();
        size.totalCount = categoryModel.categoryList.size();
        if (ObjectsUtils.isNotEmptyList(data.getCatGroup())) {
            size.headerCount = countValidItems(data.getCatGroup());
            // Subtracts only the header rows. For example, 2 groups over
            // 5 categories give a list of 7 rows and a categoryCount of 5.
            size.categoryCount = categoryModel.categoryList.size() - size.headerCount;
        } else {
            size.categoryCount = categoryModel.categoryList.size();
        }
        return size;
    }


    /**
     * Marks the categories as not loaded and raises the ride service's error state.
     */
    private void onRentalsFailed(RentalsErrorCodes errorCode) {
        rideServiceViewModel.getErrorStateLive().setValue(true);
        getCategoriesLoadedLive().setValue(false);
        setUpdating(isSyncEnabled());
    }

    /**
     * Merges the latest availability into the displayed list. Ride-now is AND-ed, so availability
     * can only switch it off, while retryEnabled is overwritten. The list is rebuilt in the same
     * order from the same objects, and the previously selected category is restored as default.
     */
    private void updateCategoryList() {
        CabCategoryModel categoryModel = getCabCategoryLive().getValue();
        ArrayList<CategoryInfo> categoryList = new ArrayList<>();
        String previouslySelectedId = getCategoryIdLive().getValue();
        CabAvailabilityResponse cabAvailabilityResponse = getDiscoveryLive().getValue();
        if (ObjectsUtils.isNonNull(cabAvailabilityResponse)) {
            // The next poll delay from availability goes to the page LiveData.
            getPageLive().setValue(cabAvailabilityResponse.getNextCallAfter());
        }
        if (ObjectsUtils.isNonNull(categoryModel) && ObjectsUtils.isNotEmptyList(categoryModel.categoryList)) {
            for (CategoryInfo info : categoryModel.categoryList) {
                DiscoveryCategoryCta discoveryCategoryCta = getDiscoveryCta(info.catId, cabAvailabilityResponse.getDiscoveryCategoryCta());
                if (discoveryCategoryCta != null) {
                    info.rideNowEnable = info.rideNowEnable && discoveryCategoryCta.getRideNowEnabled();
                    info.retryEnabled = discoveryCategoryCta.getRetryEnabled();
                }
                String displayEta2 = getDisplayEta2(info.catId, cabAvailabilityResponse.getDiscoveryData());
                if (isSyncEnabled()) {
                    if (ObjectsUtils.isNotEmpty(displayEta2)) {
                        info.rightSubText = displayEta2;
                        info.showRetryLoader = false;
                    }
                    else  {
                        info.showRetryLoader = info.retryEnabled;
                    }
                } else {
                    info.rightSubText ="";
                }
                categoryList.add(info);
                if (previouslySelectedId != null && previouslySelectedId.equalsIgnoreCase(info.catId)) {
                    // Records the position of the previously selected entry. For example, if it is
                    // the third entry, 2 is stored.
                    getRetryCountLive().setValue(categoryList.size()-1);
                }
            }
            categoryModel.categoryList = categoryList;
            if (ObjectsUtils.isNotEmpty(previouslySelectedId))
                categoryModel.defaultCategory = previouslySelectedId;
            getCabCategoryLive().setValue(categoryModel);
        }
    }

    /**
     * Availability errors only refresh the blocker state; the category list is kept.
     */
    private void onRentalsRefreshed(RentalsErrorCodes errorCode) {
        setUpdating(isSyncEnabled());
    }

    private void initAnalytics() {
        getAnalyticsLive().postValue(new CategoryAnalytics.CategoryAnalyticsData());
    }

    private void onResetRequested(Boolean reset) {
        // A null reset value is ignored, and false does nothing downstream.
        if (ObjectsUtils.isNonNull(reset))
            clearPackageState(reset);
    }

    /**
     * Clears the published models, pricing and package data, and loads placeholder categories in
     * their place. The selected package id survives while allocationSucceeded is true.
     */
    private void clearPackageState(boolean reset) {
        if (reset) {
            getCabCategoryLive().setValue(null);
            getPricingDataLive().setValue(null);
            loadPlaceholderCategories();
            getPackageCategoryMapLiveData().setValue(null);
            getRentalDataLiveData().setValue(null);
            getPackagesLiveData().setValue(null);
            if (!allocationSucceeded)
                getSelectedPackageIdLiveData().setValue(null);
        }
    }

    /**
     * Short-circuit order matters: hasParamsChanged, with its in-place key removal, runs only when
     * retry and sync are both false.
     */
    private boolean shouldRefetch(boolean isSyncEnabled, boolean isRetry, HashMap<String, Object> newParams) {
        return isRetry || isSyncEnabled || hasParamsChanged(newParams, repository4.lastRequestParams) || skipRefresh;
    }

    /**
     * Keys and values are compared, so a request with the same keys but different values counts
     * as changed. The package keys are removed in place from both maps, which also strips them
     * from the params stored in repository4.
     */
    private boolean hasParamsChanged(HashMap<String, Object> newParams,
                                     Map<String, Object> lastParams) {
        // With no previous request, any parameters count as changed.
        if (lastParams == null) return true;
        // the selected package is not part of the comparison
        newParams.remove("selected_package_id");
        newParams.remove("selected_package_type");
        lastParams.remove("selected_package_id");
        lastParams.remove("selected_package_type");
        return !newParams.equals(lastParams);
    }

    /**
     * Does nothing without a selected category. The order is: select "local", build the booking
     * request, save the source, type and upfront fare, then raise the allocation event with the
     * allocation repository's bundle if one exists.
     */
    private void startLocalBooking() {
        if (ObjectsUtils.isNotEmpty(getCategoryIdLive().getValue())) {
            selectRideCategory("local");
            createBookingRequest();
            Bundle savedState = new Bundle();
            savedState.putString("source", BookingAllocationFragment.ScreenType.CATEGORY_SCREEN.name());
            savedState.putString("category_type", "local");
            savedState.putInt("category_fare", rideServiceViewModel.getSelectedCategoryLive().getValue().upfrontFare);
            saveState(savedState);
            if (allocationRepository != null) {
                rideServiceViewModel.getAllocationEventLive().setValue(new Event<>(allocationRepository.getBundle()));
            }
        }
    }

    /**
     * Returns the first valid package whose id matches case-insensitively, or null.
     */
    public PackageMetaData findPackageById(String selectedPackageId,
                                           ArrayList<PackageMetaData> data) {
        if (ObjectsUtils.isNotEmptyList(data)) {
            for (PackageMetaData meta : data) {
                if (meta.isValid() &&
                        meta.getPackageId().equalsIgnoreCase(selectedPackageId)) {
                    return meta;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the selected id while a valid package still matches it. Otherwise it falls back to the
     * first package if that one is valid, clearing the selected category here and in the ride
     * service. For example, selecting "P9" against [P1, P2] yields P1. If the first package is
     * invalid, the result is null and nothing changes.
     */
    public String resolvePackageId() {
        if (ObjectsUtils.isNotEmptyList(getPackagesLiveData().getValue())) {
            for (PackageMetaData meta : getPackagesLiveData().getValue()) {
                if (meta.isValid() &&
                        meta.getPackageId().equalsIgnoreCase(getSelectedPackageIdLiveData().getValue())) {
                    return meta.getPackageId();
                }
            }
            PackageMetaData metaData = getPackagesLiveData().getValue().get(0);
            String seletedPackageId = metaData.isValid() ? metaData.getPackageId() : null;
            if (ObjectsUtils.isNotEmpty(seletedPackageId)) {
                getCategoryIdLive().setValue(null);
                rideServiceViewModel.getSelectedCategoryLive().setValue(null);
                getSelectedPackageIdLiveData().setValue(seletedPackageId);
                return seletedPackageId;
            }
        }
        return null;
    }
    /**
     * Returns 0 when nothing matches, which looks the same as a match at the first position.
     */
    public int indexOfPackage(String packageId) {
        ArrayList<PackageMetaData> data = getPackagesLiveData().getValue();
        if (ObjectsUtils.isNotEmptyList(data)) {
            for (int index = 0; index < data.size(); index++) {
                PackageMetaData info = data.get(index);
                if (info.isValid() && info.getPackageId().equalsIgnoreCase(packageId)) {
                    return index;
                }
            }
        }
        return 0;
    }

    public PackageViewDetails getRentalsRequestData() {
        // The lookup uses the selected package id (the message data) against the current response.
        return repository4.findPackageViewDetails(repository4.getMessageData().getValue(), repository4.getRentalsData().getValue());
    }

    /**
     * Builds one package's category list in group order: a header row, then one row per category
     * id found in the response. Ids missing from the response are skipped and do not use a
     * position. For example, group A [c1, c2] with c2 missing and group B [c3] give header A, c1
     * at position 1, header B, c3 at position 2. The result is null for invalid input or when
     * there are no groups.
     */
    public PackageCategoryModel buildPackageCategoryModel(PackageMetaData packageMetaData,
                                                          RentalsResponse source) {
        if (packageMetaData == null || !packageMetaData.isValid() ||
                source == null || !source.isValid()) {
            return null;
        }
        PackageCategoryModel model = new PackageCategoryModel();
        model.packageId = packageMetaData.getPackageId();
        model.packageText = packageMetaData.getPackageText();
        CabCategoryModel cabModel = new CabCategoryModel();
        int catPos = 1;
        List<CategoryGroup> catGroupList = source.getCatGroup();
        ArrayList<CategoryInfo> catList = new ArrayList<>();
        // Keyed by category id; disabled categories are stored with a null value.
        HashMap<String, CategoryMap> catPricingMap = new HashMap<>();
        if (ObjectsUtils.isNotEmptyList(catGroupList)) {
            for (CategoryGroup group : catGroupList) {
                // Groups with no category ids get no header row.
                if (group.getCategoryIds().size() > 0) {
                    catList.add(buildHeaderInfo(
                            group.getText(),
                            group.getId(),
                            null));
                    for (String categoryId : group.getCategoryIds()) {
                        CategoriesData categoriesData = findCategoryById(
                                categoryId, source);
                        if (ObjectsUtils.isNonNull(categoriesData)) {
                            CategoryInfo categoryInfo = new CategoryInfo();
                            categoryInfo.groupId = group.getId();
                            categoryInfo.cardType = CategoryType.DEFAULT;
                            categoryInfo.catId = categoriesData.getId();
                            categoryInfo.categoryName = categoriesData.getDisplayName();
                            categoryInfo.bookingCtaText = (categoriesData.getBookButtonText());
                            MerchandisingData merchandisingItem = getMerchandisingItem(categoriesData.getId());
                            categoryInfo.categoryDescription = merchandisingItem != null ? merchandisingItem.getDisplayText() : "";
                            categoryInfo.retryEnabled = categoriesData.isRetryEnabled();
                            if (isSyncEnabled()) {
                                categoryInfo.showRetryLoader = categoriesData.isRetryEnabled();
                            } else {
                                categoryInfo.rightSubText ="";
                            }
                            PackageCategoryMetaData metaData = getCategoryMetadata(categoryId, packageMetaData.getCategoryMetadata());
                            CategoryMap pricingMap = null;
                            if (metaData != null) {
                                categoryInfo.isDisabled = false;
                                categoryInfo.rateCardId = metaData.getRateCardId();
                                // Later steps can overwrite this coupon flag: a strike fare sets
                                // it, a coupon forces it true, and tags, applied last, decide it
                                // whenever they are present.
                                categoryInfo.isCouponEnabled = false;

                                Pricing pricing = metaData.getPricing();
                                if (pricing != null) {
                                    CategoryFare fare = null;
                                    if (ObjectsUtils.isNotEmptyMap(pricing.getFare())) {
                                        fare = pricing.getFare().get(getDefaultFareKey(categoriesData.getId()));
                                    }
                                    if (fare != null) {
                                        categoryInfo.rightText = fare.getFareText();
                                        categoryInfo.strikeText = fare.getStrikeFareText();
                                        categoryInfo.fareDesc = fare.getFareDesc();
                                        categoryInfo.upfrontFare = parseFare(fare.getValue());
                                        categoryInfo.isCouponEnabled = (ObjectsUtils.isNotEmpty(fare.getStrikeFareText()));
                                    }
                                    Coupon2 coupon = pricing.getCoupon();
                                    if (coupon != null) {
                                        categoryInfo.couponCode = coupon.getCode();
                                        categoryInfo.couponType = coupon.getType();
                                        categoryInfo.isCouponEnabled = true;
                                        categoryInfo.offerCouponText = coupon.getOfferCouponText();
                                    }

                                    PeakPricing peakPricing = pricing.getPeakPricing();
                                    if (peakPricing != null) {
                                        categoryInfo.surchargeOriginalValue = (peakPricing.getOriginalValue());
                                        categoryInfo.surchargeApplicableValue = (peakPricing.getApplicableValue());
                                        categoryInfo.surchargeType = (peakPricing.getType());
                                    }
                                    PricingMerchandisingData pricingMerchandisingData = pricing.getPricingMerchandisingData();
                                    if (pricingMerchandisingData != null) {
                                        categoryInfo.pricingDescription = (pricingMerchandisingData.getDisplayText());
                                    }
                                    FooterData footerData = null;
                                    HashMap<String, FooterData> fareFooter = pricing.getFooterData();
                                    if (fareFooter != null) {
                                        footerData = fareFooter.get(getDefaultFareKey(categoriesData.getId()));
                                    }

                                    if (footerData != null) {
                                        CategoryInfo.FooterData footer = new CategoryInfo.FooterData();
                                        footer.text = footerData.getText();
                                        // The footer fare text depends on whether the ride service
                                        // is currently bookable.
                                        footer.fareText = FooterDataKt.getFooterFareText(footerData, rideServiceViewModel.isBookable());
                                        footer.imgUrl = footerData.getImageUrl();
                                        categoryInfo.footerData = footer;
                                    }
                                } else {
                                    // Without pricing, fare text and surcharge fields are cleared.
                                    clearSurcharge(categoryInfo);
                                }
                                UpSell up = metaData.getUpsell();
                                HashMap<String, UpSellMetadata> upSellMetadata = source.getUpsellMetadata();
                                // An upsell is shown only when the category names one and the
                                // response's upsell metadata has an entry for it.
                                if (ObjectsUtils.isNonNull(up) && ObjectsUtils.isNotEmptyMap(upSellMetadata)) {
                                    UpSellMetadata upSellMetadataValue = upSellMetadata.get(up.getUpSellId());
                                    if (upSellMetadataValue != null) {
                                        CategoryInfo.UpsellInfo upsellInfo = new CategoryInfo.UpsellInfo();
                                        upsellInfo.upsellText = upSellMetadataValue.getText();
                                        upsellInfo.upsellImageUrl = (upSellMetadataValue.getImageUrl());
                                        upsellInfo.bgColor = upSellMetadataValue.getBgColor();
                                        upsellInfo.textColor = upSellMetadataValue.getTextColor();
                                        upsellInfo.upsellType = up.getUpSellType();
                                        categoryInfo.upsellInfo = upsellInfo;
                                    }
                                }

                                Tags tags = metaData.getTags();
                                if (tags != null) {
                                    categoryInfo.isPassEnabled = tags.getPass();
                                    categoryInfo.isCouponEnabled = tags.getCoupon();
                                    categoryInfo.surchargeTagType = tags.getPeakType();
                                } else {
                                    categoryInfo.isPassEnabled = false;
                                    categoryInfo.surchargeTagType = null;
                                }

                                if (ObjectsUtils.isNotEmptyMap(getCityParamsLive().getValue())) {
                                    // Benefits come from the city parameters for this category and
                                    // are set only when at least one option exists.
                                    ArrayList<OptionModel> options = getCategoryIcons(getCityParamsLive().getValue().get(categoryId));
                                    if (options.size() > 0)
                                        categoryInfo.benefitList = options;
                                }

                                pricingMap = new CategoryMap(metaData.getAddOnData(),
                                        metaData.getUpsell(), metaData.getPricing(), metaData.getTags(),
                                        metaData.getUpsellBottomSheetKey(), null, false, null);
                                categoryInfo.unServiceableReasons = categoriesData.getUnServiceableReasons();
                                categoryInfo.isRideLaterEnabled = categoriesData.isRideLaterEnabled() != null ? categoriesData.isRideLaterEnabled() : false;
                                categoryInfo.rideNowEnable = categoriesData.isRideNowEnabled();
                                // True when this package has a rate card entry for the category's
                                // default fare key.
                                categoryInfo.isToShowFareInfo = getFareBreakupForCategory(categoriesData.getId(),
                                        packageMetaData.getPackageId()) != null;
                                categoryInfo.dropMode = categoriesData.getDropMode();
                                categoryInfo.isDropSkipEnable = categoriesData.isDropModeSkip() != null ? categoriesData.isDropModeSkip() : false;
                                categoryInfo.isNewBannerEnabled = categoriesData.isBannerEnabled();
                            } else {
                                // Categories without metadata for this package stay listed but
                                // disabled.
                                categoryInfo.isDisabled = true;
                            }
                            categoryInfo.categoryPosition = catPos;
                            catList.add(categoryInfo);
                            catPricingMap.put(categoryInfo.catId, pricingMap);

                            catPos++;
                        }
                    }
                }
            }
            cabModel.categoryList = catList;
            // Bundles the per-category pricing with the response's upsell data; getPackageCabModel
            // later publishes it to getPricingDataLive.
            model.pricingResponseData = new PricingResponseData(null, catPricingMap,
                    source.getUpsellMetadata(),
                    source.getUpsellBottomSheetInfo(),
                    source.getUpSellSubscriptionData(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false);
            model.cabCatgeoryModel = cabModel;
            return model;
        }
        return null;
    }

    @Override
    public void showBlockerSheet() {
        CabCategoryModel cabCategoryModel = getCabCategoryLive().getValue();
        if (ObjectsUtils.isNonNull(cabCategoryModel) && ObjectsUtils.isNotEmptyList(cabCategoryModel.categoryList)) {
            for (CategoryInfo info : cabCategoryModel.categoryList) {
                clearSurcharge(info);
            }
            getCabCategoryLive().setValue(cabCategoryModel);
        }
        refreshCategories(BookingRepository.getInstance().getBookingIdLive().getValue(),
                false,
                true);
    }
}
