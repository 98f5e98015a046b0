package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a shuttle coupon: the status ("SUCCESS" or "FAILURE") and, on failure, a header
 * shown with the text; on success it is the applied coupon itself.
 */
public class ShuttleCouponApplyResponse extends Coupon {

    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }
}
