/*
 * Builds the header maps sent with requests. A base set of device and app values is gathered once
 * per instance, and each call copies that set and adds per-request identifiers. The init block
 * adds network, screen, install and location values only when the session does not report the cabs
 * app. getRequestHeaders returns a fresh copy, so callers can change it without touching the
 * stored map, and authHeaders builds on that copy by adding the bearer token.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.lorvinor.olamoneyrest.utils.Device
import com.lorvinor.olamoneyrest.utils.DialogHelper
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.PermissionUtil
import com.lorvinor.olamoneyrest.utils.WifiInfoReader
import java.util.UUID

class HeaderHelper {

    companion object

    /**
     * Declared before the init block because property initializers and init blocks run in source
     * order, and init writes into this map. Values are read once at construction, so this instance
     * keeps them.
     */
    private var headers = mutableMapOf(
        "Device-Type" to "Android:${Build.VERSION.SDK_INT}",
        "Device-Model-Name" to Build.MODEL,
        "Device-Manufacturer-Name" to Build.MANUFACTURER,
        "user_agent" to "Android",
        "Is-Rooted" to Device.isRooted().toString(),
        "App-Version" to OMSessionInfo.getInstance().appVersionCode.toString(),
        "tenant" to OMSessionInfo.getInstance().appName
    )

    init {
        // Extra device fingerprint headers are only sent outside the cabs app
        if (!OMSessionInfo.getInstance().isThisCabsApp) {
            val wifiInfoReader = WifiInfoReader(OMSessionInfo.getInstance().application.applicationContext)
            val ssid = wifiInfoReader.ssid
            headers["Ssid"] = ssid
            val macAddress = wifiInfoReader.macAddress
            headers["Wifi-Mac"] = macAddress
            val dialogHelper = DialogHelper(OMSessionInfo.getInstance().application.applicationContext)
            headers["Is-Dev"] = dialogHelper.isAdbEnabled.toString()
            headers["Unknown-Sources"] = dialogHelper.isInstallNonMarketAppsEnabled.toString()
            val dm = OMSessionInfo.getInstance().application.applicationContext.resources.displayMetrics
            // Height comes first, so a 1080-wide, 1920-tall display gives 1920X1080.
            headers["Device-Screen-Resolution"] = dm.heightPixels.toString() + "X" + dm.widthPixels.toString()
            headers["Carrier-Name"] = Device.getCarrierName(OMSessionInfo.getInstance().application.applicationContext)
            // If the package lookup fails, this header is left out rather than set to an empty
            // value.
            try {
                headers["First-Install-Time"] = OMSessionInfo.getInstance().application.applicationContext
                    .packageManager.getPackageInfo(OMSessionInfo.getInstance().application.applicationContext.packageName, 0).firstInstallTime.toString()
            } catch (e: PackageManager.NameNotFoundException) {
            }
            try {
                val locationManager = OMSessionInfo.getInstance().application.applicationContext
                        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Location is read only after the coarse-location check. A SecurityException from
                // this block is swallowed, which leaves Device-Location out.
                if (PermissionUtil.isPermissionGranted(OMSessionInfo.getInstance().application.applicationContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {


                    val lastKnownLocationGPS = PermissionUtil.getLastKnownLocation(OMSessionInfo.getInstance().application.applicationContext, locationManager)
                    if (lastKnownLocationGPS != null) {
                        // Longitude comes before latitude, for example 77.5,12.9.
                        val location = lastKnownLocationGPS.longitude.toString() + "," + lastKnownLocationGPS.latitude.toString()
                        headers["Device-Location"] = location
                    }
                }

            } catch (e: SecurityException) {
            }
        }
    }

    /**
     * Initialized only after init has run, which is why init reaches the session through
     * getInstance directly.
     */
    private val sessionInfo = OMSessionInfo.getInstance()

    fun authHeaders(): MutableMap<String, String> {
        val requestHeaders = getRequestHeaders()
        // Overwrites any existing Authorization key. The token is read at call time, so a token
        // refreshed by the authenticator is used on the next call.
        requestHeaders["Authorization"] = "Bearer ${sessionInfo.accessToken}"
        return requestHeaders
    }

    fun getRequestHeaders(): MutableMap<String, String> {
        // Copies the base map so the per-request keys below are never written into headers.
        val requestHeaders = headers.toMutableMap()
        requestHeaders["Device-Id"] = sessionInfo.advertisingId
        requestHeaders["X-Android-Id"] = sessionInfo.androidId
        // A new random UUID on each call, so this value changes from call to call.
        requestHeaders["X-App-Nonce"] = UUID.randomUUID().toString()
        // Device-Id and advertisement_id both carry the advertising id.
        requestHeaders["advertisement_id"] = sessionInfo.advertisingId
        requestHeaders["X-imei"] = sessionInfo.getmImeiNumber()
        return requestHeaders
    }
}
