package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon applied to a booking: its code, the text shown for it and the fare after the discount.
 */
public class Coupon {

    @SerializedName("code")
    private String code;

    @SerializedName("text")
    private String text;

    @SerializedName("discount")
    private String discount;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getDiscount() {
        return discount;
    }
}
