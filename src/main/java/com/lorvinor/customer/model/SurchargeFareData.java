package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The city's fare data of the booking screen: the car models of each category with their
 * surcharge (peak pricing) and rate card details.
 */
public class SurchargeFareData {

    @SerializedName("status")
    public String status;

    @SerializedName("car_models")
    public CarModels carModels;

    public String getStatus() {
        return status;
    }

    public CarModels getCarModels() {
        return carModels;
    }
}
