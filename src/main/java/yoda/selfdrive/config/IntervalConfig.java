package yoda.selfdrive.config;

import com.google.gson.annotations.SerializedName;

/**
 * The window a self-drive booking may be picked in, from the app config, in milliseconds counted
 * from now: the earliest and latest start, and the shortest and longest drive.
 */
public class IntervalConfig {

    @SerializedName("min_start_interval")
    public long minStartInterval;

    @SerializedName("max_start_interval")
    public long maxStartInterval;

    @SerializedName("min_duration")
    public long minDuration;

    @SerializedName("max_duration")
    public long maxDuration;
}
