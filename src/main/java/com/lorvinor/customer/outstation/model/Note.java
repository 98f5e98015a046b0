/*
 * Note text and subtext parsed from JSON, plus the Info found under the info key as its alert
 * details.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

public class Note {

    @SerializedName("text")
    public String noteText;

    @SerializedName("sub_text")
    public String noteSubtext;

    @SerializedName("info")
    public Info alertDetails;
}
