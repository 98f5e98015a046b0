/*
 * Gson model for in-trip messages: a start time, string-keyed timer configurations and an optional
 * override configuration.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

/**
 * If timer_config is absent, the map is null rather than empty.
 */
data class InTripMessages(


    @SerializedName("start_time")
    val bookingStateStartTime: Long,

    @SerializedName("timer_config")
    val inTripTimerConfigurationMap: HashMap<String, InTripConfigurationDetails>? = null,

    @SerializedName("override_config")
    val overrideConfigDetails : InTripOverrideConfig? = null
)
