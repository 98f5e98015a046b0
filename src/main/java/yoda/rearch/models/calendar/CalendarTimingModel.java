/*
 * Holds a calendar's interval, a return start time and timings keyed by string, filled from JSON
 * by Gson and parcelable through Parceler.
 */
package yoda.rearch.models.calendar;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

import org.parceler.Parcel;

@Parcel
public class CalendarTimingModel {
    @SerializedName("interval")
    public int interval;

    @SerializedName("return_start_time")
    public long returnStartTime;

    @SerializedName("timings")
    public LinkedHashMap<String, TimingModel> timings;
}
