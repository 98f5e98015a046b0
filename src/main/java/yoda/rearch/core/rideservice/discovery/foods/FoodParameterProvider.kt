/*
 * Builds the Bundle that opens a food web page. The Target picks the page URL, and every target
 * also gets an encoded parameter string built from location, the stored access token, a fixed app
 * version, the OS name and a source id. createBundle fills in the home URL and hands off to
 * buildBundle, which switches on Target. Each branch calls buildParams, passes the map through
 * StringUtils.encodeParams and stores the result under "params". getAccessToken reaches the token
 * store through the application object, so a non-null Context must belong to an OlaApp
 * application.
 */
package yoda.rearch.core.rideservice.discovery.foods

import android.content.Context
import android.os.Bundle
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.utils.EventTracker
import com.lorvinor.customer.utils.StringUtils
import yoda.rearch.core.rideservice.discovery.FoodFeedbackItem

object FoodParameterProvider {

    private const val APP_VERSION = "5.6.6"
    private const val PARAM_APP_VERSION = "app_version"
    private const val PARAM_OS_NAME = "os_name"
    private const val PARAM_ACCESS_TOKEN = "access_token"
    private const val OS_NAME = "Android"

    const val URL_FOOD_HOME = "https://food-web.example/"

    /**
     * Selects the page buildBundle opens; only HOME uses the caller's baseUrl, while the others
     * get their URL from EventTracker.getFoodUrl with a fixed page name.
     */
    enum class Target {
        HOME, HISTORY, FOOD_TRACK_RIDE, FOOD_FEEDBACK
    }

    @JvmStatic
    fun createBundle(target: Target, context: Context?, locationData: LocationData?, item: FoodFeedbackItem?, sourceId: String?): Bundle {
        return buildBundle(target, context, locationData, item, URL_FOOD_HOME, sourceId)
    }

    /**
     * Every branch sets "url" and "params" and sets "stop_show_failure_view" to true; baseUrl is
     * read only by HOME, and item is read only by the tracking and feedback branches.
     */
    @JvmStatic
    fun buildBundle(
        target: Target,
        context: Context?,
        locationData: LocationData?,
        item: FoodFeedbackItem?,
        baseUrl: String,
        sourceId: String?
    ): Bundle {
        val bundle = Bundle()

        when (target) {
            Target.HOME -> {
                bundle.putString("url", baseUrl)
                // item is passed as null here, so the HOME and HISTORY parameters never depend on
                // an order.
                val params = buildParams(context, locationData, item = null, sourceId = sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
            }
            Target.HISTORY -> {
                bundle.putString("url", EventTracker.getFoodUrl("order-history", null))
                val params = buildParams(context, locationData, item = null, sourceId = sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
            }
            Target.FOOD_TRACK_RIDE -> {
                val paramsMap: HashMap<String, String> = HashMap()

                // With a null item the map stays empty, and the track-details URL is built from an
                // empty query map.
                item?.let {
                    paramsMap["orderId"] = it.orderId
                    paramsMap["areaId"] = item.areaId
                }

                val value = EventTracker.toQueryString(paramsMap)
                bundle.putString("url", EventTracker.getFoodUrl("track-details", value))
                val params = buildParams(context, locationData, item, sourceId)
                val encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
            }
            Target.FOOD_FEEDBACK -> {
                val paramsMap: HashMap<String, String> = HashMap()

                // For an item with orderId "A1" and rating 4 the map holds orderId to "A1" and
                // rating to "4"; a null orderId is left out, but rating is added whenever item is
                // non-null.
                item?.let {
                    it.orderId?.let { orderId ->
                        paramsMap["orderId"] = orderId
                    }
                    paramsMap["rating"] = it.rating.toString()
                }

                val value = EventTracker.toQueryString(paramsMap)
                bundle.putString("url", EventTracker.getFoodUrl("rating", value))
                var params = buildParams(context, locationData, item, sourceId)
                var encodedParams = StringUtils.encodeParams(params)
                bundle.putString("params", encodedParams)
                bundle.putBoolean("stop_show_failure_view", true)
                // campaignId may be null, and putString then stores a null value under the key.
                bundle.putString("campaignId", item?.campaignId)
            }
        }

        return bundle
    }

    /**
     * lat and lng are set only when locationData is non-null; if its mLatLng is null, toString on
     * the null value stores the text "null". access_token is added only when a Context is given
     * and the store returns a token. app_version, os_name and source_id are always set, with a
     * null sourceId becoming "NA".
     */
    private fun buildParams(context: Context?, locationData: LocationData?, item: FoodFeedbackItem?, sourceId: String?): HashMap<String, String> {
        val params = HashMap<String, String>()

        locationData?.let {
            params["lat"] = locationData.mLatLng?.latitude.toString()
            params["lng"] = locationData.mLatLng?.longitude.toString()
            locationData.address?.let { params["pickup_address"] = it }
        }

        val accessToken = getAccessToken(context)
        accessToken?.let {
            params[PARAM_ACCESS_TOKEN] = it
        }

        params[PARAM_APP_VERSION] = APP_VERSION
        params[PARAM_OS_NAME] = OS_NAME
        params["source_id"] = sourceId ?: "NA"

        return params
    }

    private fun getAccessToken(context: Context?): String? {
        // A null Context returns null without touching the application; otherwise the cast below
        // throws ClassCastException if the application context is not an OlaApp.
        context ?: return null

        val olaApp = context.applicationContext as OlaApp
        val appComponent = olaApp.appComponent()
        return appComponent.tokenStore.accessToken
    }
}
