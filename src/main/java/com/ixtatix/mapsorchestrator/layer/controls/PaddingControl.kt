/*
 * PaddingControl holds the render handler and a list of OPadding values for a layer. reset empties
 * the list and refresh does nothing.
 */
package com.ixtatix.mapsorchestrator.layer.controls

import com.ixtatix.mapsorchestrator.RenderActionHandler
import com.ixtatix.mapsorchestrator.layer.PaddingChangeListener
import com.ixtatix.mapsorchestrator.layer.models.camera.OPadding

class PaddingControl(private val paddingChangeListener: PaddingChangeListener) {
    private var listener: RenderActionHandler? = null
    /**
     * Nothing here adds to the list; only reset, called from OLayer.detachShared, changes it.
     */
    private val paddings = ArrayList<OPadding>()

    private fun clearPaddings() {
        paddings.clear()
    }

    fun refresh() {

    }

    fun reset() {
        clearPaddings()
    }

    fun setListener(mapActionAction: RenderActionHandler) {
        listener = mapActionAction
    }

}
