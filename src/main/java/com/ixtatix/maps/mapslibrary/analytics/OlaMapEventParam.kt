/*
 * Gives the property keys for analytics events; EventTrackerDefaults.trackEvent sends each Enum
 * key as its name.
 */
package com.ixtatix.maps.mapslibrary.analytics

enum class OlaMapEventParam{
    START_LATITUDE,
    START_LONGITUDE,
    END_LATITUDE,
    END_LONGITUDE,
    OLAMAP_ETA_DURATION,
    ERROR_MESSAGE,
    ZOOM_LEVEL,
    ID,
    LOAD_ERROR,
    LOAD_TIME,
    TOTAL_LOAD_TIME,
    MAP_RENDERING_TIME
}
