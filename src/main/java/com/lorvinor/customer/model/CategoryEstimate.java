package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fare estimate of one category from the pickup to the drop: the fare, the travel time, the
 * surcharge that applies and the texts the ride estimate screen shows with it.
 */
public class CategoryEstimate {

    @SerializedName("car_category")
    public String mCarCategory;

    @SerializedName("fare")
    public String mFare;

    @SerializedName("approx_travel_time")
    public String mApproxTravelTime;

    @SerializedName("surcharge_applicable")
    public boolean mSurchargeApplicable;

    @SerializedName("surcharge_type")
    public String mSurchargeType;

    @SerializedName("surcharge_amount")
    public String mSurchargeAmount;

    @SerializedName("formatted_surcharge_text")
    public String mFormattedSurchargeText;

    @SerializedName("display_text")
    public String mDisplayText;

    @SerializedName("note")
    public String mNote;

    /** Why no fare can be given (a drop out of the service area), or null. */
    @SerializedName("error_message")
    public String errorMessage;
}
