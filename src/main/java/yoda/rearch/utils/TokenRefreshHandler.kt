package yoda.rearch.utils

import com.lorvinor.customer.auth.AuthCallback
import com.lorvinor.customer.auth.AuthError
import com.lorvinor.customer.auth.AuthToken
import com.lorvinor.customer.auth.impl.RefreshSessionCommand
import yoda.analytics.Analytics
import quanolor.utils.MainThread
import java.lang.ref.WeakReference

/**
 * Each handler keeps its own listener and retry flow; the given action runs once the refresh
 * succeeds or the retries run out.
 */
class TokenRefreshHandler(action: () -> Unit, source: String) {
    private val listener = object : AuthCallback {

        private fun trackSuccessAndInvoke(source: String, action: () -> Unit) {
            Analytics.trackEvent("token_refresh_success", hashMapOf("refresh_source" to source))
            action()
        }

        override fun onAuthError(error: AuthError) {
            // Retry the refresh a limited number of times before proceeding without it
            if (refreshCount <= 2) {
                refreshCount++
                Analytics.trackEvent(
                        "token_refresh_retry",
                        hashMapOf("refresh_source" to source, "reason" to "retrying it for $refreshCount time")
                )
                authManager?.refreshAuthSession(RefreshSessionCommand.TAG_EXPIRING)
            } else {
                Analytics.trackEvent(
                        "proceeding_without_token_refresh",
                        hashMapOf("reason" to error.errorMsg, "refresh_source" to source)
                )
                refreshCount = 0
                // The listener is removed before the action runs, so later auth callbacks don't
                // run the action again.
                unregisterListener()
                // On this path the action runs on the calling thread. On success it is posted to
                // the main thread.
                action()
            }
        }

        override fun onAuthSuccess(token: AuthToken) {
            unregisterListener()
            MainThread.post {
                trackSuccessAndInvoke(source, action)
            }
            // This reset runs right after posting, so it can happen before the posted action runs.
            refreshCount = 0
        }
    }

    /**
     * The lazy delegate makes the registration and its removal pass the same WeakReference. The
     * listener is held strongly by this handler, so callbacks stop once the handler itself is
     * collected.
     */
    val weakListener: WeakReference<AuthCallback> by lazy { WeakReference<AuthCallback>(listener) }
    private fun unregisterListener() {
        authManager?.removeListener(weakListener)
    }
}
