package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The car makes and models a pool owner can register, handed to the registration form.
 */
public class VehiclesResponse implements Serializable {

    @SerializedName("vehicle_models")
    private List<VehicleModel> vehicleModels;

    public List<VehicleModel> getVehicleModels() {
        return vehicleModels;
    }
}
