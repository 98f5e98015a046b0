/*
 * Holds one slot's start and end times as longs, from JSON start_time and end_time.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class SlotInfo {

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;
}
