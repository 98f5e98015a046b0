package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of a paid share pass purchase: the purchase, as the purchased screen shows it.
 */
public class PassPurchaseResponse {

    @SerializedName("pass_purchased")
    public NotifyPassPurchase passPurchased;
}
