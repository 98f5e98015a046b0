package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A car make with its models, as the registration form offers them.
 */
public class VehicleModel implements Serializable {

    @SerializedName("make")
    private String carMake;

    @SerializedName("models")
    private List<String> carModels;

    public String getCarMake() {
        return carMake;
    }

    public List<String> getCarModels() {
        return carModels;
    }
}
