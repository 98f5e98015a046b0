/*
 * Holds a show-huddle flag, a location and a remaining distance. All three are nullable and
 * default to false, null and 0.
 */
package com.ixtatix.maps.navigation.v5.routeprogress

import android.location.Location

data class HuddleData (
    private var shouldShowHuddle: Boolean? = false,
    private var location : Location? = null,
    private var remainingDistance : Int? = 0,
)
