package yoda.selfdrive.model;

import com.google.gson.annotations.SerializedName;

/**
 * Bounds of the self-drive time picker, in millis: how far from now the earliest start lies and
 * how long a booking may last.
 */
public class IntervalConfig {
    @SerializedName("min_start_interval")
    public long minStartInterval;

    @SerializedName("max_booking_duration")
    public long maxBookingDuration;
}
