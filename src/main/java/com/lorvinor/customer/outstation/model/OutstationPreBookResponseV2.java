/*
 * Pre-booking fare response that Gson fills from the snake_case JSON keys given by each
 * SerializedName, and that OutstationPreBookResponseV2$$Parcelable copies field by field to and
 * from a Parcel. Absent keys leave object fields null and dynamicPricingFlow false.
 */
package com.lorvinor.customer.outstation.model;

import java.util.List;

public class OutstationPreBookResponseV2 {

    @com.google.gson.annotations.SerializedName("note")
    public Note note;

    @com.google.gson.annotations.SerializedName("surcharge_reason")
    public String surchargeReason;

    /**
     * The JSON key outstation_estimate differs from the field name; Gson matches only the key
     * string.
     */
    @com.google.gson.annotations.SerializedName("outstation_estimate")
    public String outstationFareEstimate;

    @com.google.gson.annotations.SerializedName("surcharge_amount")
    public String surchargeAmount;

    @com.google.gson.annotations.SerializedName("fare_breakup")
    public List<SectionDetails> fareBreakupDetails;

    @com.google.gson.annotations.SerializedName("travel_details")
    public List<TravelDetails> travelDetails;

    @com.google.gson.annotations.SerializedName("rate_card_id")
    public String rateCardId;

    @com.google.gson.annotations.SerializedName("dynamic_pricing_text")
    public String dynamicPricingText;

    @com.google.gson.annotations.SerializedName("car_model_text")
    public String carModelText;

    @com.google.gson.annotations.SerializedName("category_text")
    public String categoryText;

    /**
     * A primitive, so it is never null; the parcel wrapper stores it as 1 or 0.
     */
    @com.google.gson.annotations.SerializedName("dynamic_pricing_flow")
    public boolean dynamicPricingFlow;

    @com.google.gson.annotations.SerializedName("dynamic_pricing_level")
    public String dynamicPricingLevel;

    @com.google.gson.annotations.SerializedName("surcharge_type")
    public String surchargeType;

    @com.google.gson.annotations.SerializedName("fare_breakup_preview")
    public FareBreakupPreview fareBreakupPreview;

    @com.google.gson.annotations.SerializedName("category_id")
    public String categoryId;
}
