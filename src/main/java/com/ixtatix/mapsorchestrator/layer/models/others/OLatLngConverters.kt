package com.ixtatix.mapsorchestrator.layer.models.others

import com.google.android.m4b.maps.model.h_2

/**
 * Builds an h_2 from lat then lng, so the argument order must stay lat, lng.
 */
fun OLatLng.toMapLatLng() = h_2(lat, lng)

/**
 * Maps a to lat and b to lng, the reverse of toMapLatLng.
 */
fun h_2.toOLatLng() = OLatLng(this.a, this.b)
