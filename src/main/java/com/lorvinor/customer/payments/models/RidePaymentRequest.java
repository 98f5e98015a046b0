/*
 * Request body for a ride payment. The user, location, request, payment mode and booking are set
 * at construction, and charge data is attached afterwards through setOmInfo.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.responses.ChargeResponse;

public class RidePaymentRequest {

    public String type;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("user_lat")
    public String userLat;

    @SerializedName("user_lng")
    public String userLng;

    @SerializedName("request_id")
    public String requestId;


    @SerializedName("payment_mode")
    public String paymentMode;

    @SerializedName("booking_id")
    public String bookingId;


    @SerializedName("om_info")
    public ChargeResponse omInfo;

    @SerializedName("is_pickup_location")
    public boolean isPickupLocation;

    /**
     * Argument order differs from field order: type comes second, after userId.
     */
    public RidePaymentRequest(String userId, String type, String userLat,
                              String userLng, String requestId, String paymentMode, String bookingId, boolean isPickupLocation) {
        this.userId = userId;
        this.type = type;
        this.userLat = userLat;
        this.userLng = userLng;
        this.requestId = requestId;
        this.paymentMode = paymentMode;
        this.bookingId = bookingId;
        this.isPickupLocation = isPickupLocation;
    }

    /**
     * omInfo stays null until this is called.
     */
    public void setOmInfo(ChargeResponse mOmResponse) {
        this.omInfo = mOmResponse;
    }
}
