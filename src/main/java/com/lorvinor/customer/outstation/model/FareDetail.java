/*
 * One fare row parsed from JSON. It can nest further rows in subFareDetail and carry bullet lines,
 * and isEmpty lets callers tell whether the row has any text of its own to show.
 */
package com.lorvinor.customer.outstation.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import yoda.utils.StringUtils;

public class FareDetail {

    @SerializedName("sub_text")
    public String fareSubText;

    @SerializedName("title")
    public String titleText;

    @SerializedName("show_bold")
    public boolean showBold;

    @SerializedName("text")
    public String fareText;

    @SerializedName("fare_detail")
    public List<FareDetail> subFareDetail;

    @SerializedName("bullets")
    public List<String> bulletTextList;

    @SerializedName("value")
    public String fareValue;

    public boolean isCoupon;

    /**
     * Returns true when none of the text fields are set and the bullet list has no entries.
     *
     * @return boolean
     */
    public boolean isEmpty() {
        // Only the four strings and the bullets count; showBold, isCoupon and subFareDetail are
        // ignored. A row whose only content is nested rows therefore reports empty.
        return TextUtils.isEmpty(fareText)
                && TextUtils.isEmpty(fareSubText)
                && TextUtils.isEmpty(fareValue)
                && TextUtils.isEmpty(titleText)
                && !StringUtils.isNotEmpty(bulletTextList);
    }

}
