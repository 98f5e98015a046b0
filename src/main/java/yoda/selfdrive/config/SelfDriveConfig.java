package yoda.selfdrive.config;

import com.google.gson.annotations.SerializedName;

/**
 * The self-drive part of the app config. The date-time picker falls back to the defaults of
 * SelfDriveConstants without it.
 */
public class SelfDriveConfig {

    @SerializedName("time_config")
    public TimeConfig timeConfig;

    /** The booking window the discovery tab's date-time sheet opens with. */
    @SerializedName("interval_config")
    public IntervalConfig intervalConfig;
}
