package yoda.nogps

import android.content.Context
import android.content.SharedPreferences
import com.lorvinor.customer.app.OlaApp

/**
 * The stored no-GPS choices: the flow type of this session and whether the blocker was shown.
 */
object NoGpsPreferences {

    private const val KEY_BLOCKER_SHOWN = "no_gps_blocker_shown"

    private val prefs: SharedPreferences? = OlaApp.appContext
        .getSharedPreferences("no_gps_cache", Context.MODE_PRIVATE)

    fun getNoGpsMode(): FlowType = NoGpsSession.getFlowType()

    fun hasShownBlocker(): Boolean = prefs?.getBoolean(KEY_BLOCKER_SHOWN, false) ?: false

    fun setBlockerShown(shown: Boolean) {
        prefs?.edit()?.putBoolean(KEY_BLOCKER_SHOWN, shown)?.apply()
    }
}
