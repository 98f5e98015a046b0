/*
 * Holds the fields of a booking request for JSON conversion with Gson. Each SerializedName sets
 * the JSON key, and fields without one are keyed by their Java name. Nested classes marked with
 * the Parceler Parcel annotation describe the rider, sender and receiver, package, order metadata
 * and consent entries. The $$Parcelable wrappers in this package read and write their public
 * fields directly and create them through the implicit no-argument constructors. Every field is
 * public and mutable, and the class does no checking of its own.
 */
package yoda.rearch.models.booking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcel;

import yoda.rearch.allocation.LocationParam;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.waypoints.model.WayPointsDetails;

public class CreateBookingRequest {

    /**
     * The JSON key other_contacts differs from the Java name, so a search by key must use the
     * annotation value.
     */
    @SerializedName("other_contacts")
    public List<RiderInfo> bfseContactList;
    @SerializedName("enc_lic_no")
    public String encryptedLicenseNumber;
    @SerializedName("corp_ride_reasons")
    public String corpRideReasons;
    @SerializedName("corp_ride_comment")
    public String corpRideComment;
    /**
     * Coordinate and motion values such as lng, speed, accuracy, lat and altitude are strings, so
     * callers format numbers before setting them.
     */
    public String lng;
    public String speed;
    public String accuracy;
    @SerializedName("booking_type")
    public String bookingType;
    @SerializedName("fare_id")
    public String fareId;
    public String address;
    @SerializedName("no_of_days")
    public String numberOfDays;
    @SerializedName("pickup_time")
    public String pickupTime;
    @SerializedName("fix_time")
    public String fixTime;
    /**
     * A primitive boolean defaults to false and is always present in Gson output, unlike the
     * Boolean wrappers below, which can stay null.
     */
    @SerializedName("book_and_notify")
    public boolean bookAndNotify;
    @SerializedName("additional_info")
    public Map<String, String> additionalInfo;
    @SerializedName("old_booking_id")
    public String oldBookingId;
    public RiderInfo rider;
    @SerializedName("tags")
    public List<String> selectedPreferenceTags;
    @SerializedName("mac_id")
    public String macIdKey;

    @SerializedName("rooted")
    public String rooted;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("sub_category")
    public String subCategory;

    @SerializedName("user_id")
    public String userId;

    public String placeId;

    @SerializedName("branded_zone")
    public String brandedZone;

    @SerializedName("drop_mode")
    public String dropMode;

    @SerializedName("zone_id")
    public String zoneId;

    @SerializedName("parent_zone_id")
    public String parentZoneId;

    @SerializedName("surcharge_value")
    public String surchargeValue;

    @SerializedName("surcharge_type")
    public String surchargeType;

    @SerializedName("suggested_pickup_lat")
    public String suggestedPickLat;

    @SerializedName("suggested_pickup_lng")
    public String suggestedPickLng;

    @SerializedName("suggest_pickup_marker")
    public String suggestedPickMarker;

    @SerializedName("suggested_drop_lat")
    public String suggestedDropLat;

    @SerializedName("suggested_drop_lng")
    public String suggestedDropLng;

    @SerializedName("dynamic_pricing_level")
    public String dynamicPricingLevel;

    @SerializedName("rate_card_id")
    public String rateCardId;

    @SerializedName("shown_eta")
    public String shownEta;
    @SerializedName("eta_challenge_enabled")
    public boolean etaChallengeEnabled;

    @SerializedName("bfse_enabled")
    public boolean isBfseEnabled;

    @SerializedName("device_model")
    public String deviceModel;

    @SerializedName("is_corp_booking")
    public String isCorpBooking;

    @SerializedName("insufficient_om_balance_template")
    public String insufficientOmBalanceTemplate;

    /**
     * Boxed Double, so an unset value is null. With Gson's default settings, null fields are left
     * out of the JSON rather than sent as 0.
     */
    @SerializedName("original_lat")
    public Double originalLat;

    @SerializedName("original_lng")
    public Double originalLng;

    /**
     * The Boolean wrapper gives three states, true, false or null, and null leaves the key out
     * under Gson's default settings.
     */
    @SerializedName("disable_update_consent")
    public Boolean disableUpdateConsent;

    /**
     * The Java name bidId maps to the key bid_index.
     */
    @SerializedName("bid_index")
    public String bidId;

    @SerializedName("bid_auto_allocation")
    public Boolean bidAutoAllocation;

    @SerializedName("soft_allocation_for_auto")
    public boolean softAllocationAutoEnabled;

    @SerializedName("redeem_coins")
    public Boolean redeemCoins;

    @SerializedName("manual_pickup_type")
    public String manualPickupType;

    @SerializedName("user_lat")
    public String userLat;

    @SerializedName("user_lng")
    public String userLng;

    @SerializedName("prev_locations")
    public List<LocationParam> prevLocations;

    @SerializedName("applicable_surcharge_value")
    public String applicableSurchargeValue;

    public String lat;

    public String altitude;

    @SerializedName("outstation_estimate")
    public String outstationEstimate;

    @SerializedName("os_advance_amount")
    public String advanceAmount;

    /**
     * Serialized as a nested JSON object, not a string, under pickup_notes.
     */
    @SerializedName("pickup_notes")
    public TrackResponseModel.PickupNoteData pickupNoteText;

    @SerializedName("is_price_enabled")
    public boolean isPriceEnabled;

    @SerializedName("is_new_app")
    public boolean isNewApp;

    @SerializedName("poor_gps_panel")
    public boolean poorGpsPanel;

    @SerializedName("poor_gps_location")
    public List<String> poorGpsLocation;

    @SerializedName("location_type")
    public String locationType;

    @SerializedName("pick_up_index")
    public String pickUpIndex;

    /**
     * With no annotation, the key is waypoints, and the list is declared as ArrayList rather than
     * List.
     */
    public ArrayList<WayPointsDetails> waypoints;

    @SerializedName("book_anyv2")
    public boolean bookAnyV2;

    /**
     * Map width and height are ints that default to 0, and Gson sends 0 when they are not set.
     */
    @SerializedName("map_w")
    public int mapWidth;

    @SerializedName("map_h")
    public int mapHeight;

    /**
     * Serialized as a nested object holding sender, receiver, OTP flag, instructions and package
     * type.
     */
    @SerializedName("order_metadata")
    public OrderMetadata orderMetadata;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("ola_pay_linked")
    public boolean isOlaPayLinked;

    @SerializedName("preferred_instrument")
    public Map<String, String> preferredInstrument;

    @SerializedName("book_any_categories")
    public List<String> bookAnyCategories;

    @SerializedName("book_any_request")
    public boolean bookAnyRequest;
    
    @SerializedName("pickup_point_id")
    public String pickupPointId;

    @SerializedName("pickup_place_id")
    public String pickupPlaceId;

    @SerializedName("cart_id")
    public String cartId;

    @SerializedName("loc_mode")
    public String deviceLocationMode;

    @SerializedName("flat_detail")
    public String flatDetail;

    /**
     * A list of ConsentData entries, each pairing a consent flag with a package id.
     */
    @SerializedName("consent_data")
    public List<ConsentData> consentData;

    @SerializedName("pickup_mode")
    public String pickupMode;

    @SerializedName("locality")
    public String locality;

    @SerializedName("outstation_new_billing_flow")
    public String outstationNewBillingFlow;

    @SerializedName("selected_package_id")
    public String packageId;

    @SerializedName("selected_package_type")
    public String packageType;

    @SerializedName("selected_tip_package_id")
    public String tipPackageId;

    @SerializedName("selected_tip_package_type")
    public String tipPackageType;

    @SerializedName("outstation_estimate_id")
    public String outstationEstimateId;

    /**
     * Initialized to false, the same as the default for a primitive boolean.
     */
    @SerializedName("one_click_demand")
    public boolean isOneClickDemand = false;

    @SerializedName("ride_estimate_time_hrs")
    public String rideEstimateTimeHours;

    @SerializedName("cross_sell_booking")
    public boolean isCrossSellBooking;

    @SerializedName("eligible_for_cross_sell")
    public boolean eligibleForCrossSell;

    @SerializedName("corp_expense_code")
    public String corpExpenseCode;

    @SerializedName("custom_code")
    public String customCouponCode;

    /**
     * A plain holder with a public no-argument constructor, which its Parcelable wrapper needs to
     * create an instance before filling name and phone.
     */
    @Parcel
    public static class RiderInfo {
        public String name;
        public String phone;
    }

    /**
     * Used for both the sender and the receiver in OrderMetadata.
     */
    @Parcel
    public static class SRDetails {
        public String name;
        public String phone;
        /**
         * Only the JSON key is dialing_code, and the Parcelable wrapper writes this field after
         * phone and name.
         */
        @SerializedName("dialing_code")
        public String dialingCode;
    }

    @Parcel
    public static class PackageType {
        public String type;
        public String comments;
    }

    /**
     * The annotations set the JSON keys otp_required, special_instructions and package_type, while
     * receiver and sender keep their Java names.
     */
    @Parcel
    public static class OrderMetadata {
        public SRDetails receiver;
        public SRDetails sender;

        @SerializedName("otp_required")
        public boolean otpRequired;

        @SerializedName("special_instructions")
        public String specialInstructions;

        @SerializedName("package_type")
        public PackageType packageType;
    }

    /**
     * The consent flag is primitive, so it is false when unset, and package_id may be null.
     */
    @Parcel
    public static class ConsentData {
        @SerializedName("user_consent")
        public boolean userConsent;

        @SerializedName("package_id")
        public String packageId;
    }
}
