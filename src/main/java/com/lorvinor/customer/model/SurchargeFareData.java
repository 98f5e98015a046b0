package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The city's fare data of the booking screen: the car models of each category with their
 * surcharge (peak pricing) and rate card details.
 */
public class SurchargeFareData {

    @SerializedName("car_models")
    public CarModels carModels;

    public CarModels getCarModels() {
        return carModels;
    }
}
