package yoda.rearch.map

import com.google.android.m4b.maps.model.LatLng

/**
 * A camera event of the map: [type] is "dragging_gesture", "dragging_programmatic", "drag_start",
 * "drag_end", "zoom_start" or "zoom_end", at [latLng].
 */
class MapEvent(val type: String?, val latLng: LatLng?)
