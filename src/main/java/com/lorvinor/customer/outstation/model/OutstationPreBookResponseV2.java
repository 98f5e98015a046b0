package com.lorvinor.customer.outstation.model;

import java.util.List;

/**
 * Its Parcelable companion creates it empty and fills it field by field, which relies on the
 * public fields and the implicit no-argument constructor.
 */
public class OutstationPreBookResponseV2 {

    @com.google.gson.t.c("note")
    public Note note;

    @com.google.gson.t.c("surcharge_reason")
    public String surchargeReason;

    @com.google.gson.t.c("outstation_estimate")
    public String outstationFareEstimate;

    @com.google.gson.t.c("surcharge_amount")
    public String surchargeAmount;

    @com.google.gson.t.c("fare_breakup")
    public List<SectionDetails> fareBreakupDetails;

    @com.google.gson.t.c("travel_details")
    public List<TravelDetails> travelDetails;

    @com.google.gson.t.c("rate_card_id")
    public String rateCardId;

    @com.google.gson.t.c("dynamic_pricing_text")
    public String dynamicPricingText;

    @com.google.gson.t.c("car_model_text")
    public String carModelText;

    @com.google.gson.t.c("category_text")
    public String categoryText;

    /**
     * Passed through the parcel as an int, 1 for true and 0 for false.
     */
    @com.google.gson.t.c("dynamic_pricing_flow")
    public boolean dynamicPricingFlow;

    @com.google.gson.t.c("dynamic_pricing_level")
    public String dynamicPricingLevel;

    @com.google.gson.t.c("surcharge_type")
    public String surchargeType;

    @com.google.gson.t.c("fare_breakup_preview")
    public FareBreakupPreview fareBreakupPreview;

    @com.google.gson.t.c("category_id")
    public String categoryId;
}
