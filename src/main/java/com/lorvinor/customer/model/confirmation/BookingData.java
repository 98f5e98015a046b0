/*
 * Carries the details of one booking, such as pickup and drop locations, category, fare,
 * surcharge, corporate-ride, payment and bid values, as one object populated through the nested
 * Builder. Callers chain Builder setters, each of which stores one value and returns the same
 * Builder, then call build. build creates a fresh BookingData and copies into it every builder
 * field, which is every field except originalLocation. After that, getters read the values, and a
 * smaller set of update and set methods replace selected fields such as fare id, surcharge, cart
 * id, pickup and bid. Lists, arrays, maps and JSONArray values pass by reference in both
 * directions, so the builder, the built object and callers share the same mutable instances.
 */
package com.lorvinor.customer.model.confirmation;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.watson.WatsonLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.rearch.models.track.PickupNotesResult;

/**
 * No constructor is declared, so the implicit public no-arg constructor can also create an
 * instance with every field at its Java default (null, 0 or false), without the Builder defaults
 * for requestType, applicableSurchargeAmount and isOneClickDemand.
 */
public class BookingData {

    /**
     * Primitive, so it reads 0.0 when Builder.advanceAmount is never called; nothing changes it
     * after build.
     */
    private double advanceAmount;
    /**
     * Filled from the Builder field bfseContactDetails, which Builder.bfseContactList sets, and
     * read through getBfseContactDetails, so three different names lead to this one list.
     */
    private List<CreateBookingRequest.RiderInfo> bfseContactList;
    private CreateBookingRequest.RiderInfo bfseRiderDetails;
    /**
     * Boxed rather than primitive, so it stays null unless a non-null value reaches
     * Builder.bidAutoAllocate or updateBidAutoAllocate; readers must handle null before unboxing.
     */
    private Boolean bidAutoAllocate;
    private String bidId;
    private List<String> bookAnyCategoryList;
    private BookingType bookingType;
    private List<CreateBookingRequest.ConsentData> consentData;
    /**
     * Set by Builder.dqBookingId, replaced by updateOldBookingId and read by getdqBookingId; all
     * three names refer to this one field.
     */
    private String dqBookingId;
    private String estimate;
    private String insufficientOmBalanceTemplate;
    /**
     * Comes from Builder.isBookAnyCategory at build time, independent of the list, and is forced
     * to true whenever updateBookAnyCategoryList runs.
     */
    private boolean isBookAnyCategory;
    private boolean isEtaChallengeEnabled;
    private boolean isOneClickDemand;
    private boolean isUpdateConsentDisabled;
    private String licenseNumber;
    /**
     * Set by Builder.adOnCartId through the builder field adOnCartID, replaced by updateCartId and
     * read by getAdOnCartIdId.
     */
    private String mAdOnCartId;
    /**
     * Unlike most String fields, a built instance holds an empty string rather than null here
     * unless the builder was given another value, because the builder field starts as "".
     */
    private String mApplicableSurchargeAmount;
    private String mAppliedCoupon;
    private String mCategoryId;
    private String mCategoryName;
    private String mCategoryType;
    /**
     * Primitive boolean, so it is false by default and the Boolean accessors around it box and
     * unbox it.
     */
    private boolean mCoinRedemptionUserConsent;
    private String mCorpRideExpenseCode;
    private String mCorpRideReason;
    private String mCorpRideReasonComment;
    private String mCrossSellCatId;
    /**
     * Reads 0.0 when the builder never set a distance, so a zero cannot be told apart from an
     * unset value.
     */
    private double mDistanceFromCurrentLoc;
    private LocationData mDropLocation;
    private String mDropMode;
    private String mDropSkipMode;
    /**
     * Defaults to 0 when Builder.dropType is not called, and a 0 set on purpose looks the same.
     */
    private int mDropType;
    private String mEta;
    private String mFareId;
    /**
     * Filled by Builder.fare, replaced by updateFareText and returned by getFare, not by a getter
     * named after the field.
     */
    private String mFareText;
    private boolean mIsBrandedZone;
    private boolean mIsCorpRide;
    private boolean mIsCrossSelled;
    private boolean mIsExpressV2;
    private boolean mIsPriceEnabled;
    /**
     * Set by Builder.isProceedBooking and read through isProceed.
     */
    private boolean mIsProceed;
    private boolean mIsSugPickMarkerShown;
    /**
     * Set by the boolean overload Builder.eta(boolean), not by a tooltip-named builder method, and
     * read through isToolTipShown.
     */
    private boolean mIsToolTipShown;
    private String mLocationType;
    /**
     * Map width and height are plain ints from the builder and stay 0 when not given.
     */
    private int mMapHeight;
    private int mMapWidth;
    /**
     * The logger builder is held by reference, so calls made on the instance returned by
     * getNetworkBuilder act on the same object the Builder was given.
     */
    private WatsonLogger.NetworkLogBuilder mNetworkBuilder;
    private Map<String, String> mPaymentInstr;
    private String mPeakPriceLevel;
    private String mPickUpPlaceId;
    private LocationData mPickupLocation;
    private String mPickupTime;
    private String mPlaceId;
    private String[] mPlaceType;
    /**
     * The JSONArray form and the List form below are set by separate builder methods and copied
     * independently; neither is derived from the other.
     */
    private JSONArray mPoorGpsLocation;
    private List<String> mPoorGpsLocationNew;
    /**
     * Filled by Builder.isRideNow and read by isRideNow; false unless set.
     */
    private boolean mRideNow;
    private int mSeatCount;
    private String mShareRideType;
    private LatLng mSuggestedDropLatLng;
    private LatLng mSuggestedLatLng;
    private String mSurchargeType;
    private String mSurchargeValue;
    private String mTip;
    /**
     * Filled by Builder.pedalNumber, the only builder method that writes the vehicle id, and read
     * by getVehicleId.
     */
    private String mVehicleId;
    /**
     * Typed as ArrayList, not List, matching both Builder.dropLocationWayPoints and
     * getWayPointsData.
     */
    private ArrayList<LocationData> mWayPointsData;
    private ZoneData mZoneData;
    private String numberOfDays;
    private CreateBookingRequest.OrderMetadata orderMetadata;
    /**
     * The only field build does not copy, so it stays null until setOriginalLocation is called.
     */
    private LocationData originalLocation;
    private String outStationEstimateId;
    private String packageId;
    private String packageType;
    private PickupNotesResult pickupNoteDetails;
    private PreBookingData preBookingData;
    private List<String> preferenceTags;
    private String rateCardId;
    /**
     * A built instance holds "new" here unless Builder.requestType supplied another value.
     */
    private String requestType;
    private String rideEstimateTimeHours;
    private String subCategory;
    private String tipPackageId;
    private String tipPackageType;

    /**
     * Private factory used by Builder.build to obtain the empty instance that build then fills
     * field by field.
     */
    private static BookingData newInstance() {
        return new BookingData();
    }

    /**
     * Returns the add-on cart id written by the Builder or by updateCartId.
     */
    public String getAdOnCartIdId() {
        return mAdOnCartId;
    }

    /**
     * Despite the parameter name, the value becomes the add-on cart id returned by
     * getAdOnCartIdId.
     */
    public void updateCartId(String cardId) {
        mAdOnCartId = cardId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    /**
     * Replaces only the id; categoryName and categoryType keep their built values and are not kept
     * in step with it.
     */
    public void updateCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void updateCoinRedemptionUserConsent(Boolean coinRedemptionUserConsent) {
        this.mCoinRedemptionUserConsent = coinRedemptionUserConsent;
    }

    public ZoneData getZoneData() {
        return mZoneData;
    }

    /**
     * Replaces the zone given to Builder.zone; callers holding the old ZoneData keep seeing their
     * own object.
     */
    public void setZoneData(ZoneData zoneData) {
        this.mZoneData = zoneData;
    }

    public LocationData getOriginalLocation() {
        return originalLocation;
    }

    /**
     * The only way to fill originalLocation, since the Builder has no matching setter.
     */
    public void setOriginalLocation(LocationData originalLocation) {
        this.originalLocation = originalLocation;
    }

    /**
     * Returns the object passed to Builder.preBookData, or null if none was given.
     */
    public PreBookingData getPrebookingData() {
        return preBookingData;
    }

    public boolean isRideNow() {
        return mRideNow;
    }

    public String getFareId() {
        return mFareId;
    }

    public void updateFareId(String fareId) {
        this.mFareId = fareId;
    }

    /**
     * Boxes the primitive field, so the result is never null; it is false when nothing set it.
     */
    public Boolean getCoinRedemptionUserConsent() {
        return mCoinRedemptionUserConsent;
    }

    public String getTip() {
        return mTip;
    }

    public int getSeatCount() {
        return mSeatCount;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    /**
     * Returns the fare text from Builder.fare or updateFareText, not the fare id.
     */
    public String getFare() {
        return mFareText;
    }

    public void updateFareText(String fareText) {
        this.mFareText = fareText;
    }

    /**
     * Hands out the stored JSONArray itself, so changes made by the caller are visible to every
     * later reader.
     */
    public JSONArray getPoorGpsLocation() {
        return mPoorGpsLocation;
    }

    public List<String> getPoorGpsLocationNew() {
        return mPoorGpsLocationNew;
    }

    public boolean isProceed() {
        return mIsProceed;
    }

    public boolean isCrossSelled() {
        return mIsCrossSelled;
    }

    /**
     * Returns the very logger builder instance that was passed in, not a copy.
     */
    public WatsonLogger.NetworkLogBuilder getNetworkBuilder() {
        return mNetworkBuilder;
    }

    public String getSurchargeType() {
        return mSurchargeType;
    }

    public void updateSurchargeType(String surchargeType) {
        this.mSurchargeType = surchargeType;
    }

    public String getSurchargeValue() {
        return mSurchargeValue;
    }

    public void updateSurchargeValue(String surchargeValue) {
        this.mSurchargeValue = surchargeValue;
    }

    public String getDropSkipMode() {
        return mDropSkipMode;
    }

    public String getInsufficientOmBalanceTemplate() {
        return insufficientOmBalanceTemplate;
    }

    public void updateInsufficientOmBalanceTemplate(String insufficientOmBalanceTemplate) {
        this.insufficientOmBalanceTemplate = insufficientOmBalanceTemplate;
    }

    public String getShareRideType() {
        return mShareRideType;
    }

    public boolean isPriceEnabled() {
        return mIsPriceEnabled;
    }

    public boolean isBrandedZone() {
        return mIsBrandedZone;
    }

    /**
     * Reads the id stored by Builder.dqBookingId or updateOldBookingId.
     */
    public String getdqBookingId() {
        return dqBookingId;
    }

    /**
     * Writes the same dqBookingId field that getdqBookingId reads.
     */
    public void updateOldBookingId(String dqBookingId) {
        this.dqBookingId = dqBookingId;
    }

    public boolean isUpdateConsentDisabled() {
        return isUpdateConsentDisabled;
    }

    /**
     * Returns true if either the builder flag was set or updateBookAnyCategoryList has been
     * called.
     */
    public boolean getIsBookAnyCategory() {
        return isBookAnyCategory;
    }

    /**
     * Sets the flag to true even for a null or empty list, and nothing resets it. For example,
     * after building with isBookAnyCategory(false), calling this with an empty list makes
     * getIsBookAnyCategory return true while getBookAnyCategoryList returns that empty list.
     */
    public void updateBookAnyCategoryList(ArrayList<String> bookAnyCategoryList) {
        this.bookAnyCategoryList = bookAnyCategoryList;
        isBookAnyCategory = true;
    }

    public String getRideEstimateTimeHours() {
        return rideEstimateTimeHours;
    }

    public String getNumberOfDays() {
        return numberOfDays;
    }

    public String getEstimate() {
        return estimate;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageType() {
        return packageType;
    }

    /**
     * Reads the flag given to Builder.etaChallengeEnabled; false when the builder never set it.
     */
    public boolean getEtaChallengedEnabled() {
        return isEtaChallengeEnabled;
    }

    /**
     * Returns the list given to Builder.bfseContactList.
     */
    public List<CreateBookingRequest.RiderInfo> getBfseContactDetails() {
        return bfseContactList;
    }

    public boolean isExpressV2() {
        return mIsExpressV2;
    }

    public List<CreateBookingRequest.ConsentData> getConsentData() {
        return consentData;
    }

    /**
     * Returns the stored list reference, from the Builder or from updateBookAnyCategoryList,
     * without copying.
     */
    public List<String> getBookAnyCategoryList() {
        return bookAnyCategoryList;
    }

    public List<String> getPreferenceTags() {
        return preferenceTags;
    }

    public CreateBookingRequest.RiderInfo getBfseRiderDetails() {
        return bfseRiderDetails;
    }

    public boolean isOneClickDemand() {
        return isOneClickDemand;
    }

    public BookingType getBookingType() {
        return bookingType;
    }

    /**
     * Yields "new" for any instance built without calling Builder.requestType.
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * Returns the value given to Builder.pedalNumber.
     */
    public String getVehicleId() {
        return mVehicleId;
    }

    public String getRateCardId() {
        return rateCardId;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public PickupNotesResult getPickupNoteDetails() {
        return pickupNoteDetails;
    }

    public String getTipPackageId() {
        return tipPackageId;
    }

    public void updateTipPackageId(String tipPackageId) {
        this.tipPackageId = tipPackageId;
    }

    public String getTipPackageType() {
        return tipPackageType;
    }

    public void updateTipPackageType(String tipPackageType) {
        this.tipPackageType = tipPackageType;
    }

    /**
     * May return null, so callers must check before unboxing into a boolean.
     */
    public Boolean getBidAutoAllocate() {
        return bidAutoAllocate;
    }

    /**
     * Accepts null, which returns the field to its unset state.
     */
    public void updateBidAutoAllocate(Boolean bidAutoAllocate) {
        this.bidAutoAllocate = bidAutoAllocate;
    }

    public String getBidId() {
        return bidId;
    }

    public void updateBidId(String bidId) {
        this.bidId = bidId;
    }

    /**
     * Returns "" rather than null for a built instance unless the builder or
     * updateApplicableSurchargeAmount stored something else.
     */
    public String getApplicableSurchargeAmount() {
        return mApplicableSurchargeAmount;
    }

    public double getAdvanceAmount() {
        return advanceAmount;
    }

    public CreateBookingRequest.OrderMetadata getOrderMetadata() {
        return orderMetadata;
    }

    /**
     * Update applicable surcharge amt
     * @param surchargeAmount surcharge amount
     */
    public void updateApplicableSurchargeAmount(String surchargeAmount) {
        // Stores whatever is passed, including null, which replaces the "" default from the
        // builder.
        this.mApplicableSurchargeAmount = surchargeAmount;
    }

    /**
     * update crosssell flag
     * @param isCrossSell isCrossSell
     */
    public void updateIsCrossSell(boolean isCrossSell) {
        // Writes the flag that Builder.isCrossSelled sets and isCrossSelled reads.
        this.mIsCrossSelled = isCrossSell;
    }

    /**
     * Replaces only the pickup LocationData; mPickUpPlaceId, the suggested coordinates and
     * originalLocation stay as they were.
     */
    public void updatePickup(LocationData pickupData) {
        this.mPickupLocation = pickupData;
    }

    public boolean isSugPickMarkerShown() {
        return mIsSugPickMarkerShown;
    }

    /**
     * Null unless Builder.suggestedDropLatLng was given a value; nothing changes it after build.
     */
    public LatLng getSuggestedDropLatLng() {
        return mSuggestedDropLatLng;
    }

    public LatLng getSuggestedLatLng() {
        return mSuggestedLatLng;
    }

    public String getPickUpPlaceId() {
        return mPickUpPlaceId;
    }

    public String getCrossSellCatId() {
        return mCrossSellCatId;
    }

    public String getAppliedCoupon() {
        return mAppliedCoupon;
    }

    public String getLocationType() {
        return mLocationType;
    }

    public String getDropMode() {
        return mDropMode;
    }

    public String getCorpRideReason() {
        return mCorpRideReason;
    }

    public String getCorpRideExpenseCode() {
        return mCorpRideExpenseCode;
    }

    public String getCorpRideReasonComment() {
        return mCorpRideReasonComment;
    }

    public boolean isCorpRide() {
        return mIsCorpRide;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /**
     * Returns the map given to Builder.paymentInstrument by reference, so edits by a caller change
     * this booking's payment data.
     */
    public Map<String, String> getPaymentInstr() {
        return mPaymentInstr;
    }

    public int getMapWidth() {
        return mMapWidth;
    }

    public int getMapHeight() {
        return mMapHeight;
    }

    public boolean isToolTipShown() {
        return mIsToolTipShown;
    }

    /**
     * Returns the array given to Builder.placeTypeArray itself, so element writes by the caller
     * are shared.
     */
    public String[] getPlaceType() {
        return mPlaceType;
    }

    public String getPeakPriceLevel() {
        return mPeakPriceLevel;
    }

    public String getPickupTime() {
        return mPickupTime;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public LocationData getPickupLocation() {
        return mPickupLocation;
    }

    public LocationData getDropLocation() {
        return mDropLocation;
    }

    /**
     * Returns the list given to Builder.dropLocationWayPoints, or null if none was given.
     */
    public ArrayList<LocationData> getWayPointsData() {
        return mWayPointsData;
    }

    public String getEta() {
        return mEta;
    }

    public String getOutStationEstimateId() {
        return outStationEstimateId;
    }

    /**
     * Reads 0.0 when the builder was not given a distance.
     */
    public double getDistanceFromCurrentLoc(){
        return mDistanceFromCurrentLoc;
    }

    /**
     * Reads 0 when Builder.dropType was not called.
     */
    public int getDropType() {
        return mDropType;
    }

    /**
     * Each setter stores its argument without checks and returns this, so calls chain in any order
     * and a repeated call keeps the last value. build can be called more than once; each call
     * yields a new BookingData, but reference-typed values are shared between the results.
     */
    public static class Builder {

        private String adOnCartID;
        private double advanceAmount;
        private String appliedCoupon;
        private List<CreateBookingRequest.RiderInfo> bfseContactDetails;
        private CreateBookingRequest.RiderInfo bfseRiderDetail;
        private Boolean bidAutoAllocate;
        private String bidId;
        private List<String> bookAnyCategoryList;
        private BookingType bookingType;
        private boolean brandedZone;
        private String categoryId;
        private String categoryName;
        private String categoryType;
        private boolean coinRedemptionUserConsent;
        private List<CreateBookingRequest.ConsentData> consentData;
        private String corpRideExpenseCode;
        private String corpRideReason;
        private String corpRideReasonComment;
        private String crossSellCatId;
        private double distanceFromCurrentLoc;
        private String dqBookingId;
        private LocationData dropLocation;
        private String dropMode;
        private String dropSkipMode;
        private int dropType;
        private String estimate;
        private String eta;
        private boolean etaChallengeEnabled;
        private String fareId;
        private String fareText;
        private String insufficientOmBalanceTemplate;
        private boolean isBookAnyCategory;
        private boolean isCorpRide;
        private boolean isCrossSelled;
        private boolean isExpressV2;
        private boolean isPriceEnabled;
        private boolean isProceed;
        private boolean isSugPickMarkerShown;
        private boolean isToolTipShown;
        private boolean isUpdateConsentDisabled;
        private String licenseNumber;
        private String locationType;
        private int mapHeight;
        private int mapWidth;
        private WatsonLogger.NetworkLogBuilder networkBuilder;
        private String numberOfDays;
        private CreateBookingRequest.OrderMetadata orderMetadata;
        private String outStationEstimateId;
        private String packageId;
        private String packageType;
        private Map<String, String> paymentInstr;
        private String peakPriceLevel;
        private String pickUpPlaceId;
        private LocationData pickupLocation;
        private PickupNotesResult pickupNoteDetails;
        private String pickupTime;
        private String placeId;
        private String[] placeType;
        private JSONArray poorGpsLocation;
        private List<String> poorGpsLocationNew;
        private PreBookingData preBookingData;
        private List<String> preferenceTags;
        private String rateCardId;
        private String rideEstimateTimeHours;
        private boolean rideNow;
        private int seatCount;
        private String shareRideType;
        private String subCategory;
        private LatLng suggestedDropLatLng;
        private LatLng suggestedLatLng;
        private String surchargeType;
        private String surchargeValue;
        private String tip;
        private String tipPackageId;
        private String tipPackageType;
        private String vehicleId;
        private ArrayList<LocationData> wayPointsData;
        private ZoneData zoneData;
        /**
         * Starts as an empty string so a built instance never carries null here unless a caller
         * passes null explicitly.
         */
        private String applicableSurchargeAmount = "";
        /**
         * Default request type copied into every built instance unless requestType overrides it.
         */
        private String requestType = "new";
        private boolean isOneClickDemand = false;

        /**
         * Stores the vehicle id that build copies into mVehicleId for getVehicleId.
         */
        public Builder pedalNumber(String vehicleId) {
            this.vehicleId = vehicleId;
            return this;
        }

        public Builder appliedCoupon(String appliedCoupon) {
            this.appliedCoupon = appliedCoupon;
            return this;
        }

        public Builder locationType(String locType) {
            this.locationType = locType;
            return this;
        }

        public Builder dropMode(String dropMode) {
            this.dropMode = dropMode;
            return this;
        }

        public Builder corpRideReason(String reason) {
            this.corpRideReason = reason;
            return this;
        }

        public Builder corpExpenseCode(String expenseCode) {
            this.corpRideExpenseCode = expenseCode;
            return this;
        }

        public Builder corpRideComment(String reasonComment) {
            this.corpRideReasonComment = reasonComment;
            return this;
        }

        public Builder corpRide(boolean isCorpRide) {
            this.isCorpRide = isCorpRide;
            return this;
        }

        public Builder placeId(String id) {
            this.placeId = id;
            return this;
        }

        public Builder pickUpPlaceId(String pickUpPlaceId) {
            this.pickUpPlaceId = pickUpPlaceId;
            return this;
        }

        /**
         * Keeps the caller's map reference; later changes to that map show through
         * getPaymentInstr.
         */
        public Builder paymentInstrument(Map<String, String> paymentMethodMap) {
            this.paymentInstr = paymentMethodMap;
            return this;
        }

        public Builder mapWidth(int width) {
            this.mapWidth = width;
            return this;
        }

        public Builder mapHeight(int height) {
            this.mapHeight = height;
            return this;
        }

        public Builder suggestedLatLng(LatLng latLng) {
            this.suggestedLatLng = latLng;
            return this;
        }

        public Builder suggestedDropLatLng(LatLng latLng) {
            this.suggestedDropLatLng = latLng;
            return this;
        }

        public Builder isSuggestedMarkerShown(boolean isSugPickMarkerShown) {
            this.isSugPickMarkerShown = isSugPickMarkerShown;
            return this;
        }

        public Builder crossSellCatId(String id) {
            this.crossSellCatId = id;
            return this;
        }

        /**
         * Writes the builder field adOnCartID, which build copies into mAdOnCartId.
         */
        public Builder adOnCartId(String cartId) {
            this.adOnCartID = cartId;
            return this;
        }

        /**
         * This boolean overload sets the tooltip-shown flag, not the eta text; the choice of field
         * depends only on the argument type.
         */
        public Builder eta(boolean isToolTipShown) {
            this.isToolTipShown = isToolTipShown;
            return this;
        }

        /**
         * This String overload stores the eta text returned later by getEta.
         */
        public Builder eta(String eta) {
            this.eta = eta;
            return this;
        }

        public Builder dropType(int type) {
            this.dropType = type;
            return this;
        }

        public Builder distanceFromCurrentLoc(double distance) {
            this.distanceFromCurrentLoc = distance;
            return this;
        }

        /**
         * Keeps the array reference as given; build copies the reference into mPlaceType.
         */
        public Builder placeTypeArray(String[] placeType) {
            this.placeType = placeType;
            return this;
        }

        public Builder peakPriceLevel(String level) {
            this.peakPriceLevel = level;
            return this;
        }

        public Builder pickupTime(String time) {
            this.pickupTime = time;
            return this;
        }

        public Builder categoryId(String id) {
            this.categoryId = id;
            return this;
        }

        public Builder categoryName(String name) {
            this.categoryName = name;
            return this;
        }

        public Builder pickupLocation(LocationData location) {
            this.pickupLocation = location;
            return this;
        }

        public Builder dropLocation(LocationData location) {
            this.dropLocation = location;
            return this;
        }

        /**
         * Requires an ArrayList because both the builder field and the built field are typed that
         * way.
         */
        public Builder dropLocationWayPoints(ArrayList<LocationData> dropLocationData) {
            this.wayPointsData = dropLocationData;
            return this;
        }

        public Builder zone(ZoneData zoneData) {
            this.zoneData = zoneData;
            return this;
        }

        public Builder preBookData(PreBookingData bookData) {
            this.preBookingData = bookData;
            return this;
        }

        public Builder isRideNow(boolean rideNow) {
            this.rideNow = rideNow;
            return this;
        }

        public Builder fareId(String id) {
            this.fareId = id;
            return this;
        }

        public Builder fare(String fare) {
            this.fareText = fare;
            return this;
        }

        /**
         * Sets the flag that build copies into mIsProceed.
         */
        public Builder isProceedBooking(boolean isProceed) {
            this.isProceed = isProceed;
            return this;
        }

        public Builder poorGpsLocation(JSONArray location) {
            this.poorGpsLocation = location;
            return this;
        }

        public Builder poorGpsLocationNew(List<String> location) {
            this.poorGpsLocationNew = location;
            return this;
        }

        /**
         * Overrides the "" default; a null argument is kept as null.
         */
        public Builder applicableSurchargeAmount(String surchargeAmount) {
            this.applicableSurchargeAmount = surchargeAmount;
            return this;
        }

        public Builder isCrossSelled(boolean isCrossSelled) {
            this.isCrossSelled = isCrossSelled;
            return this;
        }

        public Builder networkBuilder(WatsonLogger.NetworkLogBuilder builder) {
            this.networkBuilder = builder;
            return this;
        }

        public Builder surchargeType(String surchargeType) {
            this.surchargeType = surchargeType;
            return this;
        }

        public Builder surchargeValue(String surchargeValue) {
            this.surchargeValue = surchargeValue;
            return this;
        }

        public Builder dropSkipMode(String dropSkipMode) {
            this.dropSkipMode = dropSkipMode;
            return this;
        }

        public Builder categoryType(String categoryType) {
            this.categoryType = categoryType;
            return this;
        }

        public Builder noOfSeats(int seatsCount) {
            this.seatCount = seatsCount;
            return this;
        }

        public Builder tip(String tip) {
            this.tip = tip;
            return this;
        }

        /**
         * The Boolean is unboxed into a primitive field right here, so a null argument throws
         * NullPointerException at this call rather than later.
         */
        public Builder coinRedemptionUserConsent(Boolean coinRedemptionUserConsent) {
            this.coinRedemptionUserConsent = coinRedemptionUserConsent;
            return this;
        }

        public Builder shareRideType(String shareRideType) {
            this.shareRideType = shareRideType;
            return this;
        }

        public Builder isPriceEnabled(boolean isPriceEnabled) {
            this.isPriceEnabled = isPriceEnabled;
            return this;
        }

        public Builder brandedZone(boolean isBranded) {
            this.brandedZone = isBranded;
            return this;
        }

        public Builder bidId(String bidId) {
            this.bidId = bidId;
            return this;
        }

        /**
         * Kept boxed, so null passes through build unchanged.
         */
        public Builder bidAutoAllocate(Boolean bidAutoAllocate) {
            this.bidAutoAllocate = bidAutoAllocate;
            return this;
        }

        /**
         * The parameter is named as an old booking id, but it fills dqBookingId in the built
         * object.
         */
        public Builder dqBookingId(String oldBookingId) {
            this.dqBookingId = oldBookingId;
            return this;
        }

        public Builder updateConsentDisabled(boolean isUpdateConsentDisabled){
            this.isUpdateConsentDisabled = isUpdateConsentDisabled;
            return this;
        }

        /**
         * Unboxed into a primitive field, so a null argument throws NullPointerException here.
         */
        public Builder etaChallengeEnabled(Boolean etaChallengeEnabled) {
            this.etaChallengeEnabled = etaChallengeEnabled;
            return this;
        }

        public Builder isExpressV2(boolean isExpress) {
            this.isExpressV2 = isExpress;
            return this;
        }

        public Builder estimate(String estimate) {
            this.estimate = estimate;
            return this;
        }

        /**
         * Overrides the "new" default; a null argument leaves the built requestType null.
         */
        public Builder requestType(String requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder rateCardId(String id) {
            this.rateCardId = id;
            return this;
        }

        public Builder subCategory(String category) {
            this.subCategory = category;
            return this;
        }

        /**
         * Setting the list does not raise the isBookAnyCategory flag; only isBookAnyCategory or
         * the instance method updateBookAnyCategoryList does that.
         */
        public Builder bookAnyCategoryList(List<String> list) {
            this.bookAnyCategoryList = list;
            return this;
        }

        public Builder isBookAnyCategory(boolean isBookAnyCategory) {
            this.isBookAnyCategory = isBookAnyCategory;
            return this;
        }

        public Builder rideEstimateTimeHours(String hours) {
            this.rideEstimateTimeHours = hours;
            return this;
        }

        /**
         * Despite the set prefix, this returns the Builder like every other setter, so it chains
         * the same way.
         */
        public Builder setOutstationEstimateId(String id) {
            this.outStationEstimateId = id;
            return this;
        }

        public Builder setPreferenceTags(List<String> preferenceTags) {
            this.preferenceTags = preferenceTags;
            return this;
        }

        public Builder numberOfDays(String days) {
            this.numberOfDays = days;
            return this;
        }

        public Builder packageId(String pkgId) {
            this.packageId = pkgId;
            return this;
        }

        public Builder packageType(String pkgType) {
            this.packageType = pkgType;
            return this;
        }

        public Builder licenseNumber(String licenseNumber) {
            this.licenseNumber = licenseNumber;
            return this;
        }

        public Builder setBookingType(BookingType bookingType) {
            this.bookingType = bookingType;
            return this;
        }

        public Builder consentData(List<CreateBookingRequest.ConsentData> consentData) {
            this.consentData = consentData;
            return this;
        }

        public Builder isOneClickDemand(boolean isOneClickDemand) {
            this.isOneClickDemand = isOneClickDemand;
            return this;
        }

        /**
         * Stores into bfseContactDetails, which build moves into the built object's
         * bfseContactList.
         */
        public Builder bfseContactList(List<CreateBookingRequest.RiderInfo> bfseContactList){
            this.bfseContactDetails = bfseContactList;
            return this;
        }

        public Builder bfseRiderDetail(CreateBookingRequest.RiderInfo riderDetail){
            this.bfseRiderDetail = riderDetail;
            return this;
        }

        public Builder insufficientOmBalanceTemplate(String insufficientOmBalanceTemplate){
            this.insufficientOmBalanceTemplate = insufficientOmBalanceTemplate;
            return this;
        }

        public Builder pickupNoteDetails(PickupNotesResult pickupNoteDetails){
            this.pickupNoteDetails = pickupNoteDetails;
            return this;
        }

        public Builder tipPackageId(String pkgId) {
            this.tipPackageId = pkgId;
            return this;
        }

        public Builder tipPackageType(String pkgType) {
            this.tipPackageType = pkgType;
            return this;
        }

        public Builder advanceAmount(double amount){
            this.advanceAmount = amount;
            return this;
        }

        public Builder orderMetadata(CreateBookingRequest.OrderMetadata orderMetadata){
            this.orderMetadata = orderMetadata;
            return this;
        }

        /**
         * Copies field by field with no validation, so unset values arrive as null, 0 or false,
         * apart from the three fields with initializers.
         */
        public BookingData build() {

            // Goes through the private factory, which returns an empty instance ready to be
            // filled.
            BookingData data = BookingData.newInstance();
            data.mVehicleId = vehicleId;
            data.mAppliedCoupon = appliedCoupon;
            data.mSurchargeType = surchargeType;
            data.mSurchargeValue = surchargeValue;
            data.mLocationType = locationType;
            data.mDropMode = dropMode;
            data.mCorpRideReason = corpRideReason;
            data.mCorpRideExpenseCode = corpRideExpenseCode;
            data.mCorpRideReasonComment = corpRideReasonComment;
            data.mIsCorpRide = isCorpRide;
            data.mPlaceId = placeId;
            data.mPickUpPlaceId = pickUpPlaceId;
            data.mPaymentInstr = paymentInstr;
            data.mMapHeight = mapHeight;
            data.mMapWidth = mapWidth;
            data.mSuggestedLatLng = suggestedLatLng;
            data.mSuggestedDropLatLng = suggestedDropLatLng;
            data.mIsSugPickMarkerShown = isSugPickMarkerShown;
            data.mCrossSellCatId = crossSellCatId;
            // The builder's adOnCartID becomes the instance's mAdOnCartId.
            data.mAdOnCartId = adOnCartID;
            data.mEta = eta;
            data.mDropType = dropType;
            data.mDistanceFromCurrentLoc = distanceFromCurrentLoc;
            // The value comes from the boolean overload of eta.
            data.mIsToolTipShown = isToolTipShown;
            data.mPlaceType = placeType;
            data.mPeakPriceLevel = peakPriceLevel;
            data.mPickupTime = pickupTime;
            data.mCategoryId = categoryId;
            data.mCategoryName = categoryName;
            data.mPickupLocation = pickupLocation;
            data.mDropLocation = dropLocation;
            data.mWayPointsData = wayPointsData;
            data.mZoneData = zoneData;
            data.preBookingData = preBookingData;
            data.mRideNow = rideNow;
            data.mFareId = fareId;
            data.mCoinRedemptionUserConsent = coinRedemptionUserConsent;
            data.mTip = tip;
            data.mSeatCount = seatCount;
            data.mCategoryType = categoryType;
            // Carries the "" initializer across when applicableSurchargeAmount was never called.
            data.mApplicableSurchargeAmount = applicableSurchargeAmount;
            data.mIsExpressV2 = isExpressV2;
            data.mFareText = fareText;
            data.mIsProceed = isProceed;
            data.mPoorGpsLocation = poorGpsLocation;
            data.mPoorGpsLocationNew = poorGpsLocationNew;
            data.mIsCrossSelled = isCrossSelled;
            data.mNetworkBuilder = networkBuilder;
            data.mDropSkipMode = dropSkipMode;
            data.mShareRideType = shareRideType;
            data.mIsPriceEnabled = isPriceEnabled;
            // The builder's brandedZone field feeds mIsBrandedZone, read through isBrandedZone.
            data.mIsBrandedZone = brandedZone;
            data.bookingType = bookingType;
            // Carries "new" across unless requestType replaced it.
            data.requestType = requestType;
            data.dqBookingId = dqBookingId;
            data.rateCardId = rateCardId;
            data.subCategory = subCategory;
            data.bookAnyCategoryList = bookAnyCategoryList;
            data.isBookAnyCategory = isBookAnyCategory;
            data.rideEstimateTimeHours = rideEstimateTimeHours;
            data.numberOfDays = numberOfDays;
            data.consentData = consentData;
            data.preferenceTags = preferenceTags;
            data.outStationEstimateId = outStationEstimateId;
            data.estimate = estimate;
            data.packageId = packageId;
            data.packageType = packageType;
            data.isUpdateConsentDisabled = isUpdateConsentDisabled;
            // Maps the builder's etaChallengeEnabled onto isEtaChallengeEnabled, read through
            // getEtaChallengedEnabled.
            data.isEtaChallengeEnabled = etaChallengeEnabled;
            // The builder's bfseContactDetails becomes the instance's bfseContactList.
            data.bfseContactList = bfseContactDetails;
            data.bfseRiderDetails = bfseRiderDetail;
            data.insufficientOmBalanceTemplate = insufficientOmBalanceTemplate;
            data.pickupNoteDetails = pickupNoteDetails;
            data.tipPackageId = tipPackageId;
            data.tipPackageType = tipPackageType;
            data.advanceAmount = advanceAmount;
            data.orderMetadata = orderMetadata;
            data.licenseNumber = licenseNumber;
            data.bidId = bidId;
            data.bidAutoAllocate = bidAutoAllocate;
            // False unless Builder.isOneClickDemand(true) was called.
            data.isOneClickDemand = isOneClickDemand;

            return data;
        }
    }
}
