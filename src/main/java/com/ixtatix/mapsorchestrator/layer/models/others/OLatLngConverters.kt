package com.ixtatix.mapsorchestrator.layer.models.others

import com.google.android.m4b.maps.model.LatLng

/**
 * Builds a LatLng from lat then lng, so the argument order must stay lat, lng.
 */
fun OLatLng.toMapLatLng() = LatLng(lat, lng)

/**
 * Maps a to lat and b to lng, the reverse of toMapLatLng.
 */
fun LatLng.toOLatLng() = OLatLng(this.a, this.b)
