package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One share pass on sale: its id, card texts (header, sub header, per-period text), price before
 * and after the discount with the discount's text, its rules, and whether a coupon may be applied
 * to it (with the text telling so).
 */
public class SharePassPackage {

    @SerializedName("package_id")
    public String packageId;

    @SerializedName("header")
    public String header;

    @SerializedName("sub_header")
    public String subHeader;

    @SerializedName("text")
    public String text;

    @SerializedName("amount")
    public String amount;

    @SerializedName("discounted_amount")
    public String discountedAmount;

    @SerializedName("discount_text")
    public String discountText;

    @SerializedName("rules")
    public ArrayList<String> rulesList;

    @SerializedName("is_voucher_applicable")
    public boolean isVoucherApplicable;

    @SerializedName("coupon_applicable_text")
    public String couponApplicableText;
}
