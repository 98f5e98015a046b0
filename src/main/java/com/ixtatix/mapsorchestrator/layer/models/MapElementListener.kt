package com.ixtatix.mapsorchestrator.layer.models

/**
 * Callbacks an element sends to its state listener when it is added, updated or removed.
 */
interface MapElementListener {
    /**
     * Does nothing unless overridden.
     */
    fun onElementAdded(oMapElement: MapElement) {}

    fun onElementUpdated(oMapElement: MapElement)

    fun onMapElementRemove(oMapElement: MapElement)
}
