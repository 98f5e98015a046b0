/*
 * Turns a map LatLng into OLatLng, passing its a then b fields as lat then lng.
 */
package com.ixtatix.mapsorchestrator.layer.models.viewMarker

import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng

fun LatLng.toOLatLng() = OLatLng(this.a, this.b)
