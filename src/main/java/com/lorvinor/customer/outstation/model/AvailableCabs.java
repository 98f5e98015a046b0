/*
 * Gson-mapped cab category with its fare estimate strings. isValid accepts it only when categoryId
 * and categoryText are non-empty and at least one fare estimate exists.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import yoda.utils.StringUtils;

public class AvailableCabs {

    @SerializedName("car_model_text")
    public String carModelText;
    @SerializedName("category_id")
    public String categoryId;
    @SerializedName("category_text")
    public String categoryText;
    @SerializedName("fare_estimates")
    public ArrayList<String> fareEstimates;
    @SerializedName("sub_category_id")
    public String subCategoryId;
    @SerializedName("sub_category_text")
    public String subCategoryText;

    public String getCarModelText() {
        return carModelText;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public ArrayList<String> getFareEstimates() {
        return fareEstimates;
    }

    /**
     * Example: non-empty id and text with fareEstimates [] give false; adding one estimate gives
     * true. A null list also gives false.
     */
    public boolean isValid() {
        return StringUtils.isNonEmpty(categoryId) && StringUtils.isNonEmpty(categoryText)
                && fareEstimates != null && fareEstimates.size() > 0;
    }
}
