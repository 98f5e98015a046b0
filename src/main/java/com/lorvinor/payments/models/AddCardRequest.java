/*
 * Holds a request body of device, location, currency, encrypted card and nickname strings, plus
 * nested metadata, attributes and identify data. Gson SerializedName keys map each public field to
 * its JSON name, and the separate $$Parcelable wrappers move the same fields through an Android
 * Parcel.
 */
package com.lorvinor.payments.models;

import com.google.gson.annotations.SerializedName;

public class AddCardRequest {
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("user_lat")
    public String userLat;

    @SerializedName("user_lng")
    public String userLng;

    @SerializedName("currency_code")
    public String currencyCode;

    @SerializedName("encrypted_data")
    public String cardEncryptedData;

    @SerializedName("card_display_name")
    public String cardNickName;

    @SerializedName("metadata")
    public MetaData metadata;

    @SerializedName("attributes")
    public Attributes attributes;

    /**
     * The JSON key is update_expired_card_flag while the field is named expiredCardFlow; Gson uses
     * the annotation.
     */
    @SerializedName("update_expired_card_flag")
    public boolean expiredCardFlow;

    @SerializedName("identify_data")
    public IdentifyData identifyData;

    @SerializedName("gaid")
    public String gaid;

    /**
     * This is the only constructor and it takes every top-level field, so a reader must collect
     * all eleven values before it can create the object.
     */
    public AddCardRequest(String deviceId,
                          String userLat,
                          String userLng,
                          String currencyCode,
                          String cardEncryptedData,
                          String cardNickName,
                          MetaData metadata, Attributes attributes,
                          boolean expiredCardFlow, IdentifyData identifyData, String gaid) {
        this.deviceId = deviceId;
        this.userLat = userLat;
        this.userLng = userLng;
        this.currencyCode = currencyCode;
        this.cardEncryptedData = cardEncryptedData;
        this.cardNickName = cardNickName;
        this.metadata = metadata;
        this.attributes = attributes;
        this.expiredCardFlow = expiredCardFlow;
        this.identifyData = identifyData;
        this.gaid = gaid;
    }

    /**
     * Serializes as a JSON object with the single key browserInfo.
     */
    public static class MetaData {
        @SerializedName("browserInfo")
        public BrowserInfo browserInfo;

    }

    public static class BrowserInfo {
        @SerializedName("acceptHeader")
        public String acceptHeader;

        @SerializedName("userAgent")
        public String userAgent;
    }

    /**
     * userLat and userLng here are separate from the top-level fields with the same JSON names,
     * and each pair is kept and parceled on its own.
     */
    public static class Attributes {
        @SerializedName("user_lng")
        public String userLng;

        @SerializedName("zip_code")
        public String zipCode;

        @SerializedName("source")
        public String source;

        @SerializedName("session_id")
        public String sessionId;

        @SerializedName("is_pickup_location")
        public boolean isPickupLocation;

        @SerializedName("user_lat")
        public String userLat;

    }
}
