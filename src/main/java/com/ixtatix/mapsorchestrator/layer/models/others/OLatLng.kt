package com.ixtatix.mapsorchestrator.layer.models.others

/**
 * Data class that represents a geographical location.
 */
data class OLatLng(val lat: Double = 0.0, val lng: Double = 0.0)
