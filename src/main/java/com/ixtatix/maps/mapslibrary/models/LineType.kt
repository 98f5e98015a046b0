/*
 * String constants, compared by equality, that select a border's line style.
 */
package com.ixtatix.maps.mapslibrary.models

class LineType {
    companion object {
        val solidType = "LINE_SOLID"
        val dottedType = "LINE_DOTTED"
    }
}
