/*
 * Title and call-to-action text for a rental entry, mapped by Gson from the title and cta keys.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class Rental {
    @SerializedName(value = "title")
    public String titletext;
    @SerializedName(value = "cta")
    public String ctaText;

}
