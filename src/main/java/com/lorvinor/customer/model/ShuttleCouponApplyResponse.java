package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to applying a coupon to a shuttle booking: its status, the coupon code and the
 * discounted fare on success, and a header and text (shown either way).
 */
public class ShuttleCouponApplyResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    @SerializedName("code")
    private String code;

    @SerializedName("discount")
    private String discount;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public String getCode() {
        return code;
    }

    /** The fare after the coupon, as shown. */
    public String getDiscount() {
        return discount;
    }
}
