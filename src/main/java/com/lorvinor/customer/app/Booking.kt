package com.lorvinor.customer.app

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.lorvinor.customer.model.CacheManager
import com.lorvinor.customer.model.CustomerSession

/**
 * Base of the config updaters: each fetches one config and, when done, may hand off to the next
 * updater through [update]. Gives them the data manager, the default preferences, the response
 * cache and the session that records the config state.
 */
abstract class Booking(protected val context: Context) {

    protected val dataManager: DataManager = DataManager.getInstance(context)

    protected val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    protected val cacheManager: CacheManager = CacheManager.getInstance(context)

    protected val configState: CustomerSession = CustomerSession.getInstance(context)

    /** Fetches this updater's config. */
    abstract fun update()

    companion object {
        /** The request tag of the config fetches. */
        const val CONFIG_KEY = "config_request"
    }
}
