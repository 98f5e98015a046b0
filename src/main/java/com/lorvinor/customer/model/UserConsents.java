/*
 * Records whether live location sharing is allowed; reads false when the key is absent.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class UserConsents {
    @SerializedName("live_location_sharing")
    public boolean liveLocationSharing;
}
