package com.ixtatix.mapsorchestrator.layer.models

abstract class MapElement(val oMapElementOption: OMapElementOption) {

    var tag = ""
    /**
     * Must be assigned before notifyAdded or any marker setter runs. Reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapElementStateListener: MapElementListener
    var loaded = false
        private set
    private var enabled = false
    private var refreshRequested = false
        private set(value) {
            field = value
        }

    open fun isEnabled(): Boolean {
        return enabled
    }

    open fun enable() {
        enabled = true
    }

    open fun disable() {
        enabled = false
    }

    /**
     * True once the element has been added to the map.
     */
    var isAdded = false
        private set

    open fun notifyAdded() {
        isAdded = true
        mapElementStateListener.onElementAdded(this)
    }

    /**
     * Takes the element off the map through its state listener.
     */
    open fun remove() {
        isAdded = false
        mapElementStateListener.onMapElementRemove(this)
    }

    fun requestRefresh() {
        refreshRequested = true
    }
}
