package com.ixtatix.maps.navigation.ui.v5

import android.content.Context
import android.content.res.Configuration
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
        val nightMode = AppCompatDelegate.getDefaultNightMode()
        // Only a mode that follows the system reads the device's night setting.
        val followsSystem = nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM ||
            nightMode == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED
        darkEnabled = nightMode == AppCompatDelegate.MODE_NIGHT_YES || followsSystem &&
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * The map style of the current theme, "light" or "dark".
     */
    @JvmStatic
    fun retrieveMapStyle(context: Context): String {
        return if (darkEnabled) DARK_STYLE else LIGHT_STYLE
    }
}
