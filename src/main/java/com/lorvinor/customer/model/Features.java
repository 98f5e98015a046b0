/*
 * Gson model for two feature flags; each is false when its key is absent.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class Features {
    @SerializedName("customer_location_pings")
    public boolean customerLocationPings;
    @SerializedName("live_location_enabled")
    public boolean liveLocationEnabled;
}
