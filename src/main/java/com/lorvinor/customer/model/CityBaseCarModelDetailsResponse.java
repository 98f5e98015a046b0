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

    public String getSurchargeAmount() {
        return surchargeAmount;
    }
}
