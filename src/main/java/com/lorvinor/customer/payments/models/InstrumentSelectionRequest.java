/*
 * Request body, mapped to JSON keys through Gson @SerializedName, naming the instrument a user
 * picked for a flow. Optional card, VPA and international card details are attached by setting the
 * public fields. preferredInstrument and flow are fixed at construction; the other fields start
 * null or false and the caller fills them before serialisation. The nested classes carry the
 * chosen instrument's identity, card token and location data, and VPA account details.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class InstrumentSelectionRequest {
    @SerializedName("preferred_instrument")
    public final PreferredInstrument preferredInstrument;

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("update_preferred_instrument")
    public boolean updatePreferredInstrument;

    @SerializedName("card_details")
    public CardDetails2 cardDetails;

    @SerializedName("vpa_details")
    public VpaDetails vpaDetails;

    @SerializedName("flow")
    public final String flow;

    /**
     * Leaves updatePreferredInstrument false; use the three-argument form to set it.
     */
    public InstrumentSelectionRequest(PreferredInstrument p, String flow) {
        preferredInstrument = p;
        this.flow = flow;
    }
    @SerializedName("intl_card_details")
    public JSONObject intlCardDetails;

    public InstrumentSelectionRequest(PreferredInstrument p, String flow, boolean updatePreferredInstrument) {
        preferredInstrument = p;
        this.updatePreferredInstrument = updatePreferredInstrument;
        this.flow = flow;
    }

    /**
     * Card data sent with the selection. Every value, including lat, lng and duplicateCount, is a
     * String, and the nested attributes object carries location data.
     */
    public static class CardDetails2 {
        @SerializedName("user_id")
        public String userId;

        @SerializedName("vault")
        public String vault;

        /**
         * The JSON key is "tokens" although a single String is sent.
         */
        @SerializedName("tokens")
        public String token;

        @SerializedName("duplicate_count")
        public String duplicateCount;

        @SerializedName("lat")
        public String lat;

        @SerializedName("lng")
        public String lng;

        @SerializedName("attributes")
        public LocationInfo attributes;

        public CardDetails2(String userId, String vault, String token, String duplicateCount, String lat, String lng, LocationInfo attributes) {
            this.userId = userId;
            this.vault = vault;
            this.token = token;
            this.duplicateCount = duplicateCount;
            this.lat = lat;
            this.lng = lng;
            this.attributes = attributes;
        }
    }

    /**
     * Identifies the chosen instrument; the constructor's type argument becomes the field
     * serialized as "type".
     */
    public static class PreferredInstrument {
        @SerializedName("profile")
        public String profile;

        @SerializedName("id")
        public String instrumentId;

        @SerializedName("type")
        public String instrumentType;

        public PreferredInstrument(String profile, String instrumentId, String type) {
            this.profile = profile;
            this.instrumentId = instrumentId;
            this.instrumentType = type;
        }
    }

    /**
     * Location details nested under card_details.attributes. Coordinates are Strings under
     * user_lat and user_lng, while isPickupLocation is a real boolean.
     */
    public static class LocationInfo {

        @SerializedName("zip_code")
        public String zipCode;

        @SerializedName("user_lat")
        public String userLat;

        @SerializedName("user_lng")
        public String userLng;

        @SerializedName("session_id")
        public String sessionId;

        @SerializedName("source")
        public String source;

        @SerializedName("is_pickup_location")
        public boolean isPickupLocation;

        public LocationInfo(String zipCode, String lat, String lng, String sessionId, String source, boolean isPickupLocation) {
            this.zipCode = zipCode;
            this.userLat = lat;
            this.userLng = lng;
            this.sessionId = sessionId;
            this.source = source;
            this.isPickupLocation = isPickupLocation;
        }
    }

    /**
     * Most keys here are camelCase, and only user_id is snake_case. The constructor's names differ
     * from the fields: type goes to vpaType, referId to merchantRequestId and userVpa to
     * customerVpa.
     */
    public static class VpaDetails {
        @SerializedName("user_id")
        public String userId;

        @SerializedName("vpaType")
        public String vpaType;

        @SerializedName("merchantRequestId")
        public String merchantRequestId;

        @SerializedName("customerVpa")
        public String customerVpa;

        /**
         * Field acUniqueId is serialized under the key bankAccountUniqueId.
         */
        @SerializedName("bankAccountUniqueId")
        public String acUniqueId;

        @SerializedName("customerMobileNumber")
        public String customerMobileNumber;

        @SerializedName("bankCode")
        public String bankCode;

        public VpaDetails(
                String userId,
                String type,
                String referId,
                String userVpa,
                String acUniqueId,
                String customerMobileNumber,
                String bankCode
        ) {
            this.userId = userId;
            this.vpaType = type;
            this.merchantRequestId = referId;
            this.customerVpa = userVpa;
            this.acUniqueId = acUniqueId;
            this.customerMobileNumber = customerMobileNumber;
            this.bankCode = bankCode;
        }
    }
}
