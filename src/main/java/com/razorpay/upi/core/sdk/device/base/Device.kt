/*
 * Collects device identity and environment data for the SDK and keeps it in the shared InitData
 * state. Location and IP lookups feed updateDeviceData, which rebuilds InitData.metadata by
 * merging the given values with the current ones, so callers pass only what changed.
 * fetchAndUpdateLatestLocation stores its result there asynchronously, while getLastLocation and
 * getIp hand back a Response instead. generateFingerprint RSA-encrypts a pipe-joined string of
 * identifiers through CryptoLib, and getHeaders reads the fingerprint and its timestamp back out
 * of InitData, so both must be set before headers are built.
 */
package com.razorpay.upi.core.sdk.device.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.gson.Gson
import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.crypto.helper.CryptoLib
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.datastore.base.SharedPreferenceManager
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.device.model.RegisterDeviceDetails
import com.razorpay.upi.core.sdk.device.usecase.GetPublicIP
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.model.IMetadata
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import java.net.Inet4Address
import java.net.InetAddress
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.HashMap
import java.util.UUID
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal object Device {
    /**
     * This function will return the local ip address of the device
     *
     * @param viewDelegate
     */
    private fun getLocalIp(viewDelegate: Activity): String {
        val cm = viewDelegate.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The link properties belong to the active network only; with no active network this is
        // null and the method falls through to the fixed fallback.
        val linkProps = cm.getLinkProperties(cm.activeNetwork)

        linkProps?.linkAddresses?.forEach { addr ->
            val address: InetAddress = addr.address
            // Only a non-loopback, site-local IPv4 address (the private 10.x, 172.16–31.x or
            // 192.168.x ranges) is accepted; IPv6 and public addresses are skipped, and the first
            // match wins.
            if (address is Inet4Address && !address.isLoopbackAddress && address.isSiteLocalAddress) {
                return address.hostAddress ?: "192.168.0.10"
            }
        }

        // With no matching address the same fixed literal is returned, so this method never
        // returns an empty string.
        return "192.168.0.10"
    }

    /**
     * A missing location becomes zeros: null gives "0.0,0.0", and a fix at latitude 12.97,
     * longitude 77.59 gives "12.97,77.59".
     */
    private fun getLocationString(location: Location?): String {
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        return "$latitude,$longitude"
    }

    /**
     * Only fine location is checked, so an app holding just coarse location is treated as not
     * granted.
     */
    private fun isLocationPermissionNotGranted(viewDelegate: Activity): Boolean =
        ContextCompat.checkSelfPermission(
            viewDelegate,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED


    @SuppressLint("MissingPermission")
    fun fetchAndUpdateLatestLocation(viewDelegate: Activity) {
        // Without permission the default location is stored at once and no coroutine is started.
        if (isLocationPermissionNotGranted(viewDelegate)) {
            updateDeviceData(geocode = Config.DEFAULT_LOCATION)
            return
        }
        // If the coroutine's fallback is invoked, it stores the default location rather than
        // leaving the old geocode.
        CustomCoroutine.io(
            fallback = { updateDeviceData(geocode = Config.DEFAULT_LOCATION) }
        ).launch {
            val fusedClient = LocationServices.getFusedLocationProviderClient(viewDelegate)
            var location = fusedClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                null
            ).await()
            // Fall back to a low-power fix when no high-accuracy location is available
            if (location == null) {
                location = LocationServices.getFusedLocationProviderClient(viewDelegate).getCurrentLocation(
                    Priority.PRIORITY_LOW_POWER,
                    null
                ).await()
            }
            // When both the high-accuracy and the low-power requests return null, "0.0,0.0" is
            // stored, not Config.DEFAULT_LOCATION.
            updateDeviceData(geocode = getLocationString(location))
        }
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun generateFingerprint(
        ssid: String, mobile: String, appId: String, deviceId:
        String, customerReference: String,
        encryptionKey: String, fingerprintGenerationTimeStamp:
        String,
    ): String {
        // The field order here (ssid, appId, deviceId, mobile, customerReference, timestamp)
        // differs from the parameter order; any change to it changes the encrypted fingerprint.
        val dataToEncrypt =
            "$ssid|$appId|$deviceId|$mobile|$customerReference|$fingerprintGenerationTimeStamp"
        val cryptoLib = CryptoLib()
        return cryptoLib.encryptViaRSA(dataToEncrypt, encryptionKey)
    }

    /**
     * This function will be used to get all the device details in a HashMap<String, String>
     * @param registerDeviceDetails
     * @param deviceLocationDetails
     * @return HashMap<String, String>
     */
    fun getDeviceFullDetails(
        registerDeviceDetails: RegisterDeviceDetails, deviceLocationDetails: DeviceLocationDetails,
    ): HashMap<String, String> {
        // Each model is serialized to JSON and parsed back as a flat map; Gson leaves out null
        // fields by default, and on a key clash the location values added second overwrite the
        // registration values.
        val fullDetails = HashMap<String, String>()
        fullDetails.putAll(
            Gson().fromJson(
                Gson().toJson(registerDeviceDetails),
                fullDetails.javaClass
            )
        )
        fullDetails.putAll(
            Gson().fromJson(
                Gson().toJson(deviceLocationDetails),
                fullDetails.javaClass
            )
        )
        return fullDetails
    }

    /**
     * This function will be used to get deviceId post generation from SharedPreferences or
     * UUID generation and saving in SharedPreferences
     *
     * @param context
     * @return
     */
    internal fun getDeviceId(context: Context): String {
        val sharedPreference = SharedPreferenceManager
        // A stored ID is reused so the device keeps the same identifier across launches.
        val storedDeviceId = sharedPreference.getString(context, "device_id")

        if (storedDeviceId != null) {
            return storedDeviceId
        }

        // A 36-character UUID such as "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes the
        // 32-character "1b4e28ba2fa111d2883f0016d3cca427" before it is saved.
        val deviceId = UUID.randomUUID().toString().replace("-", "")
        sharedPreference.setString(context, "device_id", deviceId)
        return deviceId
    }

    fun getHeaders(): Map<String, String> {
        return HashMap<String, String>().apply {
            put("x-device-fingerprint", InitData.deviceFingerprint)
            put("x-device-fingerprint-timestamp", InitData.fingerprintGenerationTimeStamp)
        }
    }

    /**
     * This function will return the device ip address
     *
     * @param viewDelegate
     */
    suspend fun getIp(viewDelegate: Activity): Response<String> {
        val errorResponse =
            CustomError("UNABLE_TO_FETCH_IP", "Unable to fetch IP address", true)
        // Config.USE_PUBLIC_IP picks the source; the local branch returns directly and skips the
        // check below.
        val deviceIpResponse = if (Config.USE_PUBLIC_IP) {
            GetPublicIP().invoke()
        } else {
            val localIpResponse = Response(getLocalIp(viewDelegate))
            return if (localIpResponse.data.isNullOrEmpty()) Response(null, errorResponse) else localIpResponse
        }

        val ip = when {
            // A public-IP response with neither data nor error becomes UNABLE_TO_FETCH_IP, while
            // an upstream error is passed through unchanged.
            deviceIpResponse.data == null && deviceIpResponse.error == null -> {
                Response(null, errorResponse)
            }

            else -> deviceIpResponse
        }
        return ip
    }

    @SuppressLint("MissingPermission")
    suspend fun getLastLocation(viewDelegate: Activity): Response<String> {
        if (isLocationPermissionNotGranted(viewDelegate)) {
            return Response(data = Config.DEFAULT_LOCATION)
        }
        try {
            val fusedClient = LocationServices.getFusedLocationProviderClient(viewDelegate)
            // A null last location yields "0.0,0.0"; any exception is reported to Sentry and the
            // default location is returned instead.
            val location = fusedClient.lastLocation.await()
            return Response(getLocationString(location))
        } catch (e: Exception) {
            Sentry.captureException(e)
        }

        return Response(Config.DEFAULT_LOCATION)
    }

    fun isDeviceOnAirplaneMode(viewDelegate: Activity): Boolean {
        // The default of 0 means a missing setting reads as airplane mode off.
        return Settings.Global.getInt(
            viewDelegate.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0
        ) != 0
    }


    fun updateDeviceData(
        geocode: String? = null,
        ip: String? = null,
        fingerprint: String? = null,
        ssid: String? = null,
        uuid: String? = null,
    ) {
        val resolvedSsid = ssid ?: InitData.metadata.registerDeviceDetails.ssid
        val resolvedDeviceId = uuid ?: InitData.metadata.registerDeviceDetails.uuid

        val registerDeviceDetails = RegisterDeviceDetails(
            resolvedDeviceId,
            InitData.metadata.registerDeviceDetails.app,
            resolvedSsid
        )

        val resolvedGeoCode = geocode ?: InitData.metadata.deviceLocationDetails.geoCode
        val resolvedIp = ip ?: InitData.metadata.deviceLocationDetails.ip

        val deviceLocationDetails = DeviceLocationDetails(resolvedGeoCode, resolvedIp)
        // The metadata object is replaced as a whole instead of being mutated, so readers see
        // either the old or the new pair of details.
        InitData.metadata = IMetadata(registerDeviceDetails, deviceLocationDetails)
        InitData.deviceFingerprint = fingerprint ?: InitData.deviceFingerprint
    }
}
