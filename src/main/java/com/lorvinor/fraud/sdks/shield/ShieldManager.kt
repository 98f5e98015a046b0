/*
 * Sets up the com.calveria.android library once per process and relays its results to a lazily
 * built ShieldApi. initIfNeeded creates the single manager. Its initialize launches a background
 * coroutine that configures k_2 with two string resources, registers ShieldJsonCallback for device
 * results and passes ShieldReadyListener to h. When that listener's c runs, it sends a request
 * carrying the current user id, and the answer comes back through ShieldCheckCallback. Setup
 * errors go to ShieldApi.onInitError.
 */
package com.lorvinor.fraud.sdks.shield

import android.content.Context
import com.lorvinor.customer.app.OLog
import com.lorvinor.fraud.sdks.AnalyticsHolder
import com.lorvinor.fraud.sdks.api.model.ShieldEventModel
import com.lorvinor.fraud.sdks.constants.SdkConstants
import com.lorvinor.fraudsdk.R
import com.calveria.android.ShieldException
import com.calveria.android.k_2
import com.calveria.android.m
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ShieldManager  {

    companion object {

        private var instance: ShieldManager? = null

        fun reset() {
        }

        /**
         * Builds a manager only while instance is null. If the context provider or its context is
         * null it returns early, so a later call can retry.
         */
        fun initIfNeeded() {
            if (instance == null) {
                val applicationContext: Context = AnalyticsHolder.getContextProvider()?.context ?: return
                val shieldManager =
                            ShieldManager().apply {
                                initialize(applicationContext)
                            }
                instance = shieldManager
            }
        }
    }

    /**
     * Created on first access with whatever AnalyticsHolder.getAnalytics() returns at that moment.
     */
    private val shieldApiLazy: Lazy<ShieldApi> = lazy { ShieldApi(AnalyticsHolder.getAnalytics()) }


    private val shieldApi: ShieldApi
        get() = shieldApiLazy.value

    private var initialized = false

    /**
     * initialized is checked before the coroutine starts but is set only after k_2.i and h
     * succeed. The inner catch covers failures inside the coroutine, which the outer try cannot
     * see.
     */
    private fun initialize(context: Context) {
        try {
            OLog.k("Shield initialize()")
            // Initialize the Shield SDK only once.
            if (!initialized) {
                OLog.k("Shield not initialized.. Initializing")
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                    // Initialize the Shield SDK with your application's context.
                    val shieldBuilder: k_2 =
                        k_2.a_2(
                            context,
                            context.getString(R.string.KEY_APP_NAME),
                            context.getString(R.string.KEY_SHIELD_APIKEY_VALUE)
                        ).b(ShieldJsonCallback(this@ShieldManager)).a()
                    k_2.i(shieldBuilder)
                    shieldBuilder.h(ShieldReadyListener(this@ShieldManager))
                    setInitialized(true)
                    } catch (e: java.lang.Exception) {
                        OLog.e(e.toString())
                        shieldApi.onInitError(e.toString())
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            OLog.e(e.toString())
            shieldApi.onInitError(e.toString())
        }
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }


    private class ShieldJsonCallback(private val manager: ShieldManager) : m<JSONObject> {
        override fun onSuccess(data: JSONObject?) {
            OLog.k("onSuccess: $data")
            manager.shieldApi.onDeviceResultSuccess(data?.toString())
            // Reporting runs in a separate coroutine after ShieldApi has been notified; with no
            // event reporter, nothing is sent.
            CoroutineScope(Dispatchers.Default).launch {
                AnalyticsHolder.getEventReporter()
                    ?.report(ShieldEventModel(data?.toString(), SdkConstants.shieldEventSource))
            }
        }

        override fun a(e: ShieldException?) {
            OLog.k("onFailure${e}")
            manager.shieldApi.onDeviceResultFailure(e?.toString())
        }

    }

    private class ShieldReadyListener(private val manager: ShieldManager) : k_2.b_2 {
        override fun c() {
            // Does nothing when there is no user-info provider or no user id. Otherwise the id
            // goes into the extras under customerContextIdKey.
            AnalyticsHolder.getUserInfoProvider()?.getUserId()?.let { userId ->
                val extras = HashMap<String, String>().apply {
                    put(SdkConstants.customerContextIdKey, userId)
                }
                k_2.e().f(
                    "Acme",
                    extras,
                    ShieldCheckCallback(manager)
                )
            }
        }

        private class ShieldCheckCallback(private val manager: ShieldManager) : m<Boolean> {
            override fun onSuccess(data: Boolean?) {
                manager.shieldApi.onAttributesSuccess(data)
            }

            override fun a(e: ShieldException?) {
                // e.toString() yields the text "null" for a null exception, whereas the JSON
                // callback passes null itself.
                manager.shieldApi.onAttributesFailure(e.toString())
            }

        }
    }

}
