/*
 * Drives the rental category screen by handling six rental repository sources registered in
 * attachObservers and released in detachObservers. When a rental status arrives, onRentalStatus
 * passes its package and category metadata on and calls updateCategories. updateCategories builds
 * one RentalPackage per valid package with buildRentalPackage and shows the list for the package
 * chosen by getDefaultPackageId. applyDiscoveryCta then merges discovery CTA flags and ETA text
 * into that list. Booking runs from onBookClicked through a GPS accuracy check and the payment
 * helper to openLocalBooking and sendBookingRequest. Fare lookups scan the rental packages for the
 * matching package and read rate card or fare breakup entries by footer key.
 */
package yoda.rearch.category.rental.viewmodel;

import android.arch.lifecycle.n;
import android.location.Location;
import android.os.Bundle;

import com.lorvinor.customer.model.CurrencyInfo;
import com.lorvinor.customer.model.GpsConfig;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.booking.BookingFareView;
import com.lorvinor.customer.model.booking.BookingType;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.PaymentType;
import com.lorvinor.customer.ui.location.SearchLocationType;

import daltetia.cards.CardType;
import daltetia.model.BenefitItem;
import daltetia.model.CategoryInfo;
import daltetia.search.booking.BookingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.payment.PaymentRequest;
import yoda.payment.PaymentRequestOptions;
import yoda.rearch.CategoryCountData;
import yoda.rearch.allocation.analytics.AllocationEvents;
import yoda.rearch.category.core.BaseCategoryViewModel;
import yoda.rearch.core.AppContainer;
import yoda.rearch.core.events.Callback;
import yoda.rearch.core.events.CallbackObserver;
import yoda.rearch.core.events.Event2;
import yoda.rearch.core.rideservice.RentalRepository;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.discovery.rental.RentalRequestBuilder;
import yoda.rearch.models.BannerInfo;
import yoda.rearch.models.CategoriesResponse;
import yoda.rearch.models.CategoryBundleData;
import yoda.rearch.models.CategoryDescription;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.CategoryItem;
import yoda.rearch.models.CategoryListData;
import yoda.rearch.models.DiscoveryCta;
import yoda.rearch.models.RentalQuote;
import yoda.rearch.models.pricing.BookingDetails;
import yoda.rearch.models.pricing.CategoryPricing;
import yoda.rearch.models.pricing.CouponInfo;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FareInfo;
import yoda.rearch.models.pricing.FooterInfo;
import yoda.rearch.models.pricing.PassInfo;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.PricingMerchandising;
import yoda.rearch.models.pricing.UpsellInfo;
import yoda.rearch.models.pricing.UpsellInfo2;
import yoda.rearch.models.rental.RentalCar;
import yoda.rearch.models.rental.RentalCategoryMetadata;
import yoda.rearch.models.rental.RentalDetails;
import yoda.rearch.models.rental.RentalPackage;
import yoda.rearch.models.rental.RentalStatus;
import yoda.rearch.payment.PaymentHelper;
import yoda.utils.ObjectUtils;

public class RentalsCategoryViewModel extends BaseCategoryViewModel {
    /**
     * Typed as RentalRepository so that rental-only members such as statusLoaded,
     * lastRequestParams, fetchRentals, refreshRentals and the package holders can be used here.
     */
    private final RentalRepository rentalRepository;
    /**
     * Used by onBookClicked to choose between the payment picker, add-payment and booking, and by
     * sendBookingRequest to supply the payment instrument.
     */
    private PaymentHelper paymentHelper;
    /**
     * Package id to RentalPackage map filled by updateCategories; it stays null until
     * getCabCategoryMapLiveData first runs, so read it only through that getter.
     */
    private n<HashMap<String, RentalPackage>> cabCategoryMapLiveData;

    /**
     * The same repository goes to the base class and to the rental-typed field.
     */
    public RentalsCategoryViewModel(RentalRepository rentalRepository,
            ServicesViewModel servicesViewModel,
            PaymentHelper paymentHelper) {
        super(rentalRepository, servicesViewModel);
        this.rentalRepository = rentalRepository;
        this.paymentHelper = paymentHelper;
    }

    /**
     * Each source registered here with a is passed to a again in detachObservers, so the two lists
     * must stay in step; only the reset source goes through a CallbackObserver around
     * onUpsellFlagChanged.
     */
    @Override
    public void attachObservers() {
        super.attachObservers();
        this.rentalRepository.getQuoteData().a(this, this::onRentalQuoteChanged);
        this.rentalRepository.getRentalStatusData().a(this, this::onRentalStatus);
        this.rentalRepository.getDiscoveryData().a(this, this::onCategoriesResponse);
        this.rentalRepository.getQuoteUpdateData().a(this, this::onRentalQuoteUpdated);
        this.rentalRepository.getBundleData().a(this, this::onBundleChanged);
        this.rentalRepository.getResetEvent().a(this, new CallbackObserver((Callback<Boolean>) this::onUpsellFlagChanged));
    }

    @Override
    public void onStateChanged(boolean z) {
    }

    @Override
    public void onItemSelected(int i, boolean z) {
    }

    /**
     * A flag rejected by ObjectUtils.isPresent is ignored; a present flag goes to resetSelection,
     * which only acts when it is true.
     */
    private void onUpsellFlagChanged(Boolean upsellFlag) {
        if (ObjectUtils.isPresent(upsellFlag)) {
            resetSelection(upsellFlag.booleanValue());
        }
    }

    /**
     * Passes false for the ride-now state before handing on the bundle, where the quote, status
     * and discovery handlers pass isUpsellEnabled().
     */
    private void onBundleChanged(CategoryBundleData bundle) {
        postBoolValue(false);
        getCategoryBundleLiveData().b(bundle);
    }

    /**
     * With true, passes null to each selection holder the screen reads: category list, booking
     * metadata, banner, package map, rental status, packages and package id, and calls resetState
     * for the base state; with false, nothing changes.
     */
    private void resetSelection(boolean resetSelection) {
        if (resetSelection) {
            getCategoryInfoData().b((CategoryListData) null);
            getCategoryMetadataData().b((BookingDetails) null);
            resetState();
            setBannerInfo((BannerInfo) null);
            getCabCategoryMapLiveData().b((HashMap<String, RentalPackage>) null);
            getRentalStatusLiveData().b((RentalStatus) null);
            getRentalPackagesLiveData().b((ArrayList<RentalCar>) null);
            getPackageIdLiveData().b((String) null);
        }
    }

    /**
     * A status rejected by ObjectUtils.isPresent skips the category rebuild, but the ride-now
     * state is still refreshed at the end.
     */
    private void onRentalStatus(RentalStatus customRentalStatus) {
        if (ObjectUtils.isPresent(customRentalStatus)) {
            // Metadata and packages are passed on before updateCategories runs, because
            // getDefaultPackageId and the fare lookups read the packages holder.
            getCatMetaDataLiveData().b(customRentalStatus.catMetaData());
            getRentalPackagesLiveData().b(customRentalStatus.packageMetadata());
            updateCategories();
            // Passes true to statusLoaded; loadCategories checks it to choose refreshRentals over
            // replaying the stored status.
            this.rentalRepository.statusLoaded.b(true);
        }
        postBoolValue(isUpsellEnabled());
    }

    /**
     * The quote itself is not read; only the ride-now state is refreshed.
     */
    private void onRentalQuoteChanged(RentalQuote customRentalQuote) {
        postBoolValue(isUpsellEnabled());
    }

    private void onRentalQuoteUpdated(RentalQuote customRentalQuote) {
        postBoolValue(isUpsellEnabled());
    }

    /**
     * The response is handed on first because applyDiscoveryCta reads it back through
     * getDiscoveryResponse.
     */
    private void onCategoriesResponse(CategoriesResponse source) {
        getDiscoveryResponse().b(source);
        applyDiscoveryCta();
        postBoolValue(isUpsellEnabled());
    }

    @Override
    public void onBookClicked() {
        LocationData pickupLocation = (LocationData) getPickupLocation().a();
        Location currentLocation = getCurrentLocation();
        GpsConfig gpsConfig = (GpsConfig) AppContainer.getInstance().getGpsConfigData().a();
        // Threshold is the configured GPS accuracy level when a config exists and the level is
        // positive, otherwise 1000; for example, a level of 0 gives 1000, and a level of 50 gives
        // 50.
        long accuracy =
                gpsConfig != null && gpsConfig.mGpsAccuracyLevel > 0L ? gpsConfig.mGpsAccuracyLevel : 1000L;

        // Only a CURRENT pickup whose fix has an accuracy radius above the threshold is held back,
        // e.g. radius 1200 against 1000; a missing pickup or fix, or any other pickup type, goes
        // on to payment.
        if (pickupLocation != null && currentLocation != null
                && SearchLocationType.CURRENT.equals(pickupLocation.type)
                && currentLocation.getAccuracy() > accuracy) {
            getPendingFlag().b(true);
            return;
        }

        // Both payment objects carry the booking flow, currency code, category name and personal
        // profile; only the options add a ride type, NOW when upsell is enabled and LATER
        // otherwise.
        PaymentRequest paymentRequest = PaymentRequest.builder()
                .paymentFlow(PaymentType.booking)
                .currencyCode(((CurrencyInfo) AppContainer.getInstance().getCurrencyData().a()).getCurrencyCode())
                .categoryId((String) getCategoryNameData().a())
                .profileType("personal")
                .build();

        PaymentRequestOptions paymentRequestOptions = PaymentRequestOptions.builder()
                .paymentFlow(PaymentType.booking)
                .currencyCode(((CurrencyInfo) AppContainer.getInstance().getCurrencyData().a()).getCurrencyCode())
                .categoryId((String) getCategoryNameData().a())
                .rideType(isUpsellEnabled() ? "NOW" : "LATER")
                .profileType("personal")
                .build();

        // The checks run in order: the picker wins when the helper asks for it and a category name
        // exists, then an instrument count of zero or less leads to add payment, and booking
        // starts only when neither applies.
        if (this.paymentHelper.shouldShowPaymentPicker(paymentRequest, paymentRequestOptions)
                && getCategoryNameData().a() != null) {
            this.paymentHelper.showPaymentPicker(paymentRequest, paymentRequestOptions,
                    (String) getCategoryNameData().a(),
                    this.servicesViewModel.getCorpReasons());
        } else if (this.paymentHelper.getPaymentInstrumentCount() <= 0) {
            this.paymentHelper.showAddPayment();
        } else {
            openLocalBooking();
        }
    }

    /**
     * Does nothing unless the category name passes ObjectUtils.isPresent; otherwise sets category
     * type local, sends the booking, logs analytics with the category screen source and, if a ride
     * service handler exists, passes an Event2 with its service data to the navigation event.
     */
    private void openLocalBooking() {
        if (ObjectUtils.isPresent((String) getCategoryNameData().a())) {
            setCategoryType("local");
            sendBookingRequest();
            Bundle bundle = new Bundle();
            bundle.putString("source",
                    AllocationEvents.Source.CATEGORY_SCREEN.name());
            bundle.putString("category_type", "local");
            sendAnalytics(bundle);
            if (rideServiceHandler != null) {
                this.servicesViewModel.getNavigationEvent()
                        .b(new Event2(this.rideServiceHandler.getServiceData()));
            }
        }
    }

    public void sendBookingRequest() {
        // Pickup time stays null for a ride-now booking; for a later ride, timestamp is divided by
        // 1000 and turned into a string, so 90500 gives "90".
        String rentalTimeStamp = null;
        if (!isUpsellEnabled()) {
            rentalTimeStamp = String.valueOf(timestamp / 1000L);
        }
        // Category id is always "local" and the chosen rental category travels as subCategory;
        // fields from the selected category fall back to empty strings when no category is
        // selected, and rateCardId is turned into a string by appending "".
        BookingFareView.Builder bookingBuilder = new BookingFareView.Builder().pickupLocation(
                (LocationData) getPickupLocation().a())
                .isProceedBooking(false)
                .categoryId("local")
                .rateCardId(getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().rateCardId + "" : "")
                .subCategory((String) getCategoryNameData().a())
                .isRideNow(isUpsellEnabled())
                .eta(
                        getRightSubText())
                .surchargeType(
                        getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeType : "")
                .surchargeValue(
                        getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeOriginalValue : "")
                .pickupTime(
                        rentalTimeStamp)
                .corpRide(isCorporate())
                .setBookingType(new BookingType())
                .paymentInstrument(getPaymentInstrument(paymentHelper))
                .appliedCoupon(
                        getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().couponCode : "")
                .applicableSurchargeAmount(
                        getSelectedCategoryInfo() != null ? getSelectedCategoryInfo().surchargeApplicableValue : "")
                .pickUpPlaceId(ObjectUtils.isPresent(getPickupLocation().a()) ? ((LocationData) getPickupLocation().a()).getPlaceId() : "")
                .zone(buildRequest());

        // Corporate expense code, comment and reason are added whenever corp reasons exist,
        // whatever isCorporate() returns.
        CorpReasons corpReasons = this.servicesViewModel.getCorpReasons();
        if (corpReasons != null) {
            bookingBuilder.corpExpenseCode(corpReasons.expenseCode);
            bookingBuilder.corpRideComment(corpReasons.comment);
            bookingBuilder.corpRideReason(corpReasons.reason);
        }
        // Without a ride service handler the built request is not sent anywhere.
        if (rideServiceHandler != null) {
            rideServiceHandler.book(bookingBuilder.build());
        }
    }

    @Override
    public void loadCategories(String packId, boolean isSelectionRequired) {
        loadCategories(packId, isSelectionRequired, false);
    }

    private void loadCategories(String packId, boolean isSelectionRequired, boolean forceRefresh) {
        // Corp reasons go into the params only for corporate rides, so the params compared below
        // depend on the corporate state.
        HashMap<String, Object> params =
                RentalRequestBuilder.buildParams((LocationData) this.servicesViewModel.getPickupLocationData().a(),
                        this.servicesViewModel.getRideContext(), isCorporate()
                                ? this.servicesViewModel.getCorpReasons()
                                : null);

        // Unchanged params reuse the cached rentals response instead of a new fetch
        if (forceRefresh || isSelectionRequired || !params.equals(this.rentalRepository.lastRequestParams)) {
            this.rentalRepository.fetchRentals((Location) this.servicesViewModel.getCurrentLocationData().a(), params, packId,
                    getTimestamp(), isUpsellEnabled(), forceRefresh);
        } else if (this.rentalRepository.statusLoaded.a() != null && this.rentalRepository.statusLoaded.a()) {
            this.rentalRepository.refreshRentals((Location) this.servicesViewModel.getCurrentLocationData().a(), params, packId);
        } else {
            onRentalStatus((RentalStatus) this.rentalRepository.getRentalStatusData().a());
        }
    }

    /**
     * Returns null for a null map or a missing key; buildRentalPackage turns that null into a
     * disabled category and the fare lookups into no match.
     */
    public RentalCategoryMetadata getRentalCategoryMetadata(String categoryId,
            HashMap<String, RentalCategoryMetadata> metadata) {
        if (metadata == null || !metadata.containsKey(categoryId)) {
            return null;
        }

        return metadata.get(categoryId);
    }

    /**
     * Returns the first non-null item whose id matches ignoring case, or null; rentalStatus must
     * not be null because categoriesData is read without a check.
     */
    public CategoryItem findCategory(String categoryId, RentalStatus rentalStatus) {
        List<CategoryItem> data = rentalStatus.categoriesData();
        if (ObjectUtils.isPresent(data)) {
            for (CategoryItem item : data) {
                if (item != null && item.getId().equalsIgnoreCase(categoryId)) {
                    return item;
                }
            }
        }


        return null;
    }

    @Override
    public void updateCategories() {
        // Needs a stored status with package metadata; without one, nothing is rebuilt and no
        // holder changes.
        RentalStatus status = (RentalStatus) this.rentalRepository.getRentalStatusData().a();
        if (status == null || status.packageMetadata() == null) {
            return;
        }
        this.isFirstTimeCategoryChange = false;
        // Ride mode is NA only when upsell is enabled and the status does not return TRUE for
        // rideLaterEnabled, with null counting as off; every other case gets RideNow.
        if (isUpsellEnabled() && (status == null
                || !Boolean.TRUE.equals(status.rideLaterEnabled()))) {
            getRideModeData().b(BookingOptions.RideMode.NA);
        } else {
            getRideModeData().b(BookingOptions.RideMode.RideNow);
        }

        getMerchandisingData().b(status.merchandisingCategoryData());
        // Invalid packages are left out of the map; a valid package whose status fails
        // buildRentalPackage's checks is stored with a null value.
        HashMap<String, RentalPackage> map = new HashMap<>();
        for (RentalCar car : status.packageMetadata()) {
            if (car.isValid()) {
                map.put(car.packageId(), buildRentalPackage(car, status));
            }
        }
        getCabCategoryMapLiveData().b(map);

        // getDefaultPackageId runs first because, when the stored id matches no valid package, it
        // clears the category name and stores the first package id.
        CategoryListData categoryListData =
                findCategoryListData(getDefaultPackageId(), map);
        getCategoryInfoData().b(categoryListData);
        // The result event carries null when the chosen list is missing or empty, as
        // buildCategoryCountData returns null then.
        getResultData().b(
                new Event2(buildCategoryCountData(status, categoryListData)));
    }

    /**
     * Changes the current category list entries in place and hands the same list object back, so
     * other readers of that list see the new flags and text.
     */
    private void applyDiscoveryCta() {
        CategoryListData categoryListData = (CategoryListData) getCategoryInfoData().a();
        ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();
        String selectedCat = (String) getCategoryNameData().a();

        if (!ObjectUtils.isPresent(categoryListData) || !ObjectUtils.isPresent(
                categoryListData.categoryList)) {
            return;
        }

        for (CategoryInfo input : categoryListData.categoryList) {
            DiscoveryCta discoveryCta = cta(input.catId,
                    ((CategoriesResponse) getDiscoveryResponse().a()).getDiscoveryCategoryCta());
            if (discoveryCta != null) {
                // Ride-now stays on only when both the category and its CTA allow it; the retry
                // flag is taken from the CTA alone.
                input.rideNowEnable = input.rideNowEnable && discoveryCta.getRideNowEnabled();
                input.retryEnabled = discoveryCta.getRetryEnabled();
            }

            String rightText = discoveryText(input.catId,
                    ((CategoriesResponse) getDiscoveryResponse().a()).getDiscoveryData());
            // In upsell mode discovery text fills rightSubText and hides the retry loader, and
            // without text the loader follows the retry flag; outside upsell rightSubText is
            // blanked.
            if (isUpsellEnabled()) {
                if (ObjectUtils.isPresent(rightText)) {
                    input.rightSubText = rightText;
                    input.showRetryLoader = false;
                } else {
                    input.showRetryLoader = input.retryEnabled;
                }
            } else {
                input.rightSubText = "";
            }

            categoryInfoList.add(input);
            // Position is the index in the rebuilt list; a selected name matching the third entry,
            // ignoring case, gives 2.
            if (selectedCat != null && selectedCat.equalsIgnoreCase(input.catId)) {
                getSelectedPosition().b(categoryInfoList.size() - 1);
            }
        }

        categoryListData.categoryList = categoryInfoList;

        // A present selected name overrides the list's default category.
        if (ObjectUtils.isPresent(selectedCat)) {
            categoryListData.defaultCategory = selectedCat;
        }

        getCategoryInfoData().b(categoryListData);
    }

    public RentalPackage buildRentalPackage(RentalCar car, RentalStatus rentalStatus) {

        // Returns null for an invalid or missing car or status, and also when the status has no
        // category groups.
        if (car == null || !car.isValid() || rentalStatus == null || !rentalStatus.isValid()) {
            return null;
        }

        RentalPackage rentalPackage = new RentalPackage();

        rentalPackage.packageId = car.packageId();
        rentalPackage.packageText = car.packageText();
        CategoryListData categoryListData = new CategoryListData();

        List<CategoryGroup> catGroups = rentalStatus.catGroup();
        ArrayList<CategoryInfo> categoryList = new ArrayList<>();

        if (ObjectUtils.isPresent(catGroups)) {
            for (CategoryGroup categoryGroup : catGroups) {
                // Each non-empty group adds a header row and then its categories in the group's
                // order; ids that findCategory cannot find are skipped.
                if (categoryGroup.getCategoryIds().size() > 0) {

                    categoryList.add(buildGroupHeader(categoryGroup.getText(),
                            categoryGroup.getId()));

                    for (String catId : categoryGroup.getCategoryIds()) {
                        CategoryItem item = findCategory(catId, rentalStatus);
                        if (ObjectUtils.isPresent(item)) {
                            CategoryInfo categoryInfo = new CategoryInfo();
                            categoryInfo.groupId = categoryGroup.getId();
                            categoryInfo.cardType = CardType.DEFAULT;
                            categoryInfo.catId = item.getId();
                            categoryInfo.categoryName = item.getDisplayName();
                            categoryInfo.bookingCtaText = item.bookButtonText();
                            CategoryDescription desc =
                                    getMerchandisingEntry(item.getId());
                            categoryInfo.categoryDescription =
                                    desc != null ? desc.displayText() : "";
                            categoryInfo.retryEnabled = item.isRetryEnabled();
                            if (isUpsellEnabled()) {
                                categoryInfo.showRetryLoader = item.isRetryEnabled();
                            } else {
                                categoryInfo.rightSubText = "";
                            }
                            RentalCategoryMetadata categoryMetadata =
                                    getRentalCategoryMetadata(catId, car.categoryMetadata());

                            // A category with no metadata in this package stays in the list but is
                            // marked disabled, with none of the fare, upsell, tag or benefit
                            // fields filled.
                            if (categoryMetadata != null) {
                                categoryInfo.isDisabled = false;
                                categoryInfo.rateCardId = categoryMetadata.rateCardId();
                                CategoryPricing pricing = categoryMetadata.pricing();

                                if (pricing != null) {
                                    FareInfo fareInfo = null;
                                    // Fare and footer maps are both looked up by getFooterKey of
                                    // the category id, not by the raw id.
                                    if (ObjectUtils.isPresent(pricing.fare())) {
                                        fareInfo = (FareInfo) pricing.fare()
                                                .get(getFooterKey(item.getId()));
                                    }

                                    if (fareInfo != null) {
                                        categoryInfo.rightText = fareInfo.fareText();
                                        categoryInfo.strikeText = fareInfo.strikeFareText();
                                    }

                                    CouponInfo couponInfo = pricing.coupon();

                                    if (couponInfo != null) {
                                        categoryInfo.couponCode = couponInfo.code();
                                        categoryInfo.couponType = couponInfo.type();
                                    }

                                    PeakPricing peakPricing = pricing.peakPricing();
                                    if (peakPricing != null) {
                                        categoryInfo.surchargeOriginalValue =
                                                peakPricing.originalValue();
                                        categoryInfo.surchargeApplicableValue =
                                                peakPricing.applicableValue();
                                        categoryInfo.surchargeType = peakPricing.type();
                                    }

                                    PricingMerchandising pricingMerchandising =
                                            pricing.pricingMerchandisingData();
                                    if (pricingMerchandising != null) {
                                        categoryInfo.pricingDescription =
                                                pricingMerchandising.getDisplayText();
                                    }

                                    HashMap<String, FooterInfo> footerData = pricing.footerData();
                                    FooterInfo footerInfo = null;
                                    if (footerData != null) {
                                        footerInfo =
                                                footerData.get(getFooterKey(item.getId()));
                                    }

                                    if (footerInfo != null) {
                                        CategoryInfo.FooterData footerInfoResponse =
                                                new CategoryInfo.FooterData();
                                        footerInfoResponse.text = footerInfo.text();
                                        footerInfoResponse.fareText = footerInfo.fareText();

                                        categoryInfo.footerData = footerInfoResponse;
                                    }
                                } else {
                                    // Metadata without pricing clears fare text and surcharge
                                    // fields through clearFareInfo.
                                    clearFareInfo(categoryInfo);
                                }

                                UpsellInfo upSellInfo = categoryMetadata.upsell();
                                HashMap<String, UpsellInfo2> upSellInfos =
                                        rentalStatus.upsellMetadata();

                                // Upsell text comes from the status-level upsellMetadata looked up
                                // by the category's upSellId, while the upsell type comes from the
                                // category entry.
                                if (ObjectUtils.isPresent(upSellInfo) && ObjectUtils.isPresent(
                                        upSellInfos)) {
                                    UpsellInfo2 upsellInfo2 = upSellInfos.get(upSellInfo.upSellId());
                                    if (upsellInfo2 != null) {
                                        CategoryInfo.UpsellInfo upsell =
                                                new CategoryInfo.UpsellInfo();
                                        upsell.upsellText = upsellInfo2.text();
                                        upsell.upsellType = upSellInfo.upSellType();

                                        categoryInfo.upsellInfo = upsell;
                                    }
                                }

                                PassInfo tagData = categoryMetadata.tags();
                                // Missing tags set pass and coupon to false and the peak tag type
                                // to null.
                                if (tagData != null) {
                                    categoryInfo.isPassEnabled = tagData.pass();
                                    categoryInfo.isCouponEnabled = tagData.coupon();
                                    categoryInfo.surchargeTagType = tagData.peakType();
                                } else {
                                    categoryInfo.isPassEnabled = false;
                                    categoryInfo.isCouponEnabled = false;
                                    categoryInfo.surchargeTagType = null;
                                }
                                ArrayList<BenefitItem> aliquidAttributeList =
                                        getBenefits(catId);
                                // benefitList is set only when at least one benefit exists, so
                                // otherwise it keeps whatever CategoryInfo starts with.
                                if (aliquidAttributeList.size() > 0) {
                                    categoryInfo.benefitList = aliquidAttributeList;
                                }

                                categoryInfo.unServiceableReasons = item.unServiceableReasons();

                                // A null ride-later or drop-skip flag counts as false.
                                categoryInfo.isRideLaterEnabled =
                                        (item.getRideLaterEnabled() != null
                                                ? item.getRideLaterEnabled()
                                                : false);

                                categoryInfo.rideNowEnable =
                                        item.isRideNowEnabled();

                                // The fare info flag is true only when a rate card entry exists
                                // for this category in this package, because getFareBreakUp asks
                                // for the rate card.
                                FareBreakUp fareBreakUp =
                                        getFareBreakUp(item.getId(), car.packageId());

                                categoryInfo.isToShowFareInfo = fareBreakUp != null;

                                categoryInfo.dropMode = item.getDropMode();
                                categoryInfo.isDropSkipEnable =
                                        item.getDropModeSkip() != null
                                                ? item.getDropModeSkip()
                                                : false;

                                categoryInfo.isNewBannerEnabled = item.isBannerEnabled();
                            } else {
                                categoryInfo.isDisabled = true;
                            }

                            categoryList.add(categoryInfo);
                        }
                    }
                }
            }
        } else {
            return null;
        }

        categoryListData.categoryList = categoryList;

        rentalPackage.cabCatgeoryModel = categoryListData;

        return rentalPackage;
    }

    /**
     * Leaves strikeText, coupon and footer fields as they were.
     */
    private void clearFareInfo(CategoryInfo categoryInfo) {
        categoryInfo.rightText = null;
        categoryInfo.isToShowFareInfo = false;
        categoryInfo.surchargeOriginalValue = null;
        categoryInfo.surchargeApplicableValue = null;
        categoryInfo.surchargeType = null;
    }

    public CategoryCountData buildCategoryCountData(RentalStatus status,
            CategoryListData categoryListData) {

        // Returns null when the status or list is missing or the list is rejected by
        // ObjectUtils.isPresent.
        if (status == null || categoryListData == null || !ObjectUtils.isPresent(
                categoryListData.categoryList)) {
            return null;
        }

        CategoryCountData data = new CategoryCountData();
        // The count is the full list size, which includes the group header rows that
        // buildRentalPackage puts in the same list; groupCount keeps its default when the status
        // has no groups.
        data.categoryCount = categoryListData.categoryList.size();
        if (ObjectUtils.isPresent(status.catGroup())) {
            data.groupCount = getGroupCount(status.catGroup());
        }
        return data;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void release() {
    }

    /**
     * Passes this to a on the same six sources that attachObservers registered.
     */
    @Override
    public void detachObservers() {
        this.rentalRepository.getQuoteData().a(this);
        this.rentalRepository.getRentalStatusData().a(this);
        this.rentalRepository.getDiscoveryData().a(this);
        this.rentalRepository.getQuoteUpdateData().a(this);
        this.rentalRepository.getBundleData().a(this);
        this.rentalRepository.getResetEvent().a(this);
    }

    @Override
    public FareBreakUp getRateCard(String categoryId) {
        // Uses the stored package id, like getFareDetails, but only the rate card lookup.
        return findFareBreakUp(categoryId, (String) getPackageIdLiveData().a(),
                (ArrayList) getRentalPackagesLiveData().a(), true);
    }

    /**
     * Rate card lookup for a given package rather than the stored package id.
     */
    public FareBreakUp getFareBreakUp(String categoryId, String packId) {
        return findFareBreakUp(categoryId, packId, (ArrayList) getRentalPackagesLiveData().a(),
                true);
    }

    @Override
    public FareBreakUp getFareDetails(String categoryId) {
        return findFareBreakUp(categoryId, (String) getPackageIdLiveData().a(),
                (ArrayList) getRentalPackagesLiveData().a(), false);
    }

    /**
     * Returns the entry from the first valid package whose id equals packageId, ignoring case, and
     * whose metadata for the category has pricing. With isRequired true only the rate card is
     * read; with false the fare breakup is read when present and the rate card otherwise. For
     * example, isRequired false with no fareBreakUp map and a rate card entry under the footer key
     * returns that rate card entry. Null is returned when the id or list is absent or nothing
     * matches.
     */
    public FareBreakUp findFareBreakUp(String categoryId, String packageId,
            ArrayList<RentalCar> carList, boolean isRequired) {

        if (ObjectUtils.isPresent(packageId) && ObjectUtils.isPresent(carList)) {
            for (RentalCar car : carList) {
                if (car.isValid()) {
                    RentalCategoryMetadata metaData =
                            getRentalCategoryMetadata(categoryId, car.categoryMetadata());

                    if (car.packageId().equalsIgnoreCase(packageId)
                            && metaData != null
                            && metaData.pricing() != null) {

                        HashMap<String, FareBreakUp> rateCardData = null;
                        HashMap<String, FareBreakUp> fareBreakUpData = null;
                        CategoryPricing pricing = metaData.pricing();

                        if (pricing != null) {
                            rateCardData = pricing.rateCard();
                        }

                        if (pricing != null) {
                            fareBreakUpData = pricing.fareBreakUp();
                        }

                        if (!isRequired && ObjectUtils.isPresent(fareBreakUpData)) {
                            return fareBreakUpData.get(getFooterKey(categoryId));
                        } else {
                            if (ObjectUtils.isPresent(rateCardData)) {
                                return rateCardData.get(getFooterKey(categoryId));
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the package id and status stored in the repository, not values passed in.
     */
    public RentalDetails getRentalPackageDetails() {
        return this.rentalRepository.getPackageDetails((String) this.rentalRepository.getPackageIdData().a(),
                (RentalStatus) this.rentalRepository.getRentalStatusData().a());
    }

    public n<String> getRentalStringLiveData() {
        return this.rentalRepository.getRentalTextData();
    }

    public n<RentalStatus> getRentalStatusLiveData() {
        return this.rentalRepository.getRentalStatusData();
    }

    public n<ArrayList<RentalCar>> getRentalPackagesLiveData() {
        return this.rentalRepository.getPackagesData();
    }

    public n<String> getPackageIdLiveData() {
        return this.rentalRepository.getPackageIdData();
    }

    public n<HashMap<String, RentalPackage>> getCabCategoryMapLiveData() {
        if (cabCategoryMapLiveData == null) {
            cabCategoryMapLiveData = new n<>();
        }

        return cabCategoryMapLiveData;
    }

    /**
     * Callers pass either isUpsellEnabled() or a fixed false, so the parameter name does not
     * always describe the value.
     */
    private void postBoolValue(boolean isUpsellEnabled) {
        getRideNowState().b(isUpsellEnabled);
    }

    @Override
    public BannerInfo getBanner() {
        return this.rentalRepository.getBanner();
    }

    /**
     * Returns the stored package id when it matches a valid package, ignoring case. Otherwise the
     * first package is used if it is valid: the category name is cleared and its id is stored, so
     * pickDefaultCategory then picks the first enabled category of that package. If the first
     * package is invalid, null is returned even when later packages are valid.
     */
    public String getDefaultPackageId() {
        if (ObjectUtils.isPresent((List) getRentalPackagesLiveData().a())) {
            for (RentalCar car : (ArrayList<RentalCar>) getRentalPackagesLiveData().a()) {
                if (car.isValid() && car.packageId()
                        .equalsIgnoreCase((String) getPackageIdLiveData().a())) {
                    return car.packageId();
                }
            }

            String defaultValue =
                    ((RentalCar) ((ArrayList) getRentalPackagesLiveData().a()).get(0)).isValid()
                            ? ((RentalCar) ((ArrayList) getRentalPackagesLiveData().a()).get(0))
                            .packageId()
                            : null;
            if (ObjectUtils.isPresent(defaultValue)) {
                getCategoryNameData().b(null);
                getPackageIdLiveData().b(defaultValue);
                return defaultValue;
            }
        }

        return null;
    }

    /**
     * Gives the position of the first valid package whose id matches ignoring case; a miss also
     * returns 0, the first position.
     */
    public int indexOfPackage(String packageId) {
        ArrayList<RentalCar> carList = (ArrayList) getRentalPackagesLiveData().a();
        if (ObjectUtils.isPresent(carList)) {
            for (int i = 0; i < carList.size(); i++) {
                if (carList.get(i).isValid() && carList.get(i).packageId()
                        .equalsIgnoreCase(packageId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Skips invalid packages and matches ids ignoring case; returns null when nothing matches.
     */
    public RentalCar findValidPackage(String packageId, ArrayList<RentalCar> carList) {
        if (ObjectUtils.isPresent(carList)) {
            for (RentalCar car : carList) {
                if (car.isValid() && car.packageId().equalsIgnoreCase(packageId)) {
                    return car;
                }
            }
        }
        return null;
    }

    /**
     * Writes defaultCategory onto the list stored in the map entry, so the cached package itself
     * changes and is returned as is.
     */
    private CategoryListData findCategoryListData(String packageId,
            HashMap<String, RentalPackage> rentalPackageHashMap) {
        if (ObjectUtils.isPresent(rentalPackageHashMap) && ObjectUtils.isPresent(packageId)) {
            RentalPackage rentalPackage = rentalPackageHashMap.get(packageId);

            if (ObjectUtils.isPresent(rentalPackage) && ObjectUtils.isPresent(
                    rentalPackage.cabCatgeoryModel)) {

                rentalPackage.cabCatgeoryModel.defaultCategory =
                        pickDefaultCategory(rentalPackage.cabCatgeoryModel.categoryList);

                return rentalPackage.cabCatgeoryModel;
            }
        }

        return null;
    }

    /**
     * A package id missing from the map passes null as the category list.
     */
    public void selectPackage(String packId) {
        if (ObjectUtils.isPresent(packId)) {
            getCategoryInfoData().b(findCategoryListData(packId,
                    (HashMap) getCabCategoryMapLiveData().a()));
        }
    }

    /**
     * A stored category name wins even if that category is disabled or not in the list; otherwise
     * the first entry not marked disabled is chosen, or null if all are disabled.
     */
    private String pickDefaultCategory(List<CategoryInfo> infos) {
        String selectedCategory = (String) getCategoryNameData().a();
        if (ObjectUtils.isPresent(selectedCategory)) {
            return selectedCategory;
        }

        if (ObjectUtils.isPresent(infos)) {
            for (CategoryInfo categoryInfo : infos) {
                if (!categoryInfo.isDisabled) {
                    return categoryInfo.catId;
                }
            }
        }

        return null;
    }

    @Override
    public void refreshFares() {
        // Fare fields on the shown list are cleared and the list handed on before the forced
        // reload, so prices from the earlier load are not kept.
        CategoryListData categoryListData = (CategoryListData) getCategoryInfoData().a();

        if (ObjectUtils.isPresent(categoryListData) && ObjectUtils.isPresent(
                categoryListData.categoryList)) {
            for (CategoryInfo categoryInfo : categoryListData.categoryList) {
                clearFareInfo(categoryInfo);
            }

            getCategoryInfoData().b(categoryListData);
        }

        // The package id here comes from the app container rather than the repository's package id
        // holder.
        loadCategories((String) AppContainer.getInstance().getPackageIdData().a(), false, true);
    }
}
