/*
 * Keeps a private reference to a View and exposes nothing else.
 */
package com.ixtatix.maps.mapslibrary.utils

import android.view.View

class MapViewWrapper(private val mapView: View)
