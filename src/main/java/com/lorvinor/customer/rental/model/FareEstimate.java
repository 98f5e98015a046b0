/*
 * Holds one rental package's fare data as Gson maps it from JSON. Its public fields are also read
 * and written directly by FareEstimate$$Parcelable.
 */
package com.lorvinor.customer.rental.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.model.rental.SurchargeInfo;

public class FareEstimate {

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("package_text")
    public String packageText;

    @SerializedName("fares")
    public String fares;

    @SerializedName("ride_details")
    public ArrayList<RideDetails> rideDetails;

    @SerializedName("rate_card_id")
    public String rateCardID;

    @SerializedName("excludes_header")
    public String excludesHeader;

    /**
     * When the JSON field is absent, this stays false.
     */
    @SerializedName("surcharge_applicable")
    public boolean surchargeApplicable;

    @SerializedName("surcharge_info")
    public SurchargeInfo surchargeInfo;

    @SerializedName("excludes_text")
    public ArrayList<String> excludesText;

    public String getPackageName() {
        return packageName;
    }

    public String getPackageText() {
        return packageText;
    }

    /**
     * Returns the stored list itself, which is null when the JSON had no ride_details or the
     * parcel carried -1.
     */
    public ArrayList<RideDetails> getRideDetails() {
        return rideDetails;
    }

    public String getFares() {
        return fares;
    }

    public String getRateCardID() {
        return rateCardID;
    }

    public String getExcludesHeader() {
        return excludesHeader;
    }

    public ArrayList<String> getExcludesText() {
        return excludesText;
    }
}
