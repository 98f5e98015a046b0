/*
 * Three alert strings, each filled by Gson from the JSON key in its @SerializedName.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

public class PackagesAlertInfo {
    @SerializedName("alert_text")
    public String alertText;
    @SerializedName("alert_cta")
    public String alertCta;
    @SerializedName("alert_title")
    public String alertTitle;
}
