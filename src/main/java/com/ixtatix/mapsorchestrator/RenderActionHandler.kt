/*
 * Receives MapAction values; MapsOrchestrator implements it and routes them to rendering.
 */
package com.ixtatix.mapsorchestrator

import com.ixtatix.mapsorchestrator.layer.models.MapAction

interface RenderActionHandler {
    fun dispatch(renderAction: MapAction)
}
