/*
 * Holds cab option data decoded from JSON: each SerializedName maps a snake_case key onto a public
 * field for Gson, and OutstationCabOptionResponse$$Parcelable copies the same fields to and from a
 * Parcel. Absent keys leave object fields null and the long fields 0.
 */
package com.lorvinor.customer.outstation.model;

import java.util.List;
import java.util.Map;

public class OutstationCabOptionResponse {

    @com.google.gson.annotations.SerializedName("slot_sequence")
    public List<String> slotSequence;

    @com.google.gson.annotations.SerializedName("default_drop_days")
    public String defaultDropDays;

    @com.google.gson.annotations.SerializedName("strip_subtext")
    public List<String> stripSubtext;

    @com.google.gson.annotations.SerializedName("calender_start_time")
    public long calenderStartTime;

    @com.google.gson.annotations.SerializedName("trip_display_sequence")
    public List<String> tripDisplaySequence;

    @com.google.gson.annotations.SerializedName("trip_selection_text")
    public String tripSelectionTitle;

    @com.google.gson.annotations.SerializedName("cab_selection_text")
    public String cabSelectionTitle;

    @com.google.gson.annotations.SerializedName("strip_info")
    public Map<String, StripInfo> stripInfo;

    @com.google.gson.annotations.SerializedName("available_cabs")
    public List<CabDetails> availableCabs;

    @com.google.gson.annotations.SerializedName("trip_types")
    public Map<String, RideType> tripTypes;

    @com.google.gson.annotations.SerializedName("default_pickup_time")
    public long defaultPickupTime;

    /**
     * The JSON key is pickupmode_text, with no underscore between pickup and mode, and Gson
     * matches that exact string.
     */
    @com.google.gson.annotations.SerializedName("pickupmode_text")
    public String pickupModeText;

    @com.google.gson.annotations.SerializedName("slots")
    public SlotType slots;
}
