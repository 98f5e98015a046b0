/*
 * Holds four strings for a fare-expiry sheet, mapped from JSON by Gson.
 */
package yoda.rearch.models.allocation;

import com.google.gson.annotations.SerializedName;

public class ShareAllocationFailureResponse$FareExpirySheet {
    /**
     * With no SerializedName, text and subtext use their field names as JSON keys.
     */
    public String text;

    public String subtext;

    @SerializedName("fare_subtext")
    public String fareSubText;

    @SerializedName("cta_text")
    public String ctaText;

}
