package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to asking whether to offer saving a place as a favourite: SUCCESS when it should be
 * offered, with the tooltip's options and the place it is for.
 */
public class FavouritePromptResponse extends FavAddOptions {

    @SerializedName("status")
    public String status;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;
}
