/*
 * Carries the enabled elements from one layer to the next, keyed by tag.
 */
package com.ixtatix.mapsorchestrator.layer.controls

import com.ixtatix.mapsorchestrator.layer.models.MapElement

class SharedElementGroup {

    val elements = mutableMapOf<String, MapElement>()

    /**
     * Returns the first element in insertion order whose label contains sharedName; null labels
     * never match.
     */
    fun findBySharedName(sharedName: String): MapElement? {
        for ((_, value) in elements) {
            if (value.oMapElementOption.label?.contains(sharedName) == true) {
                return value
            }
        }
        return null
    }
}
