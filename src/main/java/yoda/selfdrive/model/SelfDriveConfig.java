package yoda.selfdrive.model;

import com.google.gson.annotations.SerializedName;

/**
 * Self-drive section of the app configuration.
 */
public class SelfDriveConfig {
    @SerializedName("interval_config")
    public IntervalConfig intervalConfig;
}
