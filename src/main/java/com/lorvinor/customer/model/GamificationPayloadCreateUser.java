/*
 * Parceler-annotated payload with screen header text, a Voucher and a MarketingConsentSignUp,
 * bound from JSON by Gson.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class GamificationPayloadCreateUser {
    @SerializedName("screen_header_text")
    public String screenHeader;
    @SerializedName("voucher")
    public Voucher voucher;
    @SerializedName("consent")
    public MarketingConsentSignUp consent;
}
