/*
 * Gson model of a coordinate with an address, where the JSON key lon fills lng. equals and
 * hashCode use only lat and lng, so two points with different addresses compare equal.
 */
package com.lorvinor.customer.share.models;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class LocationPoint {
    @SerializedName("lat")
    public double lat;
    @SerializedName("lon")
    public double lng;
    @SerializedName("address")
    public String address;

    public LocationPoint(){}

    public LatLng getLatLng(){
        return new LatLng(lat, lng);
    }

    @Override
    public int hashCode() {
        // Folds each double's 64 bits into 32 by XOR of the high and low halves, then combines
        // them as 31 * latHash + lngHash.
        long latBits = Double.doubleToLongBits(lat);
        long lngBits = Double.doubleToLongBits(lng);
        int result = (int) (latBits ^ (latBits >>> 32));
        result = 31 * result + (int) (lngBits ^ (lngBits >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocationPoint) {
            LocationPoint point = (LocationPoint) obj;
            return point.lat == lat && point.lng == lng;
        }
        // Any other type falls back to reference equality.
        return super.equals(obj);
    }
}
