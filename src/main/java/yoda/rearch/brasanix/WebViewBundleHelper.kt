/*
 * Builds Android Bundles that carry a page url, a source tag and a flag that turns off the failure
 * view, for a web view screen to read. The richer variant also packs a string map of location,
 * country, session, device, app and permission values into a single "params" string through
 * StringUtils.mapToString. buildParams reads shared state from the booking repository's current
 * profile, the application's auth store and device info, so those must be set up before it is
 * called.
 */
package yoda.rearch.brasanix

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Bundle
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.utils.StringUtils
import yoda.extensions.blankToNA
import yoda.rearch.core.BookingRepository

object WebViewBundleHelper {

    /**
     * Minimal bundle with no params entry; stop_show_failure_view is always false here, as in the
     * richer variant.
     */
    @JvmStatic
    fun buildBasicBundle(src: String, url: String): Bundle {
        return Bundle().apply {
            putString("url", url)
            putString("Source", src)
            putBoolean("stop_show_failure_view", false)
        }
    }

    @JvmStatic
    fun buildBundleWithParams(
            src: String, url: String, context: Context?, currentLocation: Location?, pickUpLocation: LocationData?, isToIncludeAthRefresh: Boolean
    ): Bundle {
        return Bundle().apply {
            putString("url", url)
            // The map is flattened into one string, so whoever reads the bundle must parse
            // "params" back out in the format StringUtils.mapToString produces.
            putString("params", StringUtils.mapToString(buildParams(context, currentLocation, pickUpLocation, src, isToIncludeAthRefresh)))
            putString("Source", src)
            putBoolean("stop_show_failure_view", false)
        }
    }

    private fun buildParams(
            context: Context?, currentLocation: Location?, pickUpLocation: LocationData?, src: String, isToIncludeAthRefresh: Boolean
    ): HashMap<String, String> {

        val params = HashMap<String, String>()

        // Current coordinates are added only when a Location is given; otherwise both keys are
        // absent rather than set to a placeholder.
        if(currentLocation != null){
            params["current_lat"] = "${currentLocation.latitude}"
            params["current_lng"] = "${currentLocation.longitude}"
        }

        // Falls back to NA when the repository's state value or its country is null.
        params["country_code"] = (BookingRepository.getInstance().stateLive.value as UserProfile?)?.country ?: "NA"

        if (pickUpLocation != null) {
            // Pickup coordinates come from the latLng fields a and b, in that order, and
            // pickup_address is added only when it is non-null.
            params["pickup_lat"] = "" + pickUpLocation.latLng.a
            params["pickup_lng"] = "" + pickUpLocation.latLng.b
            if (pickUpLocation.address != null) {
                params["pickup_address"] = pickUpLocation.address
            }
        }
        //Access token
        getAccessToken(context)?.let {
            // access_token is left out entirely when the context or session id is null, unlike
            // auth_refresh_token, which falls back to NA.
            params["access_token"] = it
        }
        //App version
        params["app_version"] = "7.3.4"
        params["source"] = src.blankToNA()
        params["os_name"] = "Android"
        val osVersion = DeviceInfo.getOsVersion()
        params["os_version"] = osVersion
        params["device_model"] = DeviceInfo.device_model
        params["lang"] = "en"
        // device id
        val deviceId = DeviceInfo.getDeviceIdOrNull()
        // A missing device id is sent as an empty string, not as NA.
        params["device_id"] = deviceId ?: ""
        if (isToIncludeAthRefresh) {
            params["auth_refresh_token"] = getAuthRefreshToken(context) ?: "NA"
        }
        // Permission flags are sent as the strings true or false.
        val isCameraPermissionGranted = PermissionController.checkPermission(Manifest.permission.CAMERA)
        params["is_camera_permission_granted"] = isCameraPermissionGranted.toString()
        val isGalleryPermissionGranted = PermissionController.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        params["is_gallery_permission_granted"] = isGalleryPermissionGranted.toString()
        return params
    }

    /**
     * Both token getters cast applicationContext to the app's own application class, so they throw
     * ClassCastException if the context belongs to another Application type.
     */
    private fun getAuthRefreshToken(context: Context?): String? {
        return if(context!=null){
            (context.applicationContext as OlaApp).authManager.store.refreshToken
        }else{
            null
        }
    }

    private fun getAccessToken(context: Context?): String? {
        return context?.let { (it.applicationContext as OlaApp).authManager.store.sessionId }
    }

}
