/*
 * Price data for a pass package, filled by Gson from the key in each @SerializedName and carried
 * between components by OlaPassPackagePrice$$Parcelable.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import yoda.model.olapass.FareInfo;
import yoda.model.olapass.IconUrlDetails;

public class OlaPassPackagePrice {
    @SerializedName("package_fare")
    public FareInfo packageFare;
    @SerializedName("purchase_fare")
    public FareInfo purchaseFare;
    public String subtext;
    @SerializedName("subscribed_fare")
    public FareInfo subscribedFare;
    @SerializedName("trial_text")
    public String trialText;
    @SerializedName("final_purchase_fare")
    public FareInfo finalPurchaseFare;
    @SerializedName("special_offer")
    public IconUrlDetails offerIconUrlDetails;
    @SerializedName("currency")
    public String currency;
    @SerializedName("is_free_trial")
    public boolean isFreeTrial;
    @SerializedName("is_trial")
    public boolean isTrial;
}
