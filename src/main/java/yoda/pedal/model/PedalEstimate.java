package yoda.pedal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the pedal ride estimate: the fare text and the line shown under it.
 */
public class PedalEstimate {

    @SerializedName("fare")
    public String fare;

    @SerializedName("sub_text")
    public String subText;
}
