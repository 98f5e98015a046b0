package com.ixtatix.mapsorchestrator.layer.models.viewMarker

import com.google.android.m4b.maps.model.h_2
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng

/**
 * Same mapping as the others-package converter: a becomes lat, b becomes lng.
 */
fun h_2.toOLatLng() = OLatLng(this.a, this.b)
