/*
 * Holds the URL and label of a call to action, filled by Gson.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class CarDashCamKnowMoreData {
    @SerializedName("url")
    public String ctaUrl;
    @SerializedName("text")
    public String ctaText;
}
