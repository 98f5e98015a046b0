/*
 * Holds session flags in memory and a few persisted values in the given SharedPreferences.
 * configLoaded, updateRequired, locationOkay, timerApi and sessionData live only in this object
 * and start fresh with each instance. The toast flag, theme, splash URL, new-install and login
 * flags come from preferences. Writes use apply, so they reach memory at once and disk later.
 */
package yoda.perf

import android.content.SharedPreferences
import kotlin.jvm.Synchronized
import yoda.rearch.session.SessionData

class SessionPreferences(private val preferences: SharedPreferences) {

    private var sessionData: SessionData = SessionData()

    private var configLoaded = false

    private var updateRequired:Boolean = false

    private var locationOkay:Boolean = false

    private var timerApi = -1

    /**
     * Only this setter is synchronized on the instance; the other setters are not.
     */
    @Synchronized
    fun setConfigLoaded(configLoaded: Boolean) {
        this.configLoaded = configLoaded
    }

    fun setUpdateRequired(isRequired: Boolean) {
        this.updateRequired = isRequired
    }

    fun setLocationOkay(locOkay: Boolean) {
        this.locationOkay = locOkay
    }

    fun isShowOlaToast() = preferences.getBoolean("show_ola_toast", false)

    fun setShowOlaToast(value: Boolean) = preferences.edit().putBoolean("show_ola_toast", value).apply()

    fun getSessionData() = sessionData
    fun setTimerApi(timerAPI: Int) {
        this.timerApi =timerAPI
    }
    fun getCurrentTheme(): String? = preferences.getString("current_theme", null)

    /**
     * Passing null clears current_theme, so getCurrentTheme returns its null default again.
     */
    fun setCurrentTheme(theme: String?) = preferences.edit().putString("current_theme", theme).apply()

    fun setSplashImageUrl(splashImageUrl: String?) = preferences.edit().putString("splash_image_url", splashImageUrl).apply()

    fun getSplashImageUrl(): String? = preferences.getString("splash_image_url", null)

    fun isEnabled(): Boolean = true

    /**
     * Returns true while is_new_install has never been written; no method in this class writes
     * that key.
     */
    fun isNewInstall(): Boolean = preferences.getBoolean("is_new_install", true)

    fun isLoggedIn() = preferences.getBoolean("loggedIn", false)

    companion object
}
