/*
 * Gson model of the car and category shown for a ride; every field is a string, with carIcon
 * public and the rest read through getters.
 */
package com.lorvinor.customer.model.billing;

import com.google.gson.annotations.SerializedName;

public class CarDetails {

    @SerializedName("car_status_text")
    private String carStatusText;

    @SerializedName("car_type")
    private String carType;

    /**
     * Public and, unlike the other fields, has no getter, so it is read directly.
     */
    @SerializedName("car_icon")
    public String carIcon;

    @SerializedName("category_displayname")
    private String categoryDisplayname;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("service_type")
    private String serviceType;


    public String getCarStatusText() {
        return carStatusText;
    }

    public String getCarType() {
        return carType;
    }

    public String getCategoryDisplayname() {
        return categoryDisplayname;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getServiceType() {
        return serviceType;
    }
}
