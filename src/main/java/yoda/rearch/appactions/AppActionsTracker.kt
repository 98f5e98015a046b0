/*
 * Holds an App Actions token and deeplink details as process-wide state set by callers, and ends a
 * Firebase user action when reportActionStatus runs. The token must be set with setActionToken and
 * the source with setDeeplinkInfo before reporting, or nothing is sent. clearState empties the
 * source and landing page but keeps the token.
 */
package yoda.rearch.appactions

import android.content.Context
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.builders.AssistActionBuilder

object AppActionsTracker {
    private var actionToken: String? = null
    private var deeplinkSource: String? = null
    private var landingPage: String? = null

    @JvmStatic
    fun setActionToken(actionToken: String) {
        this.actionToken = actionToken
    }

    @JvmStatic
    fun clearState() {
        deeplinkSource = null
        landingPage = null
    }

    @JvmStatic
    fun setDeeplinkInfo(deeplinkSource: String?, landingPage: String?) {
        this.deeplinkSource = deeplinkSource
        this.landingPage = landingPage
    }

    /**
     * If the deeplink source is App Actions and the action token exists,
     * the action is reported as completed or failed.
     */
    @JvmStatic
    fun reportActionStatus(success: Boolean, context: Context) {
        val token = actionToken ?: ""
        // The source comparison ignores case. After a report, clearState drops the source, so a
        // second call sends nothing until setDeeplinkInfo runs again.
        if ("app_actions".equals(deeplinkSource, true) && actionToken != null) {
            var status = "http://schema.org/CompletedActionStatus"
            if (!success) {
                status = "http://schema.org/FailedActionStatus"
            }
            val action: Action = AssistActionBuilder()
                    .setActionToken(token)
                    .setActionStatus(status)
                    .build()
            FirebaseUserActions.getInstance(context).end(action)
            clearState()
        }
    }
}
