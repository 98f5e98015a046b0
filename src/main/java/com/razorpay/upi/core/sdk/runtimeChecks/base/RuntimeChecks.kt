/*
 * Runs device preconditions against an Activity and folds them into one pair: true with null when
 * everything passes, otherwise false with a CustomError carrying a code and a user-facing message.
 * The validate method gathers the results of the private checks and turns the first failure into
 * an error. isDeviceRooted produces its own error pair, which validate returns unchanged. The
 * object has no fields, so its methods can be called in any order.
 */
package com.razorpay.upi.core.sdk.runtimeChecks.base

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process

import androidx.core.content.ContextCompat

import com.razorpay.upi.common.sdk.Onboarding
import com.razorpay.upi.core.sdk.datastore.base.DataManager
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.runtimeChecks.helpers.RootDetection
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.sim.model.SIM

object RuntimeChecks {

    /**
     * Returns true if at least one permission in the onboarding list, other than fine location, is
     * not granted. A single denied permission is enough.
     */
    private fun arePermissionNotGranted(viewDelegate: Activity): Boolean {
        val permissionsNotGranted = ArrayList<String>()
        for (permission in Onboarding.PERMISSIONS_LIST) {
            // The location permission is skipped and never reported as missing
            if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                continue
            }
            if (ContextCompat.checkSelfPermission(viewDelegate, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                permissionsNotGranted.add(permission)
            }
        }
        return permissionsNotGranted.isNotEmpty()
    }


    /**
     * Offline is judged only by the transport type of the active network, not by whether that
     * network reaches the internet. An Ethernet-only network, for example, counts as offline.
     */
    private fun isDeviceOffline(viewDelegate: Activity): Boolean {
        val connectivityManager =
            viewDelegate.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager

        // With no active network or no capabilities this returns true; otherwise offline is reported
        // only for a network that has neither Wi-Fi nor cellular transport.
        val network = connectivityManager.activeNetwork ?: return true
        val networkCapabilities = connectivityManager
            .getNetworkCapabilities(network) ?: return true

        return !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    /**
     * Starts from true, so the SIM counts as missing unless both a registered SIM and at least one
     * device SIM are found. The registered SIM is the argument, or else the one stored in
     * preferences. Any thrown error is sent to Sentry and also leaves the result true. For
     * example, device ids [1, 2] with registered id 2 gives false, and registered id 3 gives true.
     */
    private fun isRegisteredSimMissing(viewDelegate: Activity, sim:SIM?): Boolean {
        var registeredSIMMissing = true
        try {
            val simPresent = sim?:DataManager.getSimFromPreferences(viewDelegate)
            // The SIM helper is written with its full name because the imported SIM model has the
            // same simple name.
            val presentSims = com.razorpay.upi.core.sdk.sim.helper.SIM.getSIMsFromDevice(viewDelegate)
            if (presentSims.isNotEmpty() && simPresent != null) {
                registeredSIMMissing = presentSims.none { it.id == simPresent.id }
            }
        } catch (e: Throwable) {
            Sentry.captureException(e)
        }
        return registeredSIMMissing
    }
     /**
      * True only when the running-process list holds this process's own pid at foreground
      * importance. Any lower importance, such as visible or cached, gives false.
      */
     fun isAppInForeground(activity: Activity): Boolean {
        val pid = Process.myPid()
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses.any {
            it.pid == pid
                    && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
    }
    /**
     * Delegates to RootDetection with the application context. The pair carries the ROOTED_DEVICE
     * error only when RootDetection reports true.
     */
    internal fun isDeviceRooted(viewDelegate: Activity): Pair<Boolean, CustomError?> {
        return if (RootDetection.isDeviceRooted(viewDelegate.applicationContext)) {
            Pair(
                true, CustomError(
                    "ROOTED_DEVICE",
                    "This is a rooted device and not allowed to proceed. Try with a different device."
                )
            )

        } else Pair(false, null)
    }

    /**
     * The permission, SIM and root checks all run before the offline test, but only one error is
     * reported. Precedence is offline, then rooted, then permissions, then SIM. For example, an
     * offline device with a missing SIM returns NO_INTERNET_CONNECTION.
     */
    fun validate(viewDelegate: Activity, sim: SIM?=null): Pair<Boolean, CustomError?> {
        val isPermissionError = arePermissionNotGranted(viewDelegate)
        val isRegisteredSimMissing = isRegisteredSimMissing(viewDelegate, sim)
        val rootResult = isDeviceRooted(viewDelegate)
        val booleanValue: Boolean = rootResult.first
        val customError: CustomError? = rootResult.second

        return if (isDeviceOffline(viewDelegate)) {
            Pair(
                false, CustomError(
                    "NO_INTERNET_CONNECTION",
                    "There is no internet connection to proceed further. Turn on your mobile data and try again."
                )
            )
        } else if (booleanValue) {
            // customError is non-null here, because isDeviceRooted pairs true only with the
            // ROOTED_DEVICE error.
            return Pair(false, customError)
        } else if (isPermissionError) {
            return Pair(
                false, CustomError(
                    "PERMISSION_ERROR",
                    "We need the required permissions to proceed further. " +
                            "Enable them from your settings and try again."
                )
            )
        } else if (isRegisteredSimMissing) {
            return Pair(
                false, CustomError(
                    "SIM_NOT_FOUND",
                    "Required SIM is not present in device. Please try again."
                )
            )
        } else {
            Pair(true, null)
        }
    }
}
