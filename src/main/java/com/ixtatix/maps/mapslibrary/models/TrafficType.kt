/*
 * Empty class whose only member is an empty companion object.
 */
package com.ixtatix.maps.mapslibrary.models

class TrafficType {
    companion object
}
