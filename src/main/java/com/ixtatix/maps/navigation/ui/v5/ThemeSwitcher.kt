package com.ixtatix.maps.navigation.ui.v5

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatDelegate

/**
 * Chooses between the light and the dark navigation theme, following the app's night mode.
 */
object ThemeSwitcher {
    private const val LIGHT_STYLE = "light"
    private const val DARK_STYLE = "dark"

    private var darkEnabled = false

    /**
     * Follows the app's night mode; the view's attributes carry no theme of their own.
     */
    @JvmStatic
    fun setTheme(context: Context, attrs: AttributeSet?) {
        darkEnabled = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
    }

    /**
     * The map style of the current theme, "light" or "dark".
     */
    @JvmStatic
    fun retrieveMapStyle(context: Context): String {
        return if (darkEnabled) DARK_STYLE else LIGHT_STYLE
    }
}
