/*
 * Gson maps the consent toggle and its texts; opt_in is a boxed Boolean, so an absent value stays
 * null.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class CarDashCamConsent {

    @SerializedName("opt_in")
    public Boolean isOptIn;

    @SerializedName("opt_out_sub_text")
    public String optOutSubtext;

    @SerializedName("opt_in_sub_text")
    public String optInSubtext;

    @SerializedName("text")
    public String text;
}
