package com.lorvinor.customer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The configured tooltip of the booking panel that tells the user the pickup is far from where
 * the phone is: shown when the distance is above the threshold (metres).
 */
public class ConfirmationTooltip {

    @SerializedName("text")
    public String text;

    @SerializedName("threshold")
    public double threshold;

    /** A tooltip needs a text to show. */
    public boolean isValid() {
        return !TextUtils.isEmpty(text);
    }
}
