package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to applying a coupon to a Select membership: its status ("SUCCESS" or "FAILURE"),
 * the coupon code and the text shown once applied, or a header and text saying why it failed.
 */
public class SelectCouponResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private String code;

    @SerializedName("reason")
    private String reason;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    @SerializedName("applied_text")
    public String couponDisplayText;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }
}
