/*
 * Holds the device geocode and IP for Gson serialization; both default to empty strings and are
 * overwritten in place by the two update methods.
 */
package com.razorpay.upi.core.sdk.device.model

import com.google.gson.annotations.SerializedName

/**
 *  { "ip": "10.20.30.150","geocode":"12.34567;34.567" }
 */
class DeviceLocationDetails constructor(

    @SerializedName("geocode")
    var geoCode : String = "",

    @SerializedName("ip")
    var ip : String = ""
) {

    fun updateGeoCode(geoCode : String) {
        this.geoCode = geoCode
    }

    fun updateIP(ip : String) {
        this.ip = ip
    }
}
