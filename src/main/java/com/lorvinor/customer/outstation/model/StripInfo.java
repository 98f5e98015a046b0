/*
 * Gson model holding one text string under the JSON key text.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

public class StripInfo {
    @SerializedName("text")
    public String text;
}
