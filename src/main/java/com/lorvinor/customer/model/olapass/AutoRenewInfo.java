/*
 * Holds the auto-renew switch, an alert and footer text, filled by Gson from the JSON key named in
 * each @SerializedName.
 */
package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

public class AutoRenewInfo {
    @SerializedName("is_autorenew_on")
    public boolean isAutoRenewOn;
    @SerializedName("alert_info")
    public PackagesAlertInfo alertInfo;
    @SerializedName("footer_text")
    public String footerText;
}
