/*
 * Holds a ride-tracking response: booking and status data, notification and banner texts,
 * cancellation and retry info, pickup and drop points, pricing, and waypoints. Gson fills the
 * fields, using each @SerializedName key, or the field name itself where there is no annotation. A
 * few helpers derive values rather than just return a field: getBookingId reads through booking,
 * getAuthFailureMessages bundles four texts, getRetryCancelDisable scales the retry value, and the
 * isValid/isRideValid checks test for nested nulls. TrackRideResponse$$Parcelable copies a subset
 * of these fields in a fixed order. A new field that must survive parceling needs matching lines
 * in both its write and its read.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.confirmation.model.BillingInfo;
import com.lorvinor.customer.confirmation.model.FareBreakupItem;
import com.lorvinor.customer.model.trackride.AddOnCardInfo;
import com.lorvinor.customer.payments.models.PaymentStatusInfo;
import com.lorvinor.customer.share.models.OSRouteInfo;
import com.lorvinor.customer.share.models.Route;
import com.lorvinor.customer.share.models.ShareDriverCancellation;
import com.lorvinor.customer.share.models.SharePass;
import com.lorvinor.customer.shuttle.model.GeoPoint;
import com.lorvinor.olamoneyrest.models.OMAttributes;

import java.util.ArrayList;
import java.util.List;

import com.lorvinor.customer.model.billing.Ride;
import yoda.waypoints.model.WayPointsDetails;
import yoda.booking.model.AuthFailureMessages;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.StockOutDetails;
import yoda.rearch.models.track.PaymentCardInfo;

public class TrackRideResponse {

    /**
     * With no annotation, Gson maps this from the JSON key "booking". getBookingId reads its id,
     * while getBooking_id returns the separate top-level booking_id.
     */
    public TrackBooking booking;

    /**
     * ride is not among the parceled fields, so isRideValid returns false on a copy rebuilt from a
     * Parcel.
     */
    @SerializedName("ride")
    public Ride ride;

    public String status;

    public String booking_id;
    
    @SerializedName("app_category_type")
    public String appCategoryType;

    @SerializedName("state_id")
    public int stateId;

    @SerializedName("payment_card_details")
    public PaymentCardInfo paymentCardInfo;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("selected_route")
    public Route mExpressRoute;

    @SerializedName("trip_fare")
    public int tripFare;

    @SerializedName("navigation")
    public Navigation navigationInfo;

    @SerializedName("category_type")
    public String categoryType;

    @SerializedName("cancellation_note")
    public String cancellationNote;

    @SerializedName("message_id_code")
    public String msgIDCode;

    @SerializedName("driver_app_offline_text")
    public String driverAppOfflineText;

    @SerializedName("zonal")
    public boolean zonal;

    @SerializedName("stamp")
    public String stamp;

    @SerializedName("ntitle")
    public String notificationTitle;

    @SerializedName("share_pass")
    public SharePass sharePass; 

    @SerializedName("share_payment_info")
    public BillingInfo sharePaymentInfo;

    @SerializedName("promotional_message")
    public String promotionalMessage;

    @SerializedName("nmesg")
    public String notificationMessage;

    @SerializedName("voucher_count")
    public int voucherCount;

    @SerializedName("ride_later_card")
    public RideLaterCardInfo rideLaterCardInfo;

    @SerializedName("header")
    public String header;

    @SerializedName("gps_enabled")
    public boolean gpsEnabled;

    @SerializedName("wifi_enabled")
    public boolean isWiFiEnable;

    @SerializedName("text")
    public String text;

    public String title;

    @SerializedName("share_action_name")
    public String notificationActionName;

    @SerializedName("bg")
    public BgLoc bgLocCfg;

    @SerializedName("book_notifyv2")
    public boolean bookNotifyv2;

    @SerializedName("is_hotspotv2")
    public boolean isHotspotV2;

    @SerializedName("auth_failure_header")
    public String authFailureHeader;

    @SerializedName("auth_failure_text")
    public String authFailureText;

    @SerializedName("auth_failure_cta")
    public String authFailureCTA;

    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("progress_text")
    public String authProgressText;

    /**
     * This field is package-private, unlike its neighbours. The parcel wrapper in this package
     * still reads and writes it, and other code reads it through isForceLogout().
     */
    @SerializedName("force_logout")
    boolean isForceLogout;

    @SerializedName("retry_details")
    public RetryDetails retryDetails;

    @SerializedName("stockout_details")
    public StockOutDetails stockOutDetails;


    @SerializedName("country_details")
    public CountryDetails countryDetails;

    /**
     * A boxed Integer lets a missing JSON value stay null instead of 0. The parcel wrapper keeps
     * that distinction with a -1/1 marker.
     */
    @SerializedName("next_call_after")
    public Integer nextCallAfter;

    @SerializedName("can_add_coupon")
    public boolean canAddCoupon;

    @SerializedName("recharge_screen")
    public boolean rechargeScreen;

    @SerializedName("recharge_text")
    public String rechargeText;

    @SerializedName("billing_flow")
    public boolean billing_flow;

    @SerializedName("cancel_key")
    public String cancelKey;

    @SerializedName("share_driver_cancellation")
    public ShareDriverCancellation cancellation;

    @SerializedName("driver_cancellation")
    public ShareDriverCancellation driverCancellation;

    @SerializedName("preferential_allotment")
    public boolean showSelectProTip;

    @SerializedName("continue_retry")
    public boolean continueRetry;

    @SerializedName("reallotment_info")
    public ReAllotmentInfo reAllotmentInfo;

    /**
     * islean and ispeak have no annotation, so they bind to the JSON keys "islean" and "ispeak".
     */
    public boolean islean;

    public boolean ispeak;

    @SerializedName("soft_allocation")
    public SoftAllocationInfo softAllocationInfo;

    @SerializedName("soft_allocation_ftux")
    public SoftAllocationInfoFtux softAllocationInfoFtux;

    /**
     * The parcel wrapper writes each element with writeParcelable, so every AddOnCardInfo must
     * itself be Parcelable.
     */
    @SerializedName("cards")
    public List<AddOnCardInfo> cardList;

    @SerializedName("prime_play")
    public boolean isPlayEnable;

    @SerializedName("is_free_upgrade")
    public boolean isFreeUpgrade;

    @SerializedName("fp_available")
    public boolean foodPandaAvailable;

    @SerializedName("fare_info")
    public FareBreakupItem fareInfo;

    @SerializedName("enable_retry")
    public boolean enableRetry;

    @SerializedName("cross_sell_category_id")
    public String crossSellCategoryId;

    @SerializedName("cross_sell_button_text")
    public String crossSellButtonText;


    @SerializedName("is_corporate_ride")
    public boolean isCorpRide;

    @SerializedName("duration")
    public Duration duration;

    @SerializedName("show_cab_path_text")
    public boolean showCabPathText;

    @SerializedName("pickup_lng")
    public double pickupLng;

    /**
     * gpsTrails is filled only by Gson and is not parceled, so it is null after a Parcel round
     * trip.
     */
    @SerializedName("gps_trails")
    public List<GeoPoint> gpsTrails;

    @SerializedName("pickup_lat")
    public double pickupLat;

    @SerializedName("pickup_address")
    public String pickupAddress;

    @SerializedName("drop_address")
    public String dropAddress;

    @SerializedName("cancellation_fee_text")
    public String cancellationFeeText;

    @SerializedName("select_cancellation_fee_text")
    public String selectCancellationFeeText;

    @SerializedName("max_cancellation_time")
    public long maxCancellationTime;

    @SerializedName("hide_actions_track_ride")
    public boolean hideActionItem;

    @SerializedName("price_details")
    public PriceDetails priceDetails;

    @SerializedName("free_upgrade_txt")
    public String freeUpgradeText;

    @SerializedName("emergency_number_verified")
    public boolean emergencyNumberVerified;

    @SerializedName("car_waiting_time")
    public CarWaitingTime carWaitingTime;

    @SerializedName("waiting_message")
    public String watingMessage;

    @SerializedName("inside_zone")
    public boolean insideZone;

    @SerializedName("allocated_eta")
    public int allocatedEta;

    @SerializedName("seats")
    public int numberOfSeats;


    @SerializedName("om_attributes")
    public OMAttributes mOMAttributes;

    @SerializedName("booking_created_at")
    public long bookingCreatedAt;

    @SerializedName("reason")
    public String reason;

    @SerializedName("sos_url")
    public String sosUrl;

    /**
     * With Object as the element type, Gson builds generic maps, lists or primitives for each
     * passenger rather than typed objects.
     */
    @SerializedName("passengers")
    public List<Object> passengerList;

    @SerializedName("cancellation_data")
    public CancellationData cancellationData;

    @SerializedName("departure_time")
    public String departureTime;

    @SerializedName("cancellation_charges")
    public int cancellationCharges;

    /**
     * Parceled element by element through OSRouteInfo's Parceler wrapper, unlike wayPointsDetails,
     * which is stored with Java serialization.
     */
    @SerializedName("cab_waypoints")
    public ArrayList<OSRouteInfo> cabWaypoints;

    /**
     * Kept as ArrayList because the parcel stores it with writeSerializable and reads it back by
     * casting to ArrayList<WayPointsDetails>.
     */
    @SerializedName("waypoints")
    public ArrayList<WayPointsDetails> wayPointsDetails;

    @SerializedName("default_driver_image")
    public String defaultDriverImage;


    @SerializedName("booking_category_type")
    public String bookingCategoryType;


    @SerializedName("booking_status")
    public String bookingStatus;


    @SerializedName("cancel_reason")
    public String cancelReason;


    @SerializedName("enable_donation_upsell")
    public boolean enableDonationUpsell;

    @SerializedName("corp_expense_code")
    public String corpExpenseCode;

    @SerializedName("corp_ride_comment")
    public String corpRideComment;

    @SerializedName("corp_ride_reasons")
    public String corpRideReason;

    @SerializedName("sos")
    public SosEmergencyResponse sos;

    @SerializedName("cache_details")
    public CacheDetails mCacheDetails;

    @SerializedName("banner_type")
    public String bannerType;

    @SerializedName("driver_cache_details")
    public DriverCacheDetails mDriverCacheDetails;

    public TrackBooking getBooking() {
        return booking;
    }

    /** The id of the tracked booking, or null without one. */
    public String getBookingId() {
        return booking != null ? booking.getBookingId() : null;
    }

    public String getCorpRideComment() {
        return corpRideComment;
    }

    public String getCorpRideReason() {
        return corpRideReason;
    }

    public boolean isEmergencyNumberVerified() {
        return emergencyNumberVerified;
    }

    public String getCancellationFeeText() {
        return cancellationFeeText;
    }

    public String getFreeUpgradeText() {
        return freeUpgradeText;
    }

    public List<GeoPoint> getGpsTrails() {
        return gpsTrails;
    }

    public boolean isForceLogout() {
        return isForceLogout;
    }

    public Ride getRide() {
        return ride;
    }

    /**
     * A new AuthFailureMessages is built on each call from header, text, CTA and progress text, in
     * that argument order. Any of them may be null if the response lacked it.
     */
    public AuthFailureMessages getAuthFailureMessages() {

        return new AuthFailureMessages(this.authFailureHeader, this.authFailureText, this.authFailureCTA, this.authProgressText);

    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public long getBookingCreatedAt() {
        return bookingCreatedAt;
    }

    public boolean isRechargeScreen() {
        return rechargeScreen;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getRechargeText() {
        return rechargeText;
    }

    public boolean isWiFiEnable() {
        return isWiFiEnable;
    }

    public Integer getNextCallAfter() {
        return nextCallAfter;
    }

    public boolean isCanAddCoupon() {
        return canAddCoupon;
    }

    public long getMaxCancellationTime() {
        return maxCancellationTime;
    }

    public String getMsgIDCode() {
        return msgIDCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public int getStateId() {
        return stateId;
    }

    public String getWatingMessage() {
        return watingMessage;
    }

    // Scaled by 1000; 0 when there are no retry details.
    public long getRetryCancelDisable() {
        // Multiplying by the long literal makes the product long, so a value such as 3,000,000
        // becomes 3,000,000,000 rather than wrapping around as an int would.
        return retryDetails != null ? retryDetails.retryCancelDisable * 1000L : 0;
    }

    public boolean isBilling_flow() {
        return billing_flow;
    }

    public void setBilling_flow(boolean billing_flow) {
        this.billing_flow = billing_flow;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(final String header) {
        this.header = header;
    }

    public boolean isPlayEnabled() {
        return isPlayEnable;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    /**
     * Returns false when sharePaymentInfo is absent; otherwise it defers to BillingInfo's own
     * rate-card check.
     */
    public boolean isValidSharePaymentInfo() {
        return sharePaymentInfo != null && sharePaymentInfo.isRateCardFareBreakUpValid();
    }

    public boolean isCorpRide() {
        return isCorpRide;
    }

    public boolean isFreeUpgrade() {
        return isFreeUpgrade;
    }

    /**
     * All four parts of ride must be present. The && chain stops at the first null, so getRide()
     * is never dereferenced when it returns null.
     */
    public boolean isRideValid() {
        return getRide() != null && getRide().getBookingDetails() != null &&
            getRide().getBillingDetails() != null && getRide().getCarDetails() != null &&
            getRide().getRideDetails() != null;
    }




    /**
     * Parceled through TrackRideResponse$RideLaterCardInfo$$Parcelable. The header field has no
     * annotation and binds to the JSON key "header".
     */
    public static class RideLaterCardInfo {

        @SerializedName("cta_url")
        public String ctaUrl;

        @SerializedName("cta_text")
        public String ctaText;

        public String header;

        @SerializedName("payment_info")
        public ArrayList<PaymentStatusInfo.ContentInfo> pointsContentList;
    }

    /**
     * Only Gson fills this; the parcel wrapper does not carry carWaitingTime.
     */
    public static class CarWaitingTime {
        public String unit;
        public int value;
    }

    /**
     * The JSON keys are "header" and "sub_text". Both strings are carried, in that order, by
     * TrackRideResponse$CancellationData$$Parcelable.
     */
    public static class CancellationData {
        @SerializedName("header")
        public String cancellationHeader;

        @SerializedName("sub_text")
        public String cancellationSubText;
    }

    /**
     * Boxed Doubles let absent amounts stay null rather than 0.0. priceDetails is not part of the
     * parceled data.
     */
    public static class PriceDetails {
        public Double discount;

        @SerializedName("discount_amount")
        public Double discountAmount;

        public Double fare;
        public Double serviceTax;
        public Double surcharge;

        @SerializedName("surcharge_amount")
        public Double surchargeAmount;

        @SerializedName("toll_charges")
        public Double tollCharges;
    }



}
