package com.lorvinor.customer.share.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

/**
 * A time shown with its unit, such as a walk to the pickup point or the ride itself.
 */
public class Eta implements Validatable {

    @SerializedName("value")
    public String value;

    @SerializedName("unit")
    public String unit;

    public String getValue() {
        return value;
    }

    /**
     * Valid only when both the value and its unit are present.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(unit);
    }
}
