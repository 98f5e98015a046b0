package yoda.rearch.core.applifecycle

import android.content.Context
import com.lorvinor.customer.app.DataManager
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class AppLifecycleTracker(
    context: Context
) {
    /**
     * currentBooking may be null; then only the local flag changes.
     */
    private val userPrefs = DataManager.getInstance(context).currentBooking
    private var bottomSheetShown: Boolean = false

    fun markSheetsShown() {
        bottomSheetShown = true
        userPrefs?.setInTripBottomSheetShown(true)
        userPrefs?.setUserConsentBlockersShown(true)
    }

    /**
     * Resets only the local flag; the booking's shown flags stay true.
     */
    fun markAppForeground() {
        bottomSheetShown = false
        OMSessionInfo.getInstance().setAppStatus(true)
    }

    /**
     * The last activity stopped. Nothing changes here: the shown flags and the wallet's
     * back-from-background status are set when the app comes back ([markAppForeground]).
     */
    fun markAppBackground() {
    }
}
