/*
 * Holds an icon URL and text, which Gson maps from icon_url and text.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class CabFeature {

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("text")
    public String text;
}
