package com.lorvinor.payments.models;

/**
 * Request body for adding a card. The constructor below is its only constructor, so
 * AddCardRequest$$Parcelable.read must collect every field before it can build one.
 */
public class AddCardRequest {
    @kj.c_2("device_id")
    public String deviceId;

    @kj.c_2("user_lat")
    public String userLat;

    @kj.c_2("user_lng")
    public String userLng;

    @kj.c_2("currency_code")
    public String currencyCode;

    @kj.c_2("encrypted_data")
    public String cardEncryptedData;

    @kj.c_2("card_display_name")
    public String cardNickName;

    @kj.c_2("metadata")
    public MetaData metadata;

    @kj.c_2("attributes")
    public Attributes attributes;

    /**
     * Primitive, so it is never null and stays false unless passed as true.
     */
    @kj.c_2("update_expired_card_flag")
    public boolean expiredCardFlow;

    @kj.c_2("identify_data")
    public IdentifyData identifyData;

    @kj.c_2("gaid")
    public String gaid;

    /**
     * The first six parameters are all Strings. Passing two of them in swapped order still
     * compiles, so callers and the parcel reader must keep exactly this order.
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

    public static class MetaData {
        @kj.c_2("browserInfo")
        public BrowserInfo browserInfo;

    }

    public static class BrowserInfo {
        @kj.c_2("acceptHeader")
        public String acceptHeader;

        @kj.c_2("userAgent")
        public String userAgent;
    }

    /**
     * Has its own user_lat and user_lng, which are set separately from the outer fields with the
     * same keys.
     */
    public static class Attributes {
        @kj.c_2("user_lng")
        public String userLng;

        @kj.c_2("zip_code")
        public String zipCode;

        @kj.c_2("source")
        public String source;

        @kj.c_2("session_id")
        public String sessionId;

        @kj.c_2("is_pickup_location")
        public boolean isPickupLocation;

        @kj.c_2("user_lat")
        public String userLat;

    }
}
