/*
 * Backs the outstation booking screen. saveBookingData sends a pre-booking request to the
 * outstation repository, and the result comes back through preBookingLiveData. That result,
 * together with the shared PreBookingData, feeds the booking that goes to allocation.
 * proceedToPayment checks in order for a weak GPS fix, payment setup to add, having no payment
 * options and an insurance upsell, and only then calls launchAllocation. launchAllocation creates
 * the outstation allocation repository, fills its BookingData through buildBookingData and posts
 * the finished argument bundle as an event on the ride repository. A true corporate-refresh signal
 * from the ride repository re-runs allocation, and most LiveData fields are created lazily by
 * their getters.
 */
package yoda.rearch.category.outstation.viewmodel;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ContactsDetails;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.model.confirmation.BookingType;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.utils.WalletUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yoda.location.LocationTracker;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentData;
import yoda.payment.InstrumentFilter;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.OutstationBookingRepository;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.booking.AddOnModel;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.pricing.Coupon2;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.payment.PaymentManager;
import yoda.utils.ObjectsUtils;

public class OutstationBookingViewModel extends OlaViewModel {
    private final OutstationRepository repository;
    private final RideServiceViewModel rideRepository;
    /**
     * Read once at construction from BookingRepository's details, so later profile changes are not
     * seen here. It may be null; buildCampaignParams checks for that.
     */
    private final CustomerSession userProfile;
    /**
     * Filled by postPreBooking from repository events. getAdvanceAmount reads this field directly,
     * so it returns 0 until the getter has created it and a result has arrived.
     */
    private MutableLiveData<Resource<OutstationPreBookingModel, HttpsErrorCodes>> preBookingLiveData;
    private MutableLiveData<Resource<com.lorvinor.customer.model.insurance.UpdateConsentResponse, HttpsErrorCodes>> insuranceLiveData;
    private MutableLiveData<Bundle> bundleLiveData;
    /**
     * The trip inputs (type, times, pickup and drop, category info) that nearly every builder
     * below reads.
     */
    private PreBookingData preBookingData;
    public CategoryAnalytics analytics;
    private PaymentManager paymentManager;
    /**
     * Null until initAllocation runs with a non-null type. buildBookingData, setAllocationArgs and
     * launchAllocation skip their repository step while it is null.
     */
    private OutstationBookingRepository allocationRepository;
    private MutableLiveData<UpSellBottomSheetData> upSellLiveData;
    /**
     * Set to true when the pickup fix is too inaccurate to book with.
     */
    private MutableLiveData<Boolean> accuracyWarningLiveData;

    public MutableLiveData<CalendarTimingModel> getCalendarTimingLiveData() {
        if (calendarTimingLiveData == null) {
            calendarTimingLiveData = new MutableLiveData<>();
        }
        return calendarTimingLiveData;
    }

    private MutableLiveData<CalendarTimingModel> calendarTimingLiveData;

    public OutstationBookingViewModel(OutstationRepository repository, RideServiceViewModel rideRepository, PaymentManager paymentManager, PreBookingData preBookingData) {
        this.repository = repository;
        this.rideRepository = rideRepository;
        this.paymentManager = paymentManager;
        this.preBookingData = preBookingData;
        // Takes the profile value present at construction time.
        userProfile = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        analytics = new CategoryAnalytics("outstation");
        // Starts observing in the constructor, so pre-booking results are forwarded from the
        // moment the view model exists.
        observeSources();
    }

    @NonNull
    public MutableLiveData<Bundle> getBundleLiveData() {
        if (null == bundleLiveData) {
            bundleLiveData = new MutableLiveData<>();
        }
        return bundleLiveData;
    }

    private boolean isCorporate() {
        // Compares the ride category with "corporate", ignoring case.
        return "corporate".equalsIgnoreCase(rideRepository.getRideCategory());
    }

    private boolean isInstrumentUsable(InstrumentAttributes attributes) {
        String subType = attributes.subType;
        // Without a subtype the instrument is never usable. A upi_intent instrument also needs a
        // package name, and other subtypes are left to WalletUtils.
        if (subType == null)
            return false;
        return subType.equalsIgnoreCase("upi_intent")
                ? attributes.upiPackageName != null
                : WalletUtils.isSupportedInstrument(attributes.subType);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    private void postPreBooking(Resource resource) {
        // Uses setValue, so it must run on the main thread, as LiveData requires.
        getPreBookingLiveData().setValue(resource);
    }

    private void onCorpRefresh(Boolean b) {
        // After a true signal, allocation runs and the flag is reset to FALSE. That reset notifies
        // this observer again, and the false value then does nothing.
        if (b) {
            proceedBooking();
            rideRepository.getCorpRefreshLive().setValue(Boolean.FALSE);
        }
    }

    private HashMap<String, String> buildCampaignParams() {
        HashMap<String, String> map = new HashMap<>();
        // The map stays empty unless there is both a profile and a non-empty city; for example
        // "pune" is sent as "PUNE".
        if (userProfile != null) {
            String city = userProfile.getCurrentCity();
            if (ObjectsUtils.isNotEmpty(city)) {
                map.put("city", city.toUpperCase());
                map.put("country_code", userProfile.getCountryCode());
                map.put("service_type", "outstation");
                map.put("app_version", "7.3.4");
            }
        }
        return map;
    }

    public Location getCurrentLocation() {
        // May be null; proceedToPayment only runs the accuracy check when a location exists.
        return (Location) LocationTracker.INSTANCE.currentLocation().getValue();
    }

    /**
     * Returns only the first number, with its comma separators removed, or null when the text is
     * empty or holds none. For example, "Rs 2450 approx" gives "2450", and "2,450" gives "2450".
     */
    public String extractDigits(String text) {
        if (ObjectsUtils.isNotEmpty(text)) {
            try {
                // Matches digits followed by any number of comma-and-digit groups. "1,20,000" is
                // one match and becomes "120000", while "12.50" matches only "12".
                Pattern pattern = Pattern.compile("\\d+(?:,\\d+)*");
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    return matcher.group().replace(",", "");
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private List<CreateBookingRequest.ConsentData> buildConsentData(OutstationPreBookingModel model){
        // Returns null when there is no model, no add-ons or an empty add-on list. A non-empty
        // list whose entries all lack a packageId gives an empty list rather than null.
        if(model != null && model.addOns != null){
            List<AddOnModel> addons = model.addOns.addonList;
            if(ObjectsUtils.hasItems(addons)){
                List<CreateBookingRequest.ConsentData> consent = new ArrayList<>();
                for(AddOnModel addon : addons){
                    if(addon.packageId != null){
                        CreateBookingRequest.ConsentData data = new CreateBookingRequest.ConsentData();
                        data.packageId = addon.packageId;
                        // Sends each add-on's current applied flag, so revertUpsell affects what
                        // is sent here.
                        data.userConsent = addon.applied;
                        consent.add(data);
                    }
                }
                return consent;
            }
        }
        return null;
    }

    private String resolveCouponCode(){
        String couponCode = getCouponCode();
        // When getCouponCode finds nothing, falls back to the category info's coupon, and to ""
        // when there is no category info.
        if(!ObjectsUtils.isNotEmpty(couponCode)){
            couponCode = preBookingData.categoryInfo != null ? preBookingData.categoryInfo.couponCode : "";
        }
        return couponCode;
    }

    private String getNumberOfDays(){
        // Trip types match ignoring case; any type other than two_way or one_way gives "".
        if("two_way".equalsIgnoreCase(preBookingData.tripType)){
            return "0";
        } else if("one_way".equalsIgnoreCase(preBookingData.tripType)){
            return "-1";
        } else {
            return "";
        }
    }

    private ConnectCampaignDataProvider.QueryBuilder buildCampaignQuery(){
        return new ConnectCampaignDataProvider.QueryBuilder()
                .pages("outstation", "offers_screen")
                .includeOffers(true)
                .params(buildCampaignParams())
                .includeCampaigns(true);
    }

    /**
     * Only two_way trips get a duration: the return time minus the leave time in milliseconds,
     * converted by StringUtils.millisToHours. Other types get "".
     */
    private String getRideEstimateHours(){
        if("two_way".equalsIgnoreCase(preBookingData.tripType)){
            return String.valueOf(StringUtils.millisToHours((preBookingData.returnTimeMillis - preBookingData.leaveTimeMillis)));
        }
        return "";
    }

    protected ZoneData buildZoneData() {
        ZoneData.Builder builder = new ZoneData.Builder();
        LocationData locationData = preBookingData.pickupLocation;
        if (locationData != null) {
            builder.zoneId(locationData.zoneId);
            builder.selectedZonePointId(locationData.zonePointId);
            builder.selectedIndex(locationData.zonePointIndex);
            // Zonal only when the pickup came from a zone point; with no pickup the builder's
            // defaults are used.
            builder.zonal(SearchSource.ZONE_POINT.equals(locationData.type));
        }
        return builder.build();
    }

    public void observeSources() {
        // Each call adds another pre-booking observer; EventObserver hands the resource to
        // postPreBooking.
        repository.getPreBookingLiveData().observe(this, new EventObserver<Resource<OutstationPreBookingModel, HttpsErrorCodes>>(this::postPreBooking));
        // The corp-refresh observer is added only when that LiveData has no observers at all, so
        // an existing one stops a second observer from running allocation again.
        if (!rideRepository.getCorpRefreshLive().hasObservers()) {
            rideRepository.getCorpRefreshLive().observe(this, this::onCorpRefresh);
        }
    }

    public void proceedToPayment() {
        Location currentLocation = getCurrentLocation();
        ConfigurationResponse config = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        LocationData locationData = preBookingData.pickupLocation;
        // A weak GPS fix on a current-location pickup is flagged instead of booking
        if (locationData != null && currentLocation != null && SearchSource.CURRENT.equals(locationData.type)) {
            float accuracy = currentLocation.getAccuracy();
            // The limit is in metres, as Location.getAccuracy reports, and config overrides it
            // only with a positive value. For example, an accuracy of 1200 with no config raises
            // the warning, while with a config level of 1500 booking continues.
            long maxAccuracyAllowed = 1000;
            if (config != null && config.mGpsAccuracyLevel > 0) {
                maxAccuracyAllowed = config.mGpsAccuracyLevel;
            }
            if (accuracy > maxAccuracyAllowed) {
                getAccuracyWarningLiveData().setValue(true);
                return;
            }
        }
        // Null before any pre-booking result arrives, in which case the upsell lookup is skipped.
        Resource<OutstationPreBookingModel, HttpsErrorCodes> preBookData = (Resource<OutstationPreBookingModel, HttpsErrorCodes>) getPreBookingLiveData().getValue();
        UpSellBottomSheetData upSellData = null;
        OutstationPreBookingModel preBookingModel =
                preBookData != null ? preBookData.getData() : null;
        if (preBookingModel != null)
            upSellData = processUpSell(preBookingModel.addOns);
        String category = rideRepository.getRideCategory();
        InstrumentFilter instrumentFilter = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withCurrency(((CustomerSession) BookingRepository.getInstance()
                        .getDetailsLive()
                        .getValue()).getCurrencyCode())
                .withCarCategory(preBookingData.categoryId)
                .withProfile(category)
                .build();
        // Built like the instrument filter, plus the pickup mode: NOW for ride-now bookings, LATER
        // otherwise.
        PaymentOptionFilter paymentOptionFilter = PaymentOptionFilter.builder()
                .withContext(EntryPoint.booking)
                .withCurrency(((CustomerSession) BookingRepository.getInstance()
                        .getDetailsLive()
                        .getValue()).getCurrencyCode())
                .withCarCategory(preBookingData.categoryId)
                .withPickupMode(preBookingData.isRideNow ? "NOW" : "LATER")
                .withProfile(category)
                .build();
        // The branches run in order. Payment setup wins when it is needed and a category exists;
        // next, having no options shows a dialog; then an insurance upsell is posted. Only if none
        // apply does allocation start.
        if (paymentManager.hasAddableSetup(instrumentFilter, paymentOptionFilter)
                && preBookingData.categoryId != null) {
            paymentManager.startPayment(instrumentFilter, paymentOptionFilter, preBookingData.categoryId,
                    rideRepository.getCorpReasons(), null);
        } else if (paymentManager.getOptionCount() <= 0) {
            paymentManager.showNoInstrumentDialog();
        } else if (upSellData != null && "insurance".equalsIgnoreCase(upSellData.getUpsellAddOnType())) {
            // Allocation is not launched on this path; the upsell observer decides what happens
            // next.
            getUpSellLiveData().setValue(upSellData);
        } else {
            launchAllocation();
        }
    }

    protected void proceedBooking() {
        launchAllocation();
        // Clears the ride repository's upsellShown flag once allocation has been launched.
        rideRepository.upsellShown = false;
    }

    public void buildBookingData() {
        // Set only for scheduled rides, as whole seconds: 1,234,567 ms becomes "1234" because the
        // division truncates. Ride-now bookings send null.
        String pickupTime = !preBookingData.isRideNow ? String.valueOf((preBookingData.leaveTimeMillis / 1000L)) : null;
        // Expects a pre-booking result to be present. The data inside it may still be null, and
        // the rateCardId line allows for that.
        OutstationPreBookingModel preBookingModel = ((Resource<OutstationPreBookingModel, HttpsErrorCodes>) getPreBookingLiveData().getValue()).getData();
        BookingData.Builder bookingDataBuilder = new BookingData.Builder()
                .pickupLocation(preBookingData.pickupLocation)
                .dropLocation(preBookingData.dropLocation)
                .isProceedBooking(false)
                .categoryId("outstation")
                .preBookData(preBookingData)
                .rateCardId(ObjectsUtils.isNotNull(preBookingModel) ? String.valueOf(preBookingModel.rateCardId) : null)
                .subCategory(preBookingData.categoryId)
                .isRideNow(preBookingData.isRideNow)
                .eta(preBookingData.isRideNow ? preBookingData.eta : null)
                .surchargeType(preBookingData.categoryInfo != null ? preBookingData.categoryInfo.surchargeType : "")
                .surchargeValue(preBookingData.categoryInfo != null ? preBookingData.categoryInfo.surchargeOriginalValue : "")
                .pickupTime(pickupTime)
                .corpRide(isCorporate())
                .setBookingType(new BookingType())
                .paymentInstrument(paymentManager.buildAnalyticsParams())
                .appliedCoupon(resolveCouponCode())
                .applicableSurchargeAmount(preBookingData.categoryInfo != null ? preBookingData.categoryInfo.surchargeApplicableValue : "")
                .pickUpPlaceId(ObjectsUtils.isNotNull(preBookingData.pickupLocation) ? preBookingData.pickupLocation.mPlaceId : "")
                .rideEstimateTimeHours(getRideEstimateHours())
                .numberOfDays(getNumberOfDays())
                .estimate(extractDigits(preBookingData.estimateText))
                .zone(buildZoneData())
                .consentData(buildConsentData(preBookingModel))
                .bfseContactList(getRiderList())
                .bfseRiderDetail(getPrimaryRider())
                .setOutstationEstimateId(preBookingData.outstationEstimateId)
                .setPreferenceTags(preBookingData.preferenceTags)
                .insufficientOmBalanceTemplate(preBookingData.insufficientOmBalanceTemplate)
                .advanceAmount(getAdvanceAmount());
        // Corporate expense code, comment and reason are added only when the ride repository holds
        // corp reasons.
        CorpReasons corpReasons = rideRepository.getCorpReasons();
        if (corpReasons != null) {
            bookingDataBuilder.corpExpenseCode(corpReasons.expenseCode);
            bookingDataBuilder.corpRideComment(corpReasons.comment);
            bookingDataBuilder.corpRideReason(corpReasons.reason);
        }
        if (this.allocationRepository != null) {
            // Without an allocation repository the built data is dropped, so initAllocation has to
            // run first, as launchAllocation does.
            this.allocationRepository.setBookingData(bookingDataBuilder.build());
        }
    }

    protected void initAllocation(String categoryType) {
        // A null type leaves the current repository in place. Otherwise the ride repository
        // creates one for the type, and the result is cast to the outstation repository type.
        if (categoryType != null) {
            rideRepository.createAllocationRepository(categoryType);
            this.allocationRepository = (OutstationBookingRepository) rideRepository.getAllocationRepository(categoryType);
        }
    }

    public void setAllocationArgs(Bundle args) {
        if (allocationRepository != null) {
            this.allocationRepository.setBundle(args);
        }
    }

    public void applyCoupon(CouponApplyResponse couponApplyResponse) {
        // Stored on the repository, where getCouponCode reads it back.
        repository.setAppliedCoupon(couponApplyResponse);
    }

    public void updateSelectedAddOn(String packageId, boolean applied){
        // Empty ids are ignored; the repository posts the consent result to the insurance
        // LiveData.
        if(ObjectsUtils.isNotEmpty(packageId)){
            repository.purchaseInsurance(getInsuranceLiveData(), packageId, applied);
        }
    }

    public void launchAllocation() {
        // Without a category id nothing happens: no repository, no booking data and no event.
        if (ObjectsUtils.isNotEmpty(preBookingData.categoryId)) {
            initAllocation("outstation");
            buildBookingData();
            Bundle args = new Bundle();
            args.putString("source", BookingAllocationFragment.ScreenType.OUTSTATION_CONFIRMATION.name());
            args.putString("category_type", "outstation");
            args.putString("category_id", preBookingData.categoryId);
            // Falls back to 0 when there is no category info.
            args.putInt("category_fare", preBookingData.categoryInfo != null ? preBookingData.categoryInfo.upfrontFare : 0);
            Instrument selectedInstrument = paymentManager.getSelectedInstrument();
            // The payment payload is added only for a selected instrument that has an id,
            // attributes and a usable subtype. Its amount is the advance amount, which is 0 when
            // none is set.
            if (null != selectedInstrument && null != selectedInstrument.instrumentId && null != selectedInstrument.attributes && isInstrumentUsable(selectedInstrument.attributes)) {
                args.putParcelable("payment_payload", new PaymentData.Builder()
                        .instrumentId(selectedInstrument.instrumentId)
                        .instrumentType(selectedInstrument.attributes.subType)
                        .upiPackageName(selectedInstrument.attributes.upiPackageName)
                        .amount(getAdvanceAmount())
                        .currency(userProfile.getCurrencyCode())
                        .build());
            }
            Resource<OutstationPreBookingModel, HttpsErrorCodes> preBookingModel = (Resource<OutstationPreBookingModel, HttpsErrorCodes>) getPreBookingLiveData().getValue();
            if (preBookingModel != null && preBookingModel.getData() != null) {
                // Wrapped with Parceler so the terms data can travel in the bundle.
                args.putParcelable("tnc_data", org.parceler.Parcels.wrap(preBookingModel.getData().termsAndConditionsDetails));
            }
            setAllocationArgs(args);
            if (this.allocationRepository != null) {
                // Posts the bundle read back from the repository, wrapped in an Event, as the
                // signal for the screen to move on.
                rideRepository.getResultBundleLive().setValue(new Event<Bundle>(allocationRepository.getBundle()));
            }
        }
    }

    public void attachCampaignData(ConnectCampaignDataProvider campaignDataProvider){
        campaignDataProvider.fetchCampaigns(buildCampaignQuery());
    }

    public void saveBookingData(PreBookingData preBookingData, String model) {
        // Promo code, profile and corp reasons are copied from the ride repository before the
        // request. The result returns through the repository's LiveData to postPreBooking.
        if (preBookingData != null) {
            preBookingData.promoCode = (String) rideRepository.getPromoCodeLive().getValue();
            preBookingData.profile = rideRepository.getRideCategory();
            preBookingData.corpReasons = rideRepository.getCorpReasons();
            repository.preBook(preBookingData, model);
        }
    }

    public double getAdvanceAmount() {
        // Reads the field directly rather than through the getter, and returns 0 when any link in
        // the chain is missing.
        return preBookingLiveData != null && preBookingLiveData.getValue() != null && preBookingLiveData.getValue().getData() != null && preBookingLiveData.getValue().getData().advancePaymentDetails != null
                ? preBookingLiveData.getValue().getData().advancePaymentDetails.amount : 0f;
    }

    // Pricing coupon first, then the applied coupon, then the one carried in the pre-booking data
    public String getCouponCode() {
        if (null != getPreBookingLiveData().getValue()) {
            OutstationPreBookingModel preBookingModel = ((Resource<OutstationPreBookingModel, HttpsErrorCodes>) getPreBookingLiveData().getValue()).getData();
            if (null != preBookingModel) {
                Pricing pricing = preBookingModel.pricing;
                if (null != pricing) {
                    Coupon2 coupon = pricing.getCoupon();
                    if (null != coupon) {
                        return coupon.getCode();
                    }
                }
            }
        }

        CouponApplyResponse couponApplyResponse = repository.getAppliedCoupon();
        String offerCode = "";
        // offerCode is empty at this point, so any stored applied coupon is returned ahead of the
        // pre-booking data's coupon code.
        if (TextUtils.isEmpty(offerCode) && couponApplyResponse != null) {
            return couponApplyResponse.getCode();
        }
        if (preBookingData != null && preBookingData.couponCode != null) {
            return preBookingData.couponCode;
        }
        return null;
    }

    public List<CreateBookingRequest.RiderInfo> getRiderList() {
        List<ContactsDetails> riderDetailList = rideRepository.getContacts();
        int selectedRiderIndex = rideRepository.getContactIndex();
        ArrayList<CreateBookingRequest.RiderInfo> riderInfoArrayList = new ArrayList<>();
        // Entry 0 and the selected rider are left out. For contacts [A, B, C] with index 2
        // selected, the result is [B]; with index 0 selected, it is [B, C].
        if (!riderDetailList.isEmpty()) {
            for (int index = 0; index < riderDetailList.size(); index++) {
                if (index != 0 && index != selectedRiderIndex) {
                    CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
                    riderInfo.name = riderDetailList.get(index).contactName;
                    riderInfo.phone = riderDetailList.get(index).contactNumber;
                    riderInfoArrayList.add(riderInfo);
                }
            }
        }
        return riderInfoArrayList;
    }

    public CreateBookingRequest.RiderInfo getPrimaryRider() {
        CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
        // With no contacts the rider is returned with name and phone unset.
        if (!rideRepository.getContacts().isEmpty()) {
            ContactsDetails contactsDetails = rideRepository.getContacts().get(rideRepository.getContactIndex());
            riderInfo.name = contactsDetails.contactName;
            riderInfo.phone = contactsDetails.contactNumber;
        }
        return riderInfo;
    }

    public MutableLiveData<Resource<OutstationPreBookingModel, HttpsErrorCodes>> getPreBookingLiveData() {
        if (!ObjectsUtils.isNotNull(preBookingLiveData)) {
            preBookingLiveData = new MutableLiveData<>();
        }
        return preBookingLiveData;
    }

    public UpSellBottomSheetData findUpSellData(String addonId){
        // Dereferences the live value directly, so it expects a pre-booking result to be present.
        OutstationPreBookingModel preBookingModel = ((Resource<OutstationPreBookingModel, HttpsErrorCodes>) getPreBookingLiveData().getValue()).getData();
        if(preBookingModel != null && addonId != null && preBookingModel.addOns != null){
            List<AddOnModel> addOnList = preBookingModel.addOns.addonList;
            if(ObjectsUtils.hasItems(addOnList)){
                for(AddOnModel addonModel : addOnList){
                    // Package ids match ignoring case, and the first match wins.
                    if(addonId.equalsIgnoreCase(addonModel.packageId)){
                        return addonModel.bottomSheetData;
                    }
                }
            }
        }
        return null;
    }

    public MutableLiveData<UpSellBottomSheetData> getUpSellLiveData() {
        if(!ObjectsUtils.isNotNull(upSellLiveData)){
            upSellLiveData = new MutableLiveData<>();
        }
        return upSellLiveData;
    }

    public UpSellBottomSheetData processUpSell(OutstationPreBookingModel.AddOns addOns){
        UpSellBottomSheetData data = null;
        String bottomSheetKey = null;
        if(addOns != null){
            bottomSheetKey = addOns.bottomSheetKey;
        }
        // The blocker is tracked on every call, even when there is no key. Pricing availability is
        // tracked only when a key exists.
        analytics.trackInsuranceBlocker(bottomSheetKey, preBookingData.categoryId);
        if(bottomSheetKey != null){
            data = findUpSellData(bottomSheetKey);
            analytics.trackPricingDataAvailable(bottomSheetKey, ObjectsUtils.isNotNull(data));
        }
        return data;
    }

    /**
     * Only onConsentAccepted writes it, setting it to true; nothing in this class sets it back.
     */
    private boolean consentAccepted;

    /**
     * The booking blocker's consent was accepted; the screen then goes on to allocation.
     */
    public void onConsentAccepted() {
        consentAccepted = true;
    }

    public boolean isConsentAccepted() {
        return consentAccepted;
    }

    /**
     * The upsell was declined: the add-ons of the pre-booking go back to not applied, so the
     * booking's consent data says so.
     */
    public void revertUpsell() {
        Resource<OutstationPreBookingModel, HttpsErrorCodes> preBookData = (Resource<OutstationPreBookingModel, HttpsErrorCodes>) getPreBookingLiveData().getValue();
        OutstationPreBookingModel model = preBookData != null ? preBookData.getData() : null;
        if (model != null && model.addOns != null && ObjectsUtils.hasItems(model.addOns.addonList)) {
            for (AddOnModel addOn : model.addOns.addonList) {
                // Changes the posted model in place without posting it again, so observers are not
                // notified. buildConsentData then reads applied as false.
                addOn.applied = false;
            }
        }
    }

    public MutableLiveData<Boolean> getAccuracyWarningLiveData(){
        if(accuracyWarningLiveData == null){
            accuracyWarningLiveData = new MutableLiveData<>();
        }
        return accuracyWarningLiveData;
    }

    public MutableLiveData<Resource<com.lorvinor.customer.model.insurance.UpdateConsentResponse, HttpsErrorCodes>> getInsuranceLiveData(){
        if(!ObjectsUtils.isNotNull(insuranceLiveData)){
            insuranceLiveData = new MutableLiveData<>();
        }
        return insuranceLiveData;
    }
}
