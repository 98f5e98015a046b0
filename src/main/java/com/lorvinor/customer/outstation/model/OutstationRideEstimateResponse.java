/*
 * Holds a ride estimate response that Gson fills from JSON, with each field taking the key named
 * in its @SerializedName. Fares, surcharges and display texts are kept as strings. Sections,
 * travel details, features, add-ons and benefits are held as model lists, and booking blocker
 * sheets as a keyed map. There is no logic here: OutstationRideEstimateResponse$$Parcelable reads
 * and writes these public fields directly in a fixed order.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.insurance.AddOnPackages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.rearch.models.BookingBlockerSheetData;

public class OutstationRideEstimateResponse {

    /**
     * Static, so Gson and the Parcelable wrapper can create it with its no-argument constructor
     * without an outer instance.
     */
    public static class BenefitsModel {

        @SerializedName("text")
        public String text;

        @SerializedName("url")
        public String url;
    }

    @SerializedName("surcharge_amount")
    public String surchargeAmount;

    @SerializedName("note")
    public Note note;

    /**
     * Typed as List here, but a parcel round trip restores it as an ArrayList.
     */
    @SerializedName("fare_breakup")
    public List<SectionDetails> fareBreakupDetails;

    @SerializedName("travel_details")
    public List<TravelDetails> travelDetails;

    @SerializedName("addon_details")
    public ArrayList<AddOnPackages> addOnDetails;

    @SerializedName("cancellation_text")
    public String cancellationText;

    @SerializedName("per_km_fare")
    public String perKmFare;

    @SerializedName("dynamic_pricing_level")
    public String dynamicPricingLevel;

    @SerializedName("features")
    public List<OutstationFeatures> features;

    @SerializedName("fare_breakup_preview")
    public FareBreakupPreview fareBreakupPreview;

    @SerializedName("cancellation_header")
    public String cancellationheader;

    @SerializedName("surcharge_reason")
    public String surchargeReason;

    /**
     * Filled from the "benefits_map" key as a list of text and url pairs.
     */
    @SerializedName("benefits_map")
    public List<BenefitsModel> benefitsList;

    @SerializedName("addon_not_applicable_text")
    public String addOnNotApplicableText;

    @SerializedName("rate_card_id")
    public String rateCardId;

    @SerializedName("dynamic_pricing_text")
    public String dynamicPricingText;

    @SerializedName("car_model_text")
    public String carModelText;

    @SerializedName("category_text")
    public String categoryText;

    /**
     * A primitive, so a missing JSON key leaves it false. The parcel stores it as 1 or 0.
     */
    @SerializedName("dynamic_pricing_flow")
    public boolean dynamicPricingFlow;

    @SerializedName("strip_text")
    public String stripText;

    @SerializedName("faq_link")
    public String faqLink;

    /**
     * Keys map to BookingBlockerSheetData values, and the wrapper writes each entry key first,
     * value second.
     */
    @SerializedName("booking_blocker_sheet")
    public HashMap<String, BookingBlockerSheetData> bookingBlockerSheetData;

    @SerializedName("merchandise_base_url")
    public String merchandiseBaseUrl;

    @SerializedName("surcharge_type")
    public String surchargeType;

    /**
     * Defaults to false when absent, like dynamicPricingFlow.
     */
    @SerializedName("old_flow")
    public boolean oldFlow;

    @SerializedName("cancellation_description")
    public String cancellationDescription;

    @SerializedName("category_id")
    public String categoryId;

    /**
     * Filled from "outstation_estimate"; the wrapper writes it last and reads it last.
     */
    @SerializedName("outstation_estimate")
    public String outstationFareEstimate;
}
