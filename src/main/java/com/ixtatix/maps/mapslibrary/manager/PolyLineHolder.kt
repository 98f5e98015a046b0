/*
 * An internal class that holds a RoutePolylineManager in a private property and has no other
 * members.
 */
package com.ixtatix.maps.mapslibrary.manager

internal class PolyLineHolder (
    private val polyLineManager: RoutePolylineManager
)
