/*
 * Callbacks that MarkerViewItem fires; the info-view callback can receive null.
 */
package com.ixtatix.mapsorchestrator.overlay.view

import android.view.View

interface MarkerViewListener {
    fun onMarkerViewUpdated(markerViewItem: MarkerViewItem)
    fun onInfoViewUpdated(view: View?)
}
