package yoda.pedal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The pedal rides' part of the app config.
 */
public class PedalConfig {

    @SerializedName("intro_config")
    public PedalIntroConfig introConfig;
}
