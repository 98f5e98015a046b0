/*
 * Carries a bill to repay as a map of arbitrary values, together with the amount, coupon code,
 * product info and type.
 */
package com.lorvinor.olamoneyrest.models.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class BillForRepaymentRequest {

    /**
     * Named string constants for callers to use; this class does not read them itself.
     */
    public static final String OUTSTANDING = "outstanding";
    public static final String CASH = "cash";
    public static final String DIRECT = "direct";
    public double amount;
    public String channel;

    /**
     * Sent under "coupon_code".
     */
    @SerializedName("coupon_code") public String promoCode;

    public String context;

    @SerializedName("product_info") public String productInfo;

    public String type;

    public String usecase;

    public HashMap<String, Object> bill;


    /**
     * Leaves channel, context and usecase null, so callers must set them directly.
     */
    public BillForRepaymentRequest(HashMap<String, Object> bill, double amount, String promoCode,
                                   String productInfo, String type) {
        this.bill = bill;
        this.amount = amount;
        this.promoCode = promoCode;
        this.productInfo = productInfo;
        this.type = type;
    }


}
