/*
 * Gson-mapped time-slot data: a list of Timings, each mapping string keys to a start/end time
 * pair, plus next_slot_diff and return_start_time.
 */
package yoda.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.parceler.Parcel;

public class SlotsModel {

    @SerializedName("timing")
    public List<Timings> timings;

    @SerializedName("next_slot_diff")
    public int nextSlotDiff;

    @Parcel
    public static class Timings {
        public Map<String, SlotsInfo> slotsInfo;
    }

    @SerializedName("return_start_time")
    public long returnStartTime;

    @Parcel
    public static class SlotsInfo {

        @SerializedName("start_time")
        public long startTime;

        @SerializedName("end_time")
        public long endTime;
    }
}
