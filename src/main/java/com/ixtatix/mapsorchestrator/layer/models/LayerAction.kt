/*
 * Sealed set of layer-level map actions, each a data class holding one payload: an element to add,
 * update or remove, nullable visible bounds, a clear flag, a location toggle or a background
 * colour int.
 */
package com.ixtatix.mapsorchestrator.layer.models

import android.graphics.Rect

sealed class LayerAction : MapAction() {
    // Layer Actions
    data class AddMapElement(val oMapElement: MapElement) : LayerAction()

    data class UpdateMapElement(val oMapElement: MapElement) : LayerAction()

    data class RemoveMapElement(val oMapElement: MapElement) : LayerAction()

    data class VisibleMapBounds(val visibleMapBounds: Rect?) : LayerAction()

    data class ClearAll(val clearAll: Boolean) : LayerAction()

    data class EnableMyLocation(val isEnabled: Boolean) : LayerAction()

    data class LayerBackground(val color: Int) : LayerAction()

    /**
     * The constructor is protected, and doRefresh defaults to false and is the only mutable var
     * payload here.
     */
    data class RefreshOnPaddingChange protected constructor(var doRefresh: Boolean = false) : LayerAction()
}
