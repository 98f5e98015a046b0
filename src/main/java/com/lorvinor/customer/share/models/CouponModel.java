package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to applying a code on the share pass screen: whether it is a referral code, and for
 * any other coupon the pass list with the coupon's prices.
 */
public class CouponModel {

    @SerializedName("is_referral_code")
    public boolean isReferralCod;

    @SerializedName("package_list")
    public SharePassListResponse packageListResponse;
}
