/*
 * Receives map element update and removal callbacks; OLayer forwards both to its camera tracking.
 */
package com.ixtatix.mapsorchestrator.layer

import com.ixtatix.mapsorchestrator.layer.models.MapElement

interface ElementChangeListener {
    fun onElementUpdated(oMapElement: MapElement)
    fun onElementRemoved(oMapElement: MapElement)
}
