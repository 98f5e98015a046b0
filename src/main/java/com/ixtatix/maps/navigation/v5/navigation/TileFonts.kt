package com.ixtatix.maps.navigation.v5.navigation

/**
 * Fonts of the road labels for each tile language; languages of the Indian scripts put the
 * script's font before the Latin one.
 */
internal object TileFonts {
    private val latin = arrayOf("Noto Sans Regular")

    fun fontsFor(language: String): Array<String> = when (language) {
        ":hi", ":mr" -> arrayOf("Noto Sans Devanagari Regular") + latin
        ":kn" -> arrayOf("Noto Sans Kannada Regular") + latin
        ":te" -> arrayOf("Noto Sans Telugu Regular") + latin
        ":ta" -> arrayOf("Noto Sans Tamil Regular") + latin
        else -> latin
    }
}
