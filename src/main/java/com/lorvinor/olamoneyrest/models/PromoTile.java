/*
 * Gson model of a promotional tile with text, an icon and three kinds of target URL. attr and
 * kycRequired are mapped by their field names, and a missing kycRequired reads as false.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PromoTile {
    @SerializedName("actionText")
    public String actionText;
    @SerializedName("header")
    public String header;
    @SerializedName("promoType")
    public String promoType;
    @SerializedName("text")
    public String text;
    @SerializedName("iconUrl")
    public String iconUrl;
    public HashMap<String, String> attr;
    public boolean kycRequired;
    @SerializedName("selfServeUrl")
    public String selfServeUrl;
    @SerializedName("deepLinkUrl")
    public String deepLinkUrl;
    @SerializedName("externalUrl")
    public String externalUrl;

}
