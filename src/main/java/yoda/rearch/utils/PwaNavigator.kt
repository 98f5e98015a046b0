/*
 * Runs a caller's PWA navigation callback only once the auth session is usable. When the stored
 * session is expiring and no refresh is pending, it starts one by registering a
 * TokenRefreshHandler with the auth manager. When a refresh is already pending, it defers
 * navigation through AuthValidityFilterService; otherwise it navigates at once. File-level vars
 * keep the manager and the current handler, and PwaNavigator re-exports the entry points as static
 * methods, with Runnable overloads for Java.
 */
package yoda.rearch.utils

import android.app.Activity
import android.app.Application
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.auth.impl.AuthManagerImpl
import yoda.analytics.Analytics
import yoda.auth.AuthValidityFilterService

var authManager: AuthManagerImpl? = null
    private set
/**
 * Keeps the latest handler referenced after startTokenRefresh returns, since the manager is given
 * only its weakListener.
 */
private var refreshRequest: TokenRefreshHandler? = null
var refreshCount: Int = 0
fun openPwaWithTokenCheck(activity: Activity?, source: String, navigateToPWA: () -> Unit) {
    // With a null activity, or an application that is not OlaApp, the callback never runs.
    if (activity == null) return
    (activity.application as? OlaApp)?.let {
        // A missing manager or store counts as not expiring; with no manager, hasPending() yields
        // null and the last branch navigates directly.
        val isSessionExpiring = it.authManager?.store?.isSessionExpiring ?: false
        if (isSessionExpiring && it.authManager?.hasPending() == false) {
            startTokenRefresh(it, source, navigateToPWA)
        } else if (it.authManager?.hasPending() == true) {
            AuthValidityFilterService.getInstance().executeWhenAuthRefreshes("PWA Deeplink Refresh") {
                navigateToPWA()
            }
        } else {
            navigateToPWA()
        }
    }
}

fun openPwa(activity: Activity?, source: String, navigateToPWA: () -> Unit) {
    openPwaWithTokenCheck(activity, source, navigateToPWA)
}

private fun startTokenRefresh(app: Application?, src: String, navigateToPWA: () -> Unit) {
    authManager = (app as OlaApp).authManager
    val tokenRefreshHandler = TokenRefreshHandler(navigateToPWA, src)
    refreshRequest = tokenRefreshHandler
    val manager = authManager
    // Without a manager, the failure is logged and navigation is dropped.
    if (manager == null) {
        Analytics.AnalyticsTracker.trackEvent("token_refresh_failed", hashMapOf("reason" to "authManager is null hence token can't be refreshed", "refresh_source" to src))
        return
    }
    manager.addListener(tokenRefreshHandler.weakListener)
    Analytics.AnalyticsTracker.trackEvent("token_refresh_in_progress")
    manager.cancelRequests()
}

/** The PWA opening calls above, under the holder name their Java and Kotlin callers use. */
object PwaNavigator {
    @JvmStatic
    fun openPwaWithTokenCheck(activity: Activity?, source: String, navigateToPWA: () -> Unit) =
        yoda.rearch.utils.openPwaWithTokenCheck(activity, source, navigateToPWA)

    @JvmStatic
    fun openPwaWithTokenCheck(activity: Activity?, source: String, navigateToPWA: Runnable) =
        yoda.rearch.utils.openPwaWithTokenCheck(activity, source) { navigateToPWA.run() }

    @JvmStatic
    fun openPwa(activity: Activity?, source: String, navigateToPWA: () -> Unit) =
        yoda.rearch.utils.openPwa(activity, source, navigateToPWA)

    @JvmStatic
    fun openPwa(activity: Activity?, source: String, navigateToPWA: Runnable) =
        yoda.rearch.utils.openPwa(activity, source) { navigateToPWA.run() }
}
