/*
 * Builds the analytics event context and caches it for reuse. The context holds the mode, time
 * zone, screen metrics, SDK build, locale, device details, user agent, network state, customer
 * reference and session id. getCurrentContext builds it on its first call through
 * setCurrentContext and returns that same instance on every later call. As a result, the screen
 * size, network state and session id from the first call stay fixed for the life of the process.
 * InitData must already hold its metadata, customer reference and session before that first call,
 * because setCurrentContext reads them there.
 */
package com.razorpay.upi.core.sdk.analytics.helper

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.razorpay.upi.core.sdk.analytics.respository.internal.ScreenContext
import com.razorpay.upi.core.sdk.analytics.respository.internal.SdkContext
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.device.base.Device
import java.util.Locale
import java.util.TimeZone

internal object EventContext {

    /**
     * Stays null until the first getCurrentContext call, and nothing in this object clears it
     * afterwards.
     */
    private var eventContextData :com.razorpay.upi.core.sdk.analytics.respository.internal.EventContext? = null
    private const val VERSION_CODE = 1
    private const val VERSION_NAME = "1.0"
    private const val mode = "standealone"
    /**
     * Read once, when the object is initialised, so a later change to the default time zone does
     * not show up here.
     */
    private val timezone: String = TimeZone.getDefault().id




    /**
     * Joins the default locale's language and country with a hyphen, so "en" and "IN" give
     * "en-IN", and an empty country gives "en-".
     */
    private fun getLocale(): String {
        val language = Locale.getDefault().language
        return "$language-${Locale.getDefault().country}"
    }

    /**
     * Uses the application context's window service, so the result does not depend on which
     * activity or context the caller passes in.
     */
    private fun getScreenInfo(context: Context): ScreenContext {
        val display = (context.applicationContext
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val height = outMetrics.heightPixels
        val width = outMetrics.widthPixels

        return ScreenContext(density = density, height= height, width = width)
    }

    /**
     * Turns both null and empty input into "undefined"; for example, a missing http.agent property
     * is reported as "undefined".
     */
    private fun returnUndefinedIfNull(raw: String?) : String {
        return if (null == raw || raw.isEmpty()) "undefined" else raw
    }


    private fun setCurrentContext(context: Context){
        // The arguments are positional, so their order must match the constructor parameters of
        // the internal EventContext data type.
        eventContextData = com.razorpay.upi.core.sdk.analytics.respository.internal.EventContext(
            mode,
            timezone,
            getScreenInfo(context),
            SdkContext(
                "release",
                VERSION_NAME,
                VERSION_CODE.toString()
            ),
            getLocale(), Device.getDeviceFullDetails(
                InitData.metadata.registerDeviceDetails,
                InitData.metadata.deviceLocationDetails
            ),
            returnUndefinedIfNull(System.getProperty("http.agent")),
            NetworkContext.getNetworkInfo(context),
            InitData.customerReference,
            InitData.sessionData.sessionId
        )
    }
    fun getCurrentContext(context: Context):com.razorpay.upi.core.sdk.analytics.respository.internal.EventContext{
        if(eventContextData == null){
            setCurrentContext(context)
        }
        // Cannot be null here, because the branch above assigns it whenever it was unset.
        return eventContextData!!
    }
}
