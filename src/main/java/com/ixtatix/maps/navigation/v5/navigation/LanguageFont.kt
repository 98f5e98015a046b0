/*
 * Each constant pairs a code string with an ordered font list, and the companion lookup returns
 * the list whose code exactly equals the given string.
 */
package com.ixtatix.maps.navigation.v5.navigation

enum class LanguageFont(val languageCode: String, val fonts: Array<String>) {
    /**
     * The other constants put one extra font ahead of these same two.
     */
    English("", arrayOf("Gentona_Semi_Bold", "Noto_Sans_Bold")),
    DEVANAGARI(":hi", arrayOf("Devanagari", "Gentona_Semi_Bold", "Noto_Sans_Bold")),
    MARATHI(":mr", arrayOf("Marathi", "Gentona_Semi_Bold", "Noto_Sans_Bold")),
    TAMIL(":ta", arrayOf("Tamil", "Gentona_Semi_Bold", "Noto_Sans_Bold")),
    TELUGU(":te", arrayOf("Telugu", "Gentona_Semi_Bold", "Noto_Sans_Bold")),
    KANNADA(":kn", arrayOf("Kannada", "Gentona_Semi_Bold", "Noto_Sans_Bold"));

    companion object {
        // Returns the font stack for the given language code, or an empty array if none matches.
        fun fontsForLanguage(language: String): Array<String> {
            // Scans constants in declaration order and returns the first exact, case-sensitive
            // match, so a code missing its leading colon matches nothing.
            values().forEach { languageFont ->
                if (languageFont.languageCode == language) {
                    return languageFont.fonts
                }
            }
            return arrayOf()
        }
    }
}
