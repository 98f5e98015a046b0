/*
 * Holds the three consent texts, mapped from snake_case JSON keys by Gson.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

public class SiConsentInfo {
    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("action_sheet_title")
    public String actionSheetTitle;

    @SerializedName("action_sheet_subtitle")
    public String actionSheetSubtitle;
}
