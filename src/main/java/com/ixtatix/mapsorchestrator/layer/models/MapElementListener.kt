package com.ixtatix.mapsorchestrator.layer.models

/**
 * Callbacks an element sends to its state listener when it is added or updated.
 */
interface MapElementListener {
    fun onElementAdded(oMapElement: MapElement)

    fun onElementUpdated(oMapElement: MapElement)
}
