/*
 * A drop time slot as parsed from JSON: display text, an id, an int time, and a day count kept as
 * a string.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

public class DropSlotDetail {

    @SerializedName("no_of_days")
    public String noOfDays;

    @SerializedName("text")
    public String slotText;

    @SerializedName("id")
    public String slotId;

    @SerializedName("time")
    public int slotTime;

}
