/*
 * Holds one ride option parsed from JSON by Gson, whose SerializedName keys map the JSON field
 * names onto these differently named fields.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

public class RideType {
    @SerializedName("available")
    public boolean isAvailable;

    @SerializedName("description")
    public String rideDescription;

    @SerializedName("alert_text")
    public String alertText;

    @SerializedName("alert_sub_text")
    public String alertSubText;

    @SerializedName("name")
    public String rideName;
}
