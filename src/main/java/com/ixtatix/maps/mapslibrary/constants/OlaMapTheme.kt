/*
 * Supplies a map theme name: resolveTheme returns "eclipse-light" for any identifier passed.
 */
package com.ixtatix.maps.mapslibrary.constants

class OlaMapTheme {
    companion object {
        fun resolveTheme(themeIdentifier: String = "eclipse-light"): String {
            return "eclipse-light"
        }
    }
}
