/*
 * Header and detail text parsed from JSON, with isEmpty true only when both are absent.
 */
package com.lorvinor.customer.outstation.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Info {

    @SerializedName("header")
    public String headerText;

    @SerializedName("text")
    public String detailText;

    /**
     * TextUtils.isEmpty treats null and "" alike, so header "" with text null counts as empty,
     * while header "x" alone does not.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(headerText) && TextUtils.isEmpty(detailText);
    }
}
