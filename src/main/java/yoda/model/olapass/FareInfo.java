/*
 * Carries actual and strikethrough fare strings, filled from JSON by Gson.
 */
package yoda.model.olapass;

import com.google.gson.annotations.SerializedName;

public class FareInfo {

    @SerializedName("strikethrough")
    public String strikedFare;

    @SerializedName("actual")
    public String actualFare;
}
