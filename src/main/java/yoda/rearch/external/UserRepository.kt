/*
 * Sends the device's app identifiers to the backend once, tracked by a SharedPreferences flag.
 * updateAppIds returns early when the flag is already true. Otherwise it builds the ID map and
 * calls the PUT endpoint inside safeCall, then stores true on success and false on failure or
 * error. Any call made while the flag is false tries again.
 */
package yoda.rearch.external

import android.content.SharedPreferences
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.network.ApiResponseHandler
import com.lorvinor.customer.network.ApiResult
import yoda.extensions.blankToNA
import yoda.rearch.core.rideservice.api.base.ExceptionCallback
import yoda.rearch.core.rideservice.api.base.safeCall

class UserRepository(
    private val userApiService: UserApiService,
    private val sharedPreferences: SharedPreferences
) {

    /**
     * Builds the request map. Session install id, advertising id and device id go through
     * blankToNA, while appsflyer_id, os_type and android_id are sent as given.
     */
    private fun buildAppIdParams(
        appsFlyerUID: String,
        sessionInfo: CustomerSession?,
        gaid: String?
    ): Map<String, String> = mapOf(
        Pair("appsflyer_id", appsFlyerUID),
        Pair("install_id", blankToNA(sessionInfo?.installationId)),
        Pair("os_type", DeviceInfo.getOsType()),
        Pair("adv_id", blankToNA(gaid)),
        Pair("device_id", blankToNA(DeviceInfo.getDeviceIdOrNull())),
        Pair("android_id", DeviceInfo.getAndroidId())
    )

    suspend fun updateAppIds(
        appsFlyerUID: String,
        sessionInfo: CustomerSession?,
        gaid: String?
    ) {
        // The IDs only need to be sent once successfully
        val isAppsFlyerIdSaved = sharedPreferences.getBoolean(
            "pref_is_appsflyer_id_saved",
            false
        )
        // A single true value stops all later calls, even if the IDs passed in have changed.
        if (isAppsFlyerIdSaved) return

        val requestBody = buildAppIdParams(appsFlyerUID, sessionInfo, gaid)
        userApiService.safeCall(object : ExceptionCallback {
            // Writes false so the check at the top does not skip a later attempt.
            override fun onError(e: Exception) {
                sharedPreferences.edit().putBoolean(
                    "pref_is_appsflyer_id_saved",
                    false
                ).apply()
            }
        }) {
            val result = ApiResponseHandler.toResult(userApiService.putAppIds(requestBody))
            // Success may be of any type, so it is matched with a star projection. A result that
            // is neither Success nor Failure leaves the flag unchanged.
            if (result is ApiResult.Success<*>) {
                sharedPreferences.edit().putBoolean(
                    "pref_is_appsflyer_id_saved",
                    true
                ).apply()
            } else if (result is ApiResult.Failure) {
                sharedPreferences.edit().putBoolean(
                    "pref_is_appsflyer_id_saved",
                    false
                ).apply()
            }

        }
    }

}
