package com.lorvinor.externaleventsdk.appsflyer

import android.content.Context
import java.security.SecureRandom

/**
 * The tracker the manager drives. The attribution service is not reachable from here, so events are
 * logged through the dependency and go no further. The install id (the AppsFlyer UID) is made on
 * the device the first time, as the SDK makes it: the install time in milliseconds and a random
 * number, and kept in the app's preferences.
 */
internal class AppsFlyerTrackerImpl(private val dependency: AppsFlyerDependency) : AppsFlyerTracker {

    private var appContext: Context? = null
    private var customerUserId: String? = null

    override fun trackEvent(eventName: String, eventValue: Map<String, String>?) {
        // Nothing is tracked before initialize.
        if (appContext == null) return
        dependency.log(TAG) { "trackEvent() $eventName $eventValue" }
    }

    override fun initialize(appsFlyerDevAPIKey: String, hashedUserId: String?, context: Context) {
        appContext = context.applicationContext ?: context
        customerUserId = hashedUserId
        dependency.log(TAG) { "initialize() customerUserId=$hashedUserId" }
    }

    override fun getAppsFlyerUid(): String? {
        val context = appContext ?: return null
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.getString(KEY_UID, null)?.let { return it }
        val uid = System.currentTimeMillis().toString() + "-" + Math.abs(SecureRandom().nextLong())
        preferences.edit().putString(KEY_UID, uid).apply()
        return uid
    }

    private companion object {
        const val TAG = "APPS_FLYER_TAG"
        const val PREFERENCES = "appsflyer-data"
        const val KEY_UID = "AF_INSTALLATION"
    }
}
