package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The car models of the city, one entry a category, and the base urls of their rate card images
 * and "know more" pages.
 */
public class CarModels {

    @SerializedName("is_fare_included")
    public boolean mIsFareIncluded;

    @SerializedName("merchandise_base_url")
    public String merchandiseBaseUrl;

    @SerializedName("know_more_base_url")
    public String knowMoreBaseUrl;

    @SerializedName("car_model_details")
    public List<CityBaseCarModelDetailsResponse> carModelDetails;

    public List<CityBaseCarModelDetailsResponse> getCarModelDetails() {
        return carModelDetails;
    }

    /** The entry of the category (ids compared ignoring case), or null. */
    public CityBaseCarModelDetailsResponse getCategoryDetails(String categoryId) {
        if (carModelDetails == null || categoryId == null) {
            return null;
        }
        for (CityBaseCarModelDetailsResponse details : carModelDetails) {
            if (details != null && categoryId.equalsIgnoreCase(details.categoryId)) {
                return details;
            }
        }
        return null;
    }
}
