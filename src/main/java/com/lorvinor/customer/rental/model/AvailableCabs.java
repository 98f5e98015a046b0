/*
 * Holds one cab category of a rental response as Gson maps it from JSON: display texts, a fare
 * range, fare estimates, and surcharge and dynamic pricing settings. The fields are public so that
 * Gson and AvailableCabs$$Parcelable can set them directly, while the getters only read them.
 * isValid is the one method that combines fields.
 */
package com.lorvinor.customer.rental.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.utils.StringUtils;

public class AvailableCabs {

    /**
     * The fare range is kept as strings exactly as received, and no numeric parsing happens here.
     */
    @SerializedName("min")
    public String min;

    @SerializedName("max")
    public String max;

    @SerializedName("car_models")
    public String carModels;

    @SerializedName("fare_estimates")
    public ArrayList<FareEstimate> fareEstimates;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("category_text")
    public String categoryText;

    @SerializedName("image_url")
    public String categoryImageUrl;

    /**
     * When a JSON boolean is absent, the field keeps the Java default of false.
     */
    @SerializedName("show_merchandising_banner")
    public boolean isMerchandise;

    @SerializedName("is_surcharge_applicable")
    public boolean isSurchargeApplicable;

    @SerializedName("surcharge_reason")
    public String surchargeReason;

    @SerializedName("surcharge_amount")
    public String surchargeAmount;

    @SerializedName("surcharge_type")
    public String surchargeType;

    @SerializedName("surcharge_header")
    public String surchargeHeader;

    @SerializedName("dynamic_pricing_flow")
    public boolean isDynamicPricingFlow;

    @SerializedName("dynamic_pricing_text")
    public String dynamicPricingText;

    @SerializedName("dynamic_pricing_level")
    public String dynamicPricingLevel;

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getCarModels() {
        return carModels;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<FareEstimate> getFareEstimates() {
        return fareEstimates;
    }

    /**
     * The category is valid only when StringUtils.isNotEmpty accepts both the category id and the
     * category text and there is at least one fare estimate. The image, fare range and surcharge
     * data are not checked. Example: an empty fare_estimates array makes it invalid even when both
     * category fields are set.
     */
    public boolean isValid() {
        if (StringUtils.isNotEmpty(categoryId)
                && StringUtils.isNotEmpty(categoryText)
                && fareEstimates != null && fareEstimates.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public boolean isSurchargeApplicable() {
        return isSurchargeApplicable;
    }

    public String getSurchargeReason() {
        return surchargeReason;
    }

    public String getSurchargeAmount() {
        return surchargeAmount;
    }

    public String getSurchargeType() {
        return surchargeType;
    }

    public String getSurchargeHeader() {
        return surchargeHeader;
    }

    public boolean isDynamicPricingFlow() {
        return isDynamicPricingFlow;
    }

    public String getDynamicPricingText() {
        return dynamicPricingText;
    }

    public String getDynamicPricingLevel() {
        return dynamicPricingLevel;
    }
}
