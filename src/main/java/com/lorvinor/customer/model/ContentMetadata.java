/*
 * Gson-mapped holder for header, sub-header and body text plus a live-location-sharing flag, which
 * is false when its key is absent.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class ContentMetadata {
    @SerializedName("header") public String header;
    @SerializedName("sub_header") public String subHeader;
    @SerializedName("text") public String text;
    @SerializedName("live_location_sharing") public boolean liveLocationSharing;
}
