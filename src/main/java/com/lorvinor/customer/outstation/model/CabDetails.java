/*
 * Holds one cab category as Gson parses it from JSON, with each @SerializedName tying a field to
 * its JSON key. subCategories nests further CabDetails, and fareEstimates maps keys to
 * TripPackageDetail.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CabDetails {

    @SerializedName("category_description")
    public String categoryDescription;

    @SerializedName("default_text")
    public String defaultText;

    @SerializedName("category_order")
    public List<String> categoryOrder;

    @SerializedName("merchandizing_text")
    public String merchandizingText;

    @SerializedName("sub_category_text")
    public String subCategoryText;

    @SerializedName("category_text")
    public String categoryText;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("sub_categories")
    public Map<String, CabDetails> subCategories;

    @SerializedName("alert_text")
    public String alertText;

    /**
     * The JSON key and the field name differ here: sub_category_selection_title fills
     * cabCategorySelectionTitle.
     */
    @SerializedName("sub_category_selection_title")
    public String cabCategorySelectionTitle;

    @SerializedName("car_model_text")
    public String carModelText;

    /**
     * Filled from default_sub_category_id.
     */
    @SerializedName("default_sub_category_id")
    public String subCategoryId;

    @SerializedName("fare_estimates")
    public Map<String, TripPackageDetail> fareEstimates;

    /**
     * A primitive, so it is false rather than null when left unset.
     */
    @SerializedName("enabled")
    public boolean isEnabled;

}
