/*
 * One pass package as parsed by Gson: identifiers, display text and icons, price info, flat fares
 * and two flags, each mapped from the JSON key in its @SerializedName.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.model.olapass.IconUrlDetails;

public class PackageDetails {
    @SerializedName("id")
    public String packageId;
    @SerializedName("type")
    public String passType;
    @SerializedName("no_rides")
    public String noOfRides;
    @SerializedName("validity")
    public String validityText;
    @SerializedName("black_cab_icon")
    public String cabIconDark;
    @SerializedName("discount_price_text")
    public String discountedPriceText;
    @SerializedName("special_offer")
    public IconUrlDetails offerIconUrlDetails;
    @SerializedName("price_info")
    public OlaPassPackagePrice price;
    @SerializedName("pass_title")
    public String passTitle;
    @SerializedName("cab_icon")
    public String cabIcon;
    @SerializedName("auto_applied_coupon")
    public String autoAppliedCoupon;
    @SerializedName("flat_fares")
    public ArrayList<FlatFare> flatFares;
    @SerializedName("is_best_for_you")
    public boolean isBestForYou;
    @SerializedName("is_default")
    public boolean isDefault;

    public String city;
    public String notes;
    public String currency;
    public ArrayList<String> tnc;
}
