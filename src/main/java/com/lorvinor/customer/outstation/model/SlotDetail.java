package com.lorvinor.customer.outstation.model;

import com.google.gson.t.c;

import java.util.List;

public class SlotDetail {

    @c("slot_name")
    public String slotName;

    /**
     * Stored as a raw int in the parcel, between the slot name and the timing list.
     */
    @c("next_slot_diff")
    public int nextSlotDiff;

    @c("pickup_timing")
    public List<SlotInfo> pickupTimings;
}
