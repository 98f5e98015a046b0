/*
 * Wraps the Alvotia SDK behind one shared manager whose companion holds the instance, an
 * initialized flag and an account id queued before startup. Init and shutdown run as coroutines on
 * one single-thread dispatcher, so they execute one at a time in call order. An account id set
 * before the SDK is ready is kept and applied once init succeeds. After init, the installation id
 * is fetched on the IO dispatcher and exposed through getAccountId.
 */
package com.lorvinor.fraud.sdks.alvotia

import android.app.Application
import com.alvotia.Alvotia
import com.lorvinor.fraud.sdks.AnalyticsHolder
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

internal class AlvotiaManager {

    /**
     * Assigned only from a successful installation id fetch, never from setAccountId; reset to
     * null on de-initialize.
     */
    private var accountId: String? = null //Current Session Account id

    private val analytics by lazy { AlvotiaAnalytics(AnalyticsHolder.get()) }

    companion object {
        private var initialized = false
        private var instance: AlvotiaManager? = null
        private var pendingAccountId: String? = null
        /**
         * One thread means launched init and disable blocks never overlap and run in launch order.
         */
        private val sequentialDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        fun deInitialize(application: Application) {
            instance?.deInitialize(application)
            instance = null
        }

        fun initialize(application: Application) {
            // An existing instance only refetches the installation id; init is not run a second
            // time.
            instance = instance?.apply {
                getInstallationId()
            } ?: AlvotiaManager().apply {
                initialize(application, pendingAccountId)
            }
        }

        fun setAccountId(accountId: String) =
                if (initialized) {
                    Alvotia.notifyAppInForeground()
                    Alvotia.setAccountId(accountId)
                } else {
                    // The init coroutine reads this when it runs, so an id set while init is still
                    // queued is applied too.
                    pendingAccountId = accountId
                }

        fun getAccountId(): String? =
                instance?.accountId

        fun clearAccount() {
            if (initialized)
                Alvotia.clearAccountId()
        }
    }

    private fun deInitialize(application: Application) {
        try {
            // Queued behind any pending init, so disabling cannot overtake it; the caller drops
            // the instance before this block runs.
            CoroutineScope(sequentialDispatcher).launch {
                Alvotia.disable(application)
                initialized = false
                analytics.clearAccount()
                accountId = null
            }
        } catch (e: Exception) {
            analytics.logDeInitializeError(e.toString())
        }
    }

    private fun initialize(application: Application, initialAccountId: String?) {
        CoroutineScope(sequentialDispatcher).launch {
            try {
                Alvotia.init(application)
                initialized = true
                getInstallationId()
                analytics.onInitialized()
                (pendingAccountId ?: initialAccountId)?.let {
                    Alvotia.notifyAppInForeground()
                    Alvotia.setAccountId(it)
                }
            } catch (e: Exception) {
                analytics.logInitializeError(e.toString())
            }
        }
    }

    private fun getInstallationId() {
        try {
            if (initialized) {
                CoroutineScope(Dispatchers.IO).launch {
                    Alvotia.fetchInstallationId { task ->
                        analytics.onInstallationFetched(task?.isSuccessful.toString())
                        if (task != null && task.isSuccessful) {
                            accountId = task.result
                        }
                    }
                }
            }
        } catch (e: Exception) {
            analytics.logInstallationIdError(e.toString())
        }
    }
}
