package com.ixtatix.maps.mapslibrary.utils

/**
 * Map theme: always light, always dark, or following the system.
 */
enum class DisplayMode {
    AUTO,
    LIGHT,
    DARK,
}
