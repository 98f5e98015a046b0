package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category's car model in the city: its surcharge (type, amount, whether it applies), the
 * text and features of its rate card.
 */
public class CityBaseCarModelDetailsResponse {

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("is_surcharge_applicable")
    public boolean isSurchargeApplicable;

    @SerializedName("surcharge_type")
    public String surchargeType;

    @SerializedName("surcharge_amount")
    public String surchargeAmount;

    @SerializedName("text")
    public String text;

    @SerializedName("features")
    public List<CabFeature> features;

    /** The lines of the fare's breakup (base fare, per km, peak charge...) as the ride estimate lists them. */
    @SerializedName("differential_fare_break_up")
    public List<DifferentialFareBreakUpResponse> differentialFareBreakUp;

    public String getSurchargeAmount() {
        return surchargeAmount;
    }

    @SerializedName("fare_id")
    public String mFareId;

    @SerializedName("fare_text")
    public String mFareText;

    /** The peak surcharge as the panel shows it. */
    @SerializedName("formatted_surcharge_text")
    public String formattedSurchargeText;

    @SerializedName("show_peak_strip")
    public boolean isShowPeakStrip;

    /** The category's fare is a total (upfront) fare. */
    @SerializedName("is_upfront")
    public boolean isUpFront;
}
