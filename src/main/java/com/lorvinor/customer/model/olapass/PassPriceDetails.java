/*
 * Price pair kept as strings and mapped from JSON by Gson; currency uses its own field name as its
 * key.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

public class PassPriceDetails {

    @SerializedName("discounted_price")
    public String discountedPrice;

    @SerializedName("actual_price")
    public String actualPrice;

    public String currency;
}
