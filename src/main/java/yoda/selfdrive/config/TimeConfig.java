package yoda.selfdrive.config;

import com.google.gson.annotations.SerializedName;

/**
 * The time limits of a self-drive booking from the app config, in milliseconds: how far ahead of
 * now a drive may start at the earliest, and the longest a booking may last.
 */
public class TimeConfig {

    @SerializedName("min_start_interval")
    public long minStartInterval;

    @SerializedName("max_booking_duration")
    public long maxBookingDuration;
}
