package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's Select membership as the profile keeps it: its type ("TRIAL" or a paid one),
 * whether the user is subscribed, expired or about to expire, and the links to its terms and its
 * benefits.
 */
public class SelectData {

    @SerializedName("is_subscribed")
    public boolean isSubscribed;

    @SerializedName("is_expired")
    public boolean isExpired;

    @SerializedName("is_expire_soon")
    public boolean isExpireSoon;

    @SerializedName("membership_type")
    public String mMembershipType;

    @SerializedName("tnc_link")
    public String mTCLink;

    @SerializedName("benefits_link")
    public String mBenefitsLink;
}
