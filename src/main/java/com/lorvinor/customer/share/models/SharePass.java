package com.lorvinor.customer.share.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

/**
 * The share pass offer shown on a shared ride: a header, a sub text and a call to action.
 */
public class SharePass implements Validatable {

    @SerializedName("text")
    public String text;

    @SerializedName("sub_text")
    public String subText;

    @SerializedName("cta_text")
    public String ctaText;

    /**
     * Valid when there is a header to show.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(text);
    }
}
