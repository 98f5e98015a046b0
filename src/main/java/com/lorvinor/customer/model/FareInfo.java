package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fare shown for a category on the booking screen.
 */
public class FareInfo {

    @SerializedName("fare")
    public String mFareValue;
}
