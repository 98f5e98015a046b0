package com.lorvinor.customer.outstation.model;

import java.util.List;
import java.util.Map;

/**
 * Fields stay public and the class keeps a no-argument constructor because
 * OutstationCabOptionResponse$$Parcelable creates it empty and assigns each field directly.
 */
public class OutstationCabOptionResponse {

    @com.google.gson.t.c("slot_sequence")
    public List<String> slotSequence;

    @com.google.gson.t.c("default_drop_days")
    public String defaultDropDays;

    @com.google.gson.t.c("strip_subtext")
    public List<String> stripSubtext;

    /**
     * This is a primitive long, so it is never null, and write always puts it into the parcel.
     */
    @com.google.gson.t.c("calender_start_time")
    public long calenderStartTime;

    @com.google.gson.t.c("trip_display_sequence")
    public List<String> tripDisplaySequence;

    @com.google.gson.t.c("trip_selection_text")
    public String tripSelectionTitle;

    @com.google.gson.t.c("cab_selection_text")
    public String cabSelectionTitle;

    @com.google.gson.t.c("strip_info")
    public Map<String, StripInfo> stripInfo;

    @com.google.gson.t.c("available_cabs")
    public List<CabDetails> availableCabs;

    @com.google.gson.t.c("trip_types")
    public Map<String, RideType> tripTypes;

    @com.google.gson.t.c("default_pickup_time")
    public long defaultPickupTime;

    @com.google.gson.t.c("pickupmode_text")
    public String pickupModeText;

    @com.google.gson.t.c("slots")
    public SlotType slots;
}
