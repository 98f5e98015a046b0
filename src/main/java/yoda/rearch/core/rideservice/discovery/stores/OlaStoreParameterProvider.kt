/*
 * Builds Bundles that open store web pages. The Target picks the page URL, and every
 * parameter-carrying path adds an encoded string built by buildParams from the token store,
 * LocationData, UserProfile, DeviceInfo and CustomerSession. createBundle supplies URL_STORE_HOME
 * and hands off to buildBundle, buildParamsBundle accepts any URL, and createSourceBundle carries
 * only a URL and a source label. Order values from StoreFeedbackItem go into the page URL through
 * EventTracker.toQueryString and getStoreUrl, plus a campaignId entry for feedback, never into the
 * parameter string. The token helpers expect a non-null Context's application to be an OlaApp.
 */
package yoda.rearch.core.rideservice.discovery.stores

import android.content.Context
import android.os.Bundle
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.utils.EventTracker
import com.lorvinor.customer.utils.StringUtils

object OlaStoreParameterProvider {
    const val URL_STORE_HOME = "https://store-web.example"

    private const val APP_VERSION = "5.6.6"
    private const val PARAM_APP_VERSION = "app_version"
    private const val PARAM_OS_NAME = "os_name"
    private const val PARAM_LOC_ACCURACY = "current_location_accuracy"
    private const val PARAM_PICK_CITY = "pickup_city_name"
    private const val PARAM_PICK_COUNTRY_CODE = "pickup_country_code"
    private const val PARAM_ACCESS_TOKEN = "access_token"

    private const val PARAM_AUTH_REFRESH_TOKEN = "auth_refresh_token"
    private const val PARAM_CURRENT_LAT = "current_lat"
    private const val PARAM_CURRENT_LNG = "current_lng"
    private const val PARAM_APP_SESSION_ID = "app_session_id"
    private const val PARAM_OS_VERSION = "os_version"
    private const val PARAM_OS_MODEL = "device_model"
    private const val PARAM_SOURCE = "source"

    /**
     * HOME uses the caller's baseUrl; the other three take their URL from EventTracker.getStoreUrl
     * with a fixed page name.
     */
    enum class Target {
        HOME, HISTORY, STORE_TRACK_RIDE, STORE_FEEDBACK
    }

    @JvmStatic
     fun createBundle(target: Target, context: Context?, locationData: LocationData?,item : StoreFeedbackItem?, sourceId: String?): Bundle {
        return buildBundle(target, context, locationData,item , URL_STORE_HOME, sourceId)
    }

    /**
     * HOME sets only "url" and "params", so stop_show_failure_view is absent from that Bundle,
     * while the other three branches set it to true; item is read only by the tracking and
     * feedback branches.
     */
    @JvmStatic
    fun  buildBundle(
        target: Target,
        context: Context?,
        locationData: LocationData?,
        item : StoreFeedbackItem?,
        baseUrl: String,
        sourceId: String?
    ): Bundle {
        val bundle = Bundle()

        when (target) {
            Target.HOME -> {
                bundle.putString("url", baseUrl)
                val params = buildParams(context, locationData, sourceId = sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
            }
            Target.HISTORY -> {
                bundle.putString("url", EventTracker.getStoreUrl(
                    "order-history", null))
                val params = buildParams(context, locationData, sourceId = sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
            }
            Target.STORE_TRACK_RIDE -> {
                val paramsMap: HashMap<String, String> = HashMap()

                // With a null item no orderId or areaId is added, and the tracking URL gets an
                // empty query map.
                item?.let {
                    paramsMap["orderId"] = it.orderId
                    paramsMap["areaId"] = item.areaId
                }

                val value = EventTracker.toQueryString(paramsMap)
                bundle.putString("url", EventTracker.getStoreUrl("track-details", value))
                val params = buildParams(context, locationData, sourceId = sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
            }
            Target.STORE_FEEDBACK -> {
                val paramsMap: HashMap<String, String> = HashMap()

                // For an item with orderId "A1" and rating 5 the map holds orderId to "A1" and
                // rating to "5"; a null orderId is skipped, but rating is always added for a
                // non-null item.
                item?.let {
                    it.orderId?.let { orderId ->
                        paramsMap["orderId"] = orderId
                    }
                    paramsMap["rating"] = it.rating.toString()
                }

                val value = EventTracker.toQueryString(paramsMap)
                bundle.putString("url", EventTracker.getStoreUrl(
                    "rating", value))
                val params = buildParams(context, locationData, sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
                // A null item or campaignId stores a null value under "campaignId".
                bundle.putString("campaignId", item?.campaignId)
            }
        }

        return bundle
    }

    /**
     * Pickup coordinates go under pickup_lat and pickup_lng, and the current location, accuracy,
     * city, country, session id and device fields are always written. For example, a null
     * sourceId, city and country give source "NA", pickup_city_name "NA" and pickup_country_code
     * "".
     */
    private fun buildParams(
        context: Context?,
        locationData: LocationData?,
        sourceId: String?
    ): HashMap<String, String> {
        val params = HashMap<String, String>()

        // UserProfile supplies the current location, city and country. locationData supplies
        // the pickup point.
        val customerProfile = UserProfile.getInstance(context)

        // access_token is added only when a Context is given and the store returns a non-null
        // token.
        val accessToken = getAccessToken(context)
        accessToken?.let {
            params[PARAM_ACCESS_TOKEN] = it
        }

        // Pickup keys are written only for a non-null locationData; a null mLatLng makes both
        // values the text "null", and pickup_address is added only when an address exists.
        locationData?.let {
            params["pickup_lat"] = locationData.mLatLng?.latitude.toString()
            params["pickup_lng"] = locationData.mLatLng?.longitude.toString()
            locationData.address?.let { params["pickup_address"] = it }
        }

        // The refresh token is added under its own key only when both the Context and the stored
        // value are non-null.
        val authRefreshToken = getAuthRefreshToken(context)
        authRefreshToken?.let {
            params[PARAM_AUTH_REFRESH_TOKEN] = it
        }
        // These keys are always present; with no userLocation they hold the text "null", as does
        // current_location_accuracy below.
        params[PARAM_CURRENT_LAT] = customerProfile.userLocation?.latitude.toString()
        params[PARAM_CURRENT_LNG] = customerProfile.userLocation?.longitude.toString()

        params[PARAM_APP_VERSION] = APP_VERSION
        params[PARAM_OS_NAME] = DeviceInfo.getOsType()
        params[PARAM_SOURCE] = sourceId ?: "NA"
        params[PARAM_PICK_CITY] = customerProfile.city ?: "NA"
        params[PARAM_LOC_ACCURACY] = customerProfile.userLocation?.accuracy.toString()
        params[PARAM_PICK_COUNTRY_CODE] = customerProfile.country ?: ""
        params[PARAM_APP_SESSION_ID] = CustomerSession.getSessionId()
        params[PARAM_OS_VERSION] = DeviceInfo.getOsVersion()
        params[PARAM_OS_MODEL] = DeviceInfo.getPhoneModel()

        return params
    }

    private fun getAccessToken(context: Context?): String? {
        // A null Context returns null; otherwise the cast throws ClassCastException if the
        // application context is not an OlaApp.
        context ?: return null

        val olaApp = context.applicationContext as OlaApp
        val appComponent = olaApp.appComponent()
        return appComponent.tokenStore.accessToken
    }

    private fun getAuthRefreshToken(context: Context?): String? {
        // Same lookup as getAccessToken, but it returns authRefreshToken.
        context ?: return null

        val olaApp = context.applicationContext as OlaApp
        val appComponent = olaApp.appComponent()
        return appComponent.tokenStore.authRefreshToken
    }


    /**
     * Takes the URL as its first argument, unlike the vehicle-shop builder, which takes it last;
     * it always sets stop_show_failure_view to true and uses the same buildParams as the Target
     * branches.
     */
    @JvmStatic
    fun buildParamsBundle(url: String, context: Context?, locationData: LocationData?, sourceId: String?): Bundle {
        val bundle = Bundle()
        bundle.putString("url", url)
        val params = buildParams(context, locationData,  sourceId)
        val encodedParams = StringUtils.encodeParams(params)
        bundle.putString("params", encodedParams)
        bundle.putBoolean("stop_show_failure_view", true)
        return bundle
    }

    @JvmStatic
    fun createSourceBundle(source: String?, url:String) : Bundle {
        val bundle = Bundle()
        bundle.putString("url",url)
        bundle.putString("Source",source)
        bundle.putBoolean("stop_show_failure_view", false)
        return bundle
    }

}
