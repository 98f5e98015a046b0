/*
 * Gathers every value the confirmation screen sends for one booking. A Builder creates a single
 * BookingRequest up front, each builder method writes one value straight into it, and build()
 * hands back that same instance. Values are stored as passed, with no checks or defaults, so any
 * builder method left uncalled leaves its field null, false or 0. Only the booking type, surcharge
 * type and value, category id and network options have getters here. PedalBookingRequest overrides
 * two of those getters with its own fields.
 */
package com.lorvinor.customer.model.booking;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.BookingType;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.network.request.RequestOptions;
import com.lorvinor.customer.share.models.Route;
import com.lorvinor.customer.share.models.WalkToShareDetail;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * One booking as the confirmation screen sends it, filled through Builder: the pickup, drop and
 * way points, the category, fare, surcharge, coupon, payment and corporate details, the map size,
 * the share and fixed-route details, the booking type and the request's network log. tryAgain
 * marks a retried booking.
 */
public class BookingRequest {

    /**
     * Public and not reached through Builder: callers set it directly on a built request. It
     * starts false.
     */
    public boolean tryAgain;
    /**
     * Set through Builder.setBookingType and returned by getBookingType. It stays null when that
     * method is not called.
     */
    private BookingType bookingType;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    /**
     * The list object passed in is stored, so later changes the caller makes to it show through
     * here.
     */
    private ArrayList<LocationData> dropLocationWayPoints;
    private boolean isProceedBooking;
    /**
     * The JSONArray is kept as passed, and stays null unless poorGpsLocation is called.
     */
    private JSONArray poorGpsLocation;
    private ZoneData zone;
    private String surchargeType;
    private String appliedCoupon;
    /**
     * The payment instrument as string key/value pairs, held by reference to the caller's map.
     */
    private Map<String, String> paymentInstrument;
    private String categoryId;
    /**
     * fareId, fare and tip are kept as text exactly as given. Nothing here parses or checks them
     * as numbers.
     */
    private String fareId;
    private String fare;
    private String tip;
    private LatLng suggestedLatLng;
    private LatLng suggestedDropLatLng;
    private boolean isSuggestedMarkerShown;
    private String crossSellCatId;
    /**
     * mapWidth and mapHeight stay 0 unless set. No size is derived from anything else.
     */
    private int mapWidth;
    private int mapHeight;
    private String placeId;
    private String pickUpPlaceId;
    private boolean corpRide;
    private String dropMode;
    private String corpRideReason;
    private String corpExpenseCode;
    private String corpRideComment;
    /**
     * Stored separately from surchargeType, and the two are not checked against each other. Either
     * one can be set without the other.
     */
    private String surchargeValue;
    private String locationType;
    /**
     * An int kind of drop that defaults to 0 when dropType is never called.
     */
    private int dropType;
    /**
     * pickupTime and isRideNow are set independently. The builder derives neither from the other,
     * unlike CategoryDetails.Builder.setPickupTime.
     */
    private String pickupTime;
    private boolean isRideNow;
    /**
     * The array reference is stored as passed, so writes to its elements by the caller are visible
     * here.
     */
    private String[] placeTypeArray;
    private Route fixedRoute;
    private WalkToShareDetail walkToShareRoute;
    private String sharePass;
    /**
     * Defaults to 0 seats when noOfSeats is not called.
     */
    private int noOfSeats;
    private String shareRideType;
    private boolean brandedZone;
    private boolean isCrossSelled;
    private String categoryType;
    private String applicableSurchargeAmount;
    private boolean isExpressV2;
    private String eta;
    private String dropSkipMode;
    /**
     * Set through Builder.networkBuilder and returned by getNetworkBuilder.
     */
    private RequestOptions networkBuilder;
    private boolean isPriceEnabled;
    private String adOnCartId;
    private String dqBookingId;

    public BookingType getBookingType() {
        return bookingType;
    }

    public String getSurchargeType() {
        return surchargeType;
    }

    public String getSurchargeValue() {
        return surchargeValue;
    }

    /**
     * PedalBookingRequest overrides this getter. On a pedal request it returns the pedal's own
     * field, not this one.
     */
    public RequestOptions getNetworkBuilder() {
        return networkBuilder;
    }

    /**
     * Also overridden in PedalBookingRequest to read that subclass's own categoryId.
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Each method writes one field of the request created with this builder and returns the
     * builder for chaining. Methods can be called in any order or repeated, and the last value
     * given wins.
     */
    public static class Builder {

        /**
         * Created once per Builder. Reusing one Builder for a second booking would change the
         * first booking's object too.
         */
        private final BookingRequest request = new BookingRequest();

        public Builder pickupLocation(LocationData pickupLocation) {
            request.pickupLocation = pickupLocation;
            return this;
        }

        public Builder dropLocation(LocationData dropLocation) {
            request.dropLocation = dropLocation;
            return this;
        }

        public Builder dropLocationWayPoints(ArrayList<LocationData> dropLocationWayPoints) {
            request.dropLocationWayPoints = dropLocationWayPoints;
            return this;
        }

        public Builder isProceedBooking(boolean isProceedBooking) {
            request.isProceedBooking = isProceedBooking;
            return this;
        }

        public Builder poorGpsLocation(JSONArray poorGpsLocation) {
            request.poorGpsLocation = poorGpsLocation;
            return this;
        }

        public Builder zone(ZoneData zone) {
            request.zone = zone;
            return this;
        }

        public Builder surchargeType(String surchargeType) {
            request.surchargeType = surchargeType;
            return this;
        }

        public Builder appliedCoupon(String appliedCoupon) {
            request.appliedCoupon = appliedCoupon;
            return this;
        }

        public Builder paymentInstrument(Map<String, String> paymentInstrument) {
            request.paymentInstrument = paymentInstrument;
            return this;
        }

        public Builder categoryId(String categoryId) {
            request.categoryId = categoryId;
            return this;
        }

        public Builder fareId(String fareId) {
            request.fareId = fareId;
            return this;
        }

        public Builder fare(String fare) {
            request.fare = fare;
            return this;
        }

        public Builder tip(String tip) {
            request.tip = tip;
            return this;
        }

        public Builder suggestedLatLng(LatLng suggestedLatLng) {
            request.suggestedLatLng = suggestedLatLng;
            return this;
        }

        public Builder suggestedDropLatLng(LatLng suggestedDropLatLng) {
            request.suggestedDropLatLng = suggestedDropLatLng;
            return this;
        }

        public Builder isSuggestedMarkerShown(boolean isSuggestedMarkerShown) {
            request.isSuggestedMarkerShown = isSuggestedMarkerShown;
            return this;
        }

        public Builder crossSellCatId(String crossSellCatId) {
            request.crossSellCatId = crossSellCatId;
            return this;
        }

        public Builder mapWidth(int mapWidth) {
            request.mapWidth = mapWidth;
            return this;
        }

        public Builder mapHeight(int mapHeight) {
            request.mapHeight = mapHeight;
            return this;
        }

        public Builder placeId(String placeId) {
            request.placeId = placeId;
            return this;
        }

        public Builder pickUpPlaceId(String pickUpPlaceId) {
            request.pickUpPlaceId = pickUpPlaceId;
            return this;
        }

        public Builder corpRide(boolean corpRide) {
            request.corpRide = corpRide;
            return this;
        }

        public Builder dropMode(String dropMode) {
            request.dropMode = dropMode;
            return this;
        }

        public Builder corpRideReason(String corpRideReason) {
            request.corpRideReason = corpRideReason;
            return this;
        }

        public Builder corpExpenseCode(String corpExpenseCode) {
            request.corpExpenseCode = corpExpenseCode;
            return this;
        }

        public Builder corpRideComment(String corpRideComment) {
            request.corpRideComment = corpRideComment;
            return this;
        }

        public Builder surchargeValue(String surchargeValue) {
            request.surchargeValue = surchargeValue;
            return this;
        }

        public Builder locationType(String locationType) {
            request.locationType = locationType;
            return this;
        }

        public Builder dropType(int dropType) {
            request.dropType = dropType;
            return this;
        }

        public Builder pickupTime(String pickupTime) {
            request.pickupTime = pickupTime;
            return this;
        }

        public Builder isRideNow(boolean isRideNow) {
            request.isRideNow = isRideNow;
            return this;
        }

        public Builder placeTypeArray(String[] placeTypeArray) {
            request.placeTypeArray = placeTypeArray;
            return this;
        }

        public Builder fixedRoute(Route fixedRoute) {
            request.fixedRoute = fixedRoute;
            return this;
        }

        public Builder walkToShareRoute(WalkToShareDetail walkToShareRoute) {
            request.walkToShareRoute = walkToShareRoute;
            return this;
        }

        public Builder sharePass(String sharePass) {
            request.sharePass = sharePass;
            return this;
        }

        public Builder noOfSeats(int noOfSeats) {
            request.noOfSeats = noOfSeats;
            return this;
        }

        public Builder shareRideType(String shareRideType) {
            request.shareRideType = shareRideType;
            return this;
        }

        public Builder brandedZone(boolean brandedZone) {
            request.brandedZone = brandedZone;
            return this;
        }

        public Builder isCrossSelled(boolean isCrossSelled) {
            request.isCrossSelled = isCrossSelled;
            return this;
        }

        public Builder categoryType(String categoryType) {
            request.categoryType = categoryType;
            return this;
        }

        public Builder applicableSurchargeAmount(String applicableSurchargeAmount) {
            request.applicableSurchargeAmount = applicableSurchargeAmount;
            return this;
        }

        public Builder isExpressV2(boolean isExpressV2) {
            request.isExpressV2 = isExpressV2;
            return this;
        }

        public Builder eta(String eta) {
            request.eta = eta;
            return this;
        }

        public Builder dropSkipMode(String dropSkipMode) {
            request.dropSkipMode = dropSkipMode;
            return this;
        }

        public Builder networkBuilder(RequestOptions networkBuilder) {
            request.networkBuilder = networkBuilder;
            return this;
        }

        public Builder isPriceEnabled(boolean isPriceEnabled) {
            request.isPriceEnabled = isPriceEnabled;
            return this;
        }

        public Builder adOnCartId(String adOnCartId) {
            request.adOnCartId = adOnCartId;
            return this;
        }

        public Builder dqBookingId(String dqBookingId) {
            request.dqBookingId = dqBookingId;
            return this;
        }

        /**
         * Works like the other builder methods despite its set prefix. It stores the type that
         * getBookingType returns.
         */
        public Builder setBookingType(BookingType bookingType) {
            request.bookingType = bookingType;
            return this;
        }

        /**
         * Returns the same instance on every call, with no copy and no check. Calling builder
         * methods after build() still changes the object already returned.
         */
        public BookingRequest build() {
            return request;
        }
    }
}
