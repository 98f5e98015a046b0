/*
 * Holds an alert's header and detail text, mapped by Gson from alert_text and alert_sub_text;
 * isEmpty is true only when both are null or empty.
 */
package com.lorvinor.customer.outstation.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AlertDetails {
    @SerializedName("alert_sub_text")
    public String detailText;
    @SerializedName("alert_text")
    public String headerText;

    public boolean isEmpty() {
        return TextUtils.isEmpty(headerText) && TextUtils.isEmpty(detailText);
    }
}
