package yoda.rearch.map

import com.google.android.m4b.maps.model.Marker

/**
 * A snap (pickup point) marker that was clicked on the map.
 */
class SnapMarker(val marker: Marker)
