/*
 * Gson model of panel display texts: panelText maps to a key of the same name, and the other
 * fields map to snake_case keys such as cta_text1.
 */
package yoda.bfse.model;

import com.google.gson.annotations.SerializedName;

public class BFSEPanelTexts {
    public String panelText;
    @SerializedName("sub_text")
    public String subText;
    @SerializedName("cta_text1")
    public String ctaText1;
    @SerializedName("cta_text2")
    public String ctaText2;
    @SerializedName("lottie_file_name")
    public String lottieFileName;
}
