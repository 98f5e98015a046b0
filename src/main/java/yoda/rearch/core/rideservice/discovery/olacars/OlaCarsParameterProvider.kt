/*
 * Builds Bundles that open a vehicle-shop web page, with the URL under "url" and an encoded
 * parameter string under "params". createBundle and buildBundle use the single HOME target,
 * buildParamsBundle takes any URL, and createSourceBundle carries only a URL and a source label
 * with no parameters. Every parameter-carrying path goes through buildParams. It combines the
 * pickup point from LocationData with the current location, city and country from UserProfile,
 * both tokens from the application's token store, device details, the session id and optional ids
 * from the app config.
 */
package yoda.rearch.core.rideservice.discovery.olacars

import android.content.Context
import android.os.Bundle
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.utils.StringUtils

object OlaCarsParameterProvider {

    private const val APP_VERSION = "5.6.6"
    private const val PARAM_APP_VERSION = "app_version"
    private const val PARAM_OS_NAME = "os_name"
    private const val PARAM_ACCESS_TOKEN = "access_token"
    private const val PARAM_AUTH_REFRESH_TOKEN = "auth_refresh_token"

    private const val PARAM_PICK_CITY = "pickup_city_name"
    private const val PARAM_PICK_COUNTRY_CODE = "pickup_country_code"
    private const val PARAM_LOC_ACCURACY = "current_location_accuracy"

    const val URL_OLA_CARS_HOME = "https://vehicle-shop.example"
    private const val PARAM_APP_SESSION_ID = "app_session_id"
    private const val PARAM_PICK_LAT = "pickup_lat"
    private const val PARAM_PICK_LNG = "pickup_lng"
    private const val PARAM_CURRENT_LAT = "current_lat"
    private const val PARAM_CURRENT_LNG = "current_lng"
    private const val PARAM_PUSH_REQUEST_ID = "request_id"
    private const val PARAM_DEEPLINK_ID = "deeplink_id"
    private const val PARAM_SOURCE = "source"
    private const val PARAM_OS_VERSION = "os_version"
    private const val PARAM_OS_MODEL = "device_model"

    /**
     * HOME is the only target, so the when in buildBundle has a single branch.
     */
    enum class Target {
        HOME
    }

    @JvmStatic
    fun createBundle(target: Target, context: Context?, locationData: LocationData?, sourceId: String?): Bundle {
        return buildBundle(target, context, locationData, URL_OLA_CARS_HOME, sourceId)
    }

    @JvmStatic
    fun buildParamsBundle(context: Context?, locationData: LocationData?, sourceId: String?, url: String?): Bundle {
        val bundle = Bundle()
        var mUrl = url
        bundle.putString("url", mUrl)
        val params = buildParams(context, locationData, sourceId = sourceId)
        val encodedParams = StringUtils.encodeParams(params)
        bundle.putString("params", encodedParams)
        bundle.putBoolean("stop_show_failure_view", true)
        return bundle
    }

    @JvmStatic
    fun createSourceBundle(src:String, url:String) : Bundle {
        val bundle = Bundle()
        bundle.putString("url",url)
        bundle.putString("Source",src)
        bundle.putBoolean("stop_show_failure_view", false)
        return bundle
    }

    @JvmStatic
    fun buildBundle(target: Target, context: Context?, locationData: LocationData?, baseUrl: String, sourceId: String?): Bundle {
        val bundle = Bundle()

        when (target) {
            Target.HOME -> {
                bundle.putString("url", baseUrl)
                val params = buildParams(context, locationData, sourceId = sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
            }
        }

        return bundle
    }

    /**
     * Location comes from two places. locationData gives the pickup point and
     * UserProfile.userLocation gives the current point.
     */
    private fun buildParams(context: Context?, locationData: LocationData?, sourceId: String?): HashMap<String, String> {
        val params = HashMap<String, String>()

        // UserProfile.getInstance receives the Context even when it is null; the current location,
        // city and country below all come from this profile.
        val customerProfile = UserProfile.getInstance(context)

        // Pickup keys are written only for a non-null locationData; a null mLatLng makes both
        // values the text "null".
        locationData?.let {
            params[PARAM_PICK_LAT] = locationData.mLatLng?.latitude.toString()
            params[PARAM_PICK_LNG] = locationData.mLatLng?.longitude.toString()
            locationData.address?.let { params["pickup_address"] = it }
        }

        val accessToken = getAccessToken(context)
        accessToken?.let {
            params[PARAM_ACCESS_TOKEN] = it
        }

        // The refresh token gets its own key only when a Context is given and the store holds a
        // non-null value.
        val authRefreshToken = getAuthRefreshToken(context)
        authRefreshToken?.let {
            params[PARAM_AUTH_REFRESH_TOKEN] = it
        }
        // These keys are always present; with no userLocation they hold the text "null", and so
        // does current_location_accuracy below.
        params[PARAM_CURRENT_LAT] = customerProfile.userLocation?.latitude.toString()
        params[PARAM_CURRENT_LNG] = customerProfile.userLocation?.longitude.toString()

        params[PARAM_APP_VERSION] = APP_VERSION
        params[PARAM_OS_NAME] = DeviceInfo.getOsType()
        // A null sourceId becomes "NA" under "source", and a missing city becomes "NA", but a
        // missing country becomes an empty string.
        params[PARAM_SOURCE] = sourceId ?: "NA"
        params[PARAM_PICK_CITY] = customerProfile.city ?: "NA"
        params[PARAM_LOC_ACCURACY] = customerProfile.userLocation?.accuracy.toString()
        params[PARAM_PICK_COUNTRY_CODE] = customerProfile.country ?: ""
        params[PARAM_APP_SESSION_ID] = CustomerSession.getSessionId()
        params[PARAM_OS_VERSION] = DeviceInfo.getOsVersion()
        params[PARAM_OS_MODEL] = DeviceInfo.getPhoneModel()

        // AppComponent.getInstance is called once per id, and each id is added only when both the
        // config and that id are non-null, so request_id and deeplink_id can appear independently
        // of each other.
        AppComponent.getInstance(context).appConfig?.let {
            it.pushRequestId?.let { pushId ->
                params[PARAM_PUSH_REQUEST_ID] = pushId
            }
        }

        AppComponent.getInstance(context).appConfig?.let {
            it.deepLinkId?.let { pushId ->
                params[PARAM_DEEPLINK_ID] = pushId
            }
        }

        return params
    }

    private fun getAccessToken(context: Context?): String? {
        // A null Context yields null; otherwise the cast throws ClassCastException if the
        // application context is not an OlaApp.
        context ?: return null

        val olaApp = context.applicationContext as OlaApp
        val appComponent = olaApp.appComponent()
        return appComponent.tokenStore.accessToken
    }

    private fun getAuthRefreshToken(context: Context?): String? {
        // Same lookup as getAccessToken, but it reads authRefreshToken instead.
        context ?: return null

        val olaApp = context.applicationContext as OlaApp
        val appComponent = olaApp.appComponent()
        return appComponent.tokenStore.authRefreshToken
    }
}
