/*
 * Plain data holder for one pass, filled from JSON by Gson through the @SerializedName keys and
 * carried between Android components by PassItems$$Parcelable. Fares are FareInfo objects, package
 * and renewal settings are nested PackageDetails and AutoRenewInfo, and most other values,
 * including validTill and ridesLeft, are kept as strings.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import yoda.model.olapass.FareInfo;
import yoda.model.olapass.IconUrlDetails;

public class PassItems {

    /**
     * Without an annotation, Gson maps this field to the JSON key "type".
     */
    public String type;
    @SerializedName("sub_title")
    public String subTitleText;
    @SerializedName("title")
    public String titleText;

    @SerializedName("package")
    public PackageDetails packageDetails;

    @SerializedName("currency")
    public String currency;

    @SerializedName("purchase_fare")
    public FareInfo purchaseFare;

    @SerializedName("valid_till")
    public String validTill;

    @SerializedName("footer")
    public String footerText;

    @SerializedName("pass_detail_cta")
    public String passDetilsCta;

    @SerializedName("bg_img")
    public String backgroundImage;

    @SerializedName("cancel_enable")
    public boolean cancelEnabled;

    @SerializedName("ride_left")
    public String ridesLeft;

    @SerializedName("ride_left_details")
    public String ridesLeftDetails;

    @SerializedName("cancelled_on")
    public String cancellOn;

    @SerializedName("cta_text")
    public String ctaText;

    /**
     * Although the key is "categories_list", the field is a String, so Gson accepts a JSON string
     * here, not an array.
     */
    @SerializedName("categories_list")
    public String categories;

    @SerializedName("autorenew_info")
    public AutoRenewInfo autoRenewInfo;

    /**
     * If the key is absent, the field keeps its default of false.
     */
    @SerializedName("can_renew_on")
    public boolean isCanRenewOn;

    @SerializedName("state")
    public String passState;

    @SerializedName("final_purchase_fare")
    public FareInfo finalPurchaseFare;

    @SerializedName("subscribed_fare")
    public FareInfo subscribedFare;

    @SerializedName("inactive_msg")
    public String inActiveMessage;

    @SerializedName("package_fare")
    public FareInfo packageFare;

    @SerializedName("autorenew_package_id")
    public String renewPackageId;

    @SerializedName("special_offer")
    public IconUrlDetails offerIconUrlDetails;

    @SerializedName("subscription_id")
    public String subscriptionId;


}
