package yoda.rearch.core

import android.os.Bundle
import android.provider.Settings
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.DeviceInfo

/**
 * Utility for verifying activity state behavior.
 */
object DebugStateLogger {

    /**
     * Checks if "Don't keep activities" developer option is enabled.
     */
    private fun isAlwaysFinishActivitiesEnabled(): Boolean {
        // A missing setting reads as 0, so only an explicit 1 counts as enabled.
        return Settings.Global.getInt(
            OlaApp.appContext.contentResolver,
            Settings.Global.ALWAYS_FINISH_ACTIVITIES,
            0
        ) == 1
    }

    /**
     * Called once when the main screen is created: logs whether "Don't keep activities" is on, so
     * the later background and saved-state logs can be read against it.
     */
    @JvmStatic
    fun init() {
        OLog.l("debug_state_logger_init - always_finish_activities=${isAlwaysFinishActivitiesEnabled()}")
    }

    @JvmStatic
    fun logBackgroundState() {
        // Logs only with "Don't keep activities" on, where every backgrounded activity is
        // destroyed.
        if (!isAlwaysFinishActivitiesEnabled()) return

        val state = hashMapOf(
            "attr_background_activity_state" to "destroyed",
            "osVer" to DeviceInfo.getOsVersion()
        )
        OLog.l("log_background_state -  $state")
    }

    @JvmStatic
    fun logSavedState(savedInstanceState: Bundle?, screen: String?) {
        // Log that a saved state was passed to this activity (meaning it was recreated)
        if (savedInstanceState != null) {
            // A null bundle means a fresh start and logs nothing; a null screen is logged as the
            // text "null".
            val state = hashMapOf(
                "osVer" to DeviceInfo.getOsVersion(),
                "attr_screen_tag" to screen.toString(),
                "attr_saved_instance_state" to "not null"
            )
            OLog.l("log_saved_state -  $state")
        }
    }
}
