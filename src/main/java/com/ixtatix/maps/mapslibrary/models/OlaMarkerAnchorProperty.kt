/*
 * Empty class whose only member is an empty companion object, which companion extension functions
 * can attach to.
 */
package com.ixtatix.maps.mapslibrary.models

class OlaMarkerAnchorProperty {
    companion object
}
