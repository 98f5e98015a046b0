/*
 * Maps each language to a code string; all entries but ENGLISH carry a colon-prefixed two-letter
 * code.
 */
package com.ixtatix.maps.mapslibrary.utils

enum class Language(val language: String) {
    ENGLISH(""),
    HINDI(":hi"),
    MARATHI(":mr"),
    KANNADA(":kn"),
    TELUGU(":te"),
    TAMIL(":ta"),
}
