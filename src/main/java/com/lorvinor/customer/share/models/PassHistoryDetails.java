/*
 * Adds two nested string tables and two strings to the fields of BasePassDetails, filled by Gson
 * from the annotated JSON keys and parcelled by PassHistoryDetails$$Parcelable.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PassHistoryDetails extends BasePassDetails{
    @SerializedName("expired_details")
    public ArrayList<ArrayList<String>> expiredDetails;

    @SerializedName("expired_on")
    public String expiredOn;

    @SerializedName("amount_saved")
    public String amountSaved;

    @SerializedName("expired_header")
    public ArrayList<ArrayList<String>> expiredHeader;
}
