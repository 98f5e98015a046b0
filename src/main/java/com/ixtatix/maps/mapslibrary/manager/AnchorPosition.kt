/*
 * Lists the two anchor positions a caller can pick: top or bottom.
 */
package com.ixtatix.maps.mapslibrary.manager

enum class AnchorPosition {
    TOP,
    BOTTOM
}
