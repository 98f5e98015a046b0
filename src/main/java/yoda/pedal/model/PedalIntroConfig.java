package yoda.pedal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Texts of the pedal intro screen from the app config; any may be missing, and the screen then
 * shows its bundled text.
 */
public class PedalIntroConfig {

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("sub_text_1")
    public String subText1;

    @SerializedName("sub_text_2")
    public String subText2;

    @SerializedName("cta_text")
    public String ctaText;
}
