/*
 * Loads food deal tiles for the rider's location and publishes them as a
 * FoodWidgetTemplate.UiModel through LiveData. onLocationChanged decides whether to refetch, and
 * fetchFoodHotDeals builds the request body on the IO dispatcher and asks OndcRepository for
 * items. setFoodWidgets then maps the items to tray items and attaches a callback that handles
 * taps. Configuration is read from BookingRepository's configurationLive each time it is needed,
 * so a change to it applies to the next fetch or click.
 */
package yoda.rearch.core.rideservice

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.utils.OlaWebView
import com.lorvinor.customer.utils.GeoUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import yoda.connect.ActionUrlHandler
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.discoverycards.FoodWidgetTemplate
import yoda.rearch.core.rideservice.api.FoodWidgetApi
import yoda.rearch.core.rideservice.discovery.ContextHolder
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.models.foodwidget.provider.FoodWidgetResponseItem
import yoda.rearch.models.foodwidget.provider.mapToPostParams
import yoda.utils.HubParamsBuilder
import yoda.utils.ObjectsUtils

class OndcViewModel(private val serviceVM: RideServiceViewModel, private val contextProvider: ContextHolder) : ViewModel() {

    /**
     * The API service is created on first use rather than when the view model is built.
     */
    private val repository: OndcRepository by lazy {
        val service = BookingRepository.getInstance().createService(FoodWidgetApi::class.java)
        OndcRepository(service)
    }

    /**
     * Written with postValue because updates come from the IO coroutine.
     */
    private val foodWidgets = MutableLiveData<FoodWidgetTemplate.UiModel>()

    private fun getConfiguration(): ConfigurationResponse? {
        return BookingRepository.getInstance().configurationLive.value
    }

    fun getFoodTrayOrder(): Int {
        // Falls back to 0 when the configuration or its food tray section is absent.
        return BookingRepository.getInstance().configurationLive.value?.foodTrayWidgetConfigs?.order ?: 0
    }

    /**
     * The stored location is updated only when a fetch starts, so distance is measured from the
     * last fetch point. With a threshold of 100, moves of 60 and then 60 again trigger nothing and
     * then a fetch. If either location lacks latLng while an earlier location exists, nothing is
     * fetched.
     */
    fun onLocationChanged(isFoodWidgetEnabled: Boolean, city: String, currentLoc: LocationData) {
        val distanceThreshold = getDistanceThreshold()
        val lastLocation = serviceVM.currentLocationData
        // Refetch when there is no earlier location or the user moved beyond the threshold
        if (isFoodWidgetEnabled && (lastLocation == null
                || (lastLocation.latLng != null && currentLoc.latLng != null &&
                        GeoUtils.distance(lastLocation.latLng!!, currentLoc.latLng!!) > distanceThreshold))) {
            fetchFoodHotDeals(city, currentLoc.latLng?.latitude, currentLoc.latLng?.longitude)
            serviceVM.setCurrentLocationData(currentLoc)
        }
    }

    /**
     * Configured ondcRequestBodyParams are copied last, so a configured key such as "sort"
     * replaces the default ascending sort map. apiQuery stays null when there is no food tray
     * configuration and is passed to the repository as the URL.
     */
    fun fetchFoodHotDeals(cityName: String?, lat: Double?, lng: Double?) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = HashMap<String, Any>()
            lat?.let { params["lat"] = it }
            lng?.let { params["lng"] = it }
            cityName?.let { params["cityName"] = it }
            val sort = HashMap<String, String>()
            sort["type"] = "ASC"
            params["sort"] = sort
            var apiQuery: String? = null
            getConfiguration()?.foodTrayWidgetConfigs?.let {
                it.ondcRequestBodyParams?.let { bodyParams ->
                    for ((k, v) in bodyParams) {
                        params[k] = v
                    }
                }
                apiQuery = it.ondcRequestApiQuery?.tags
            }
            val resource = repository.getFoodHotDeals(apiQuery, params)
            // A null resource or any other state posts nothing, so the LiveData keeps its previous
            // value. A failure posts an empty tray, which clears earlier tiles.
            when (resource?.state) {
                "FAILURE" -> {
                    setFoodWidgets(emptyList())
                }
                "SUCCESS" -> {
                    setFoodWidgets(resource?.data ?: emptyList())
                }
                else -> {
                }
            }
        }
    }

    fun foodWidgetLiveData(): LiveData<FoodWidgetTemplate.UiModel> {
        return foodWidgets
    }

    fun getDistanceThreshold(): Int {
        // Defaults to 100 when the configuration is missing.
        return BookingRepository.getInstance().configurationLive.value?.foodTrayWidgetConfigs?.distanceThreshold ?: 100
    }

    /**
     * Each pair is appended as key=value& and "direct=1&" always ends the string. For {a=1} the
     * result is "a=1&direct=1&", so the result is never empty.
     */
    fun buildQueryString(ondcStaticParams: HashMap<String, String>?): String {
        var sb = ""
        ondcStaticParams?.forEach {
            sb += it.key + "=" + it.value + "&"
        }
        return sb + "direct=1&"
    }

    /**
     * Items with no uiData, or whose toFoodTrayItem returns null, are skipped. shownItems is kept
     * parallel to uiData so a tile's position indexes its source response item.
     */
    private fun setFoodWidgets(foodWidgetResponse: List<FoodWidgetResponseItem>) {
        val uiData = ArrayList<FoodWidgetTemplate.UiModel.FoodTrayItem>()
        val shownItems = ArrayList<FoodWidgetResponseItem>()
        foodWidgetResponse.forEach { item ->
            item.uiData?.let {
                item.toFoodTrayItem()
            }?.also {
                uiData.add(it)
                shownItems.add(item)
            }
        }
        val callback = object : FoodWidgetTemplate.FoodCallback {
            override fun onViewAllRequested() {
                // Reads the CTA configuration at click time. It does nothing unless both a context
                // and postCallParams are present, and a null redirection URL is passed as an empty
                // string.
                BookingRepository.getInstance().configurationLive.value?.foodTrayWidgetConfigs?.ctaConfig?.let {
                    val postCallParams = it.postCallParams
                    val redirectionUrl = it.redirectionUrl
                    val bottomNavId = it.bottomNavId
                    val httpMethod = it.httpMethod
                    val context = contextProvider.getContext()
                    if (context != null && postCallParams != null) {
                        ActionUrlHandler.handleActionUrl(context, redirectionUrl
                                ?: "", "", httpMethod, postCallParams, "food_tray_widget", "", "", bottomNavId)
                    }
                }
            }

            override fun onItemSelected(pos: Int) {
                val response = shownItems[pos]
                // For static params {a=1} and redirect URL "u", the opened URL becomes
                // "u?a=1&direct=1".
                val query = buildQueryString(response.postParams?.ondcStaticParams)
                var url = response.uiData?.redirectUrl
                if (ObjectsUtils.isNotEmpty(query)) {
                    // Drop the trailing '&'
                    url = "$url?${query.substring(0, query.length - 1)}"
                }
                val params = response.postParams.mapToPostParams()
                // When mapToPostParams yields null, neither the web view nor the click analytics
                // fire.
                if (params != null) {
                    val context = contextProvider.getContext()
                    if (context != null) {
                        val map = HubParamsBuilder(context)
                                    .buildParams(params, "food_tray_widget")
                        OlaWebView.openWithoutToolbar(context as Activity, url, map)
                        DiscoveryAnalytics.trackRestaurantTileClicked(pos, response.restrauntId())
                    }
                }
            }
        }

        foodWidgets.postValue(FoodWidgetTemplate.UiModel(uiData, callback))
    }
}
