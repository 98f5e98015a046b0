/*
 * Pickup point sent as the payload of a booking update: latitude and longitude as strings, address
 * text, and pickup_time as a long, all set through the constructor.
 */
package yoda.editpickup.model;

import com.google.gson.annotations.SerializedName;

public class PickupLocation {
    @SerializedName("lat")
    public String lat;
    @SerializedName("lng")
    public String lng;
    @SerializedName("address")
    public String address;
    @SerializedName("pickup_time")
    public long pickupTime;

    public PickupLocation(String lat, String lng, String address, long pickupTime) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.pickupTime = pickupTime;
    }
}
