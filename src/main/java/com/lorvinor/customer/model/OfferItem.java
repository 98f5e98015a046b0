package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A voucher of the offers screen: its code, title and text, and until when it holds. Serializable,
 * as the offers answer parcels its list that way.
 */
public class OfferItem implements Serializable {

    @SerializedName("code")
    public String code;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("expiry_text")
    public String expiryText;
}
