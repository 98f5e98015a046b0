/*
 * Gson model that maps the JSON key "speed-breakers" to a SpeedBreakers object, which defaults to
 * an empty instance.
 */
package com.ixtatix.maps.navigation.v5.navigation.direction

import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("speed-breakers")
    private var speedBreakers: SpeedBreakers? = SpeedBreakers()
)
