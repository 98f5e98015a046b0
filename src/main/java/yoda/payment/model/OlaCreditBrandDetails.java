/*
 * Gson-mapped credit brand details, read from the JSON keys display_text and om_postpaid and
 * exposed through plain getters.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

public class OlaCreditBrandDetails {
    @SerializedName("display_text")
    public String displayText;

    @SerializedName("om_postpaid")
    public boolean isOmPostpaid;

    public String getDisplayText() {
        return displayText;
    }

    public boolean isOmPostpaid() {
        return isOmPostpaid;
    }
}
