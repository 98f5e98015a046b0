/*
 * Callback that OverlayControl gives the shared element matched to the receiver's key, or null.
 */
package com.ixtatix.mapsorchestrator.layer.controls

import com.ixtatix.mapsorchestrator.layer.models.MapElement

interface ElementReceiver {
    fun receive(overlayMapElement: MapElement?)
}
