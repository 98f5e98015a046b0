package com.lorvinor.customer.pool.model;

import com.google.gson.annotations.SerializedName;

/**
 * A passenger of a pool ride as its owner sees them: who and where they are picked up and dropped,
 * their booking and its state, and the fare the owner collects.
 */
public class PoolPassenger {

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("booking_id")
    private String bookingId;

    @SerializedName("booking_status")
    private String bookingStatus;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("fare")
    private PoolFareInfo fare;

    @SerializedName("pickup_location")
    private PoolRideDetails.PoolLocation pickupLocation;

    @SerializedName("drop_location")
    private PoolRideDetails.PoolLocation dropLocation;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public PoolFareInfo getFare() {
        return fare;
    }

    public PoolRideDetails.PoolLocation getPickupLocation() {
        return pickupLocation;
    }

    public PoolRideDetails.PoolLocation getDropLocation() {
        return dropLocation;
    }
}
