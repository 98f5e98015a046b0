/*
 * Holds a start time and a return time as longs; Gson fills returnTime from the JSON key end_time.
 */
package yoda.rearch.models.calendar;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TimingModel {
    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long returnTime;

}
