/*
 * Closed set of two singleton modes a marker can take.
 */
package com.ixtatix.mapsorchestrator.layer.models.marker

sealed class MarkerMode {

    object DefaultMarkerMode : MarkerMode()

    object AlternateMarkerMode : MarkerMode()
}
