/*
 * Gson model splitting slots into pickup entries keyed by string and a list of drop entries.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class SlotType {
    @SerializedName("pickup")
    public Map<String, SlotDetail> pickupSlots;
    @SerializedName("drop")
    public List<DropSlotDetail> dropSlots;

}
