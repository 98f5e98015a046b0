package com.lorvinor.customer.outstation.model;

import com.google.gson.t.c;

import java.util.List;
import java.util.Map;

public class SlotType {
    /**
     * Keyed pickup slots. They are read back into a HashMap, so entry order is not kept.
     */
    @c("pickup")
    public Map<String, SlotDetail> pickupSlots;
    @c("drop")
    public List<DropSlotDetail> dropSlots;

}
