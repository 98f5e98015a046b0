/*
 * Gson model of a named slot carrying an int nextSlotDiff and a list of SlotInfo timings, each
 * mapped from snake_case JSON keys.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlotDetail {

    @SerializedName("slot_name")
    public String slotName;

    @SerializedName("next_slot_diff")
    public int nextSlotDiff;

    @SerializedName("pickup_timing")
    public List<SlotInfo> pickupTimings;
}
