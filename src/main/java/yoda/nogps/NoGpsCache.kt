/*
 * Holds no-GPS state that outlives any screen: cached pickup suggestions exposed through
 * suggestionsLiveData, plus a flow type and a config flag kept in the no_gps_cache shared
 * preferences. loadSuggestionsAsync reads the suggestions from the DataManager config cache on a
 * ThreadPools task and posts them only when the list is non-empty. The flow type is written from a
 * suggestions response and read back as a FlowType. clearCache resets the flow type to default,
 * drops the cached suggestions and resets NoGpsSession.
 */
package yoda.nogps

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.search.PickupSuggestionsResponse
import yoda.utils.ObjectsUtils
import quanolor.utils.ThreadPools
import java.util.HashMap

object NoGpsCache {
    /**
     * The blocker dialog observes this to fill its suggestions list.
     */
    val suggestionsLiveData: MutableLiveData<Event<PickupSuggestionsResponse>> = MutableLiveData()

    private val prefs: SharedPreferences? = OlaApp.appContext
        .getSharedPreferences("no_gps_cache", Context.MODE_PRIVATE)

    /**
     * Nothing is posted when the config is null, when the cache holds no
     * PickupSuggestionsResponse, or when its list is empty, so observers keep their previous
     * value.
     */
    private fun loadCachedSuggestions() {
        val cacheManager = DataManager.getInstance(OlaApp.appContext).config
        (cacheManager?.readFromCache(
            "no_gps_pickup_suggestions",
            PickupSuggestionsResponse::class.java,
            HashMap<String, String>()
        ) as? PickupSuggestionsResponse)?.let { response ->
            if (ObjectsUtils.isNotEmptyList(response.pickupSuggestions)) {
                OLog.debug("******* NO GPS  cache list ->" + response.pickupSuggestions)
                // postValue is needed here because this runs on the pool thread rather than the
                // main thread.
                suggestionsLiveData.postValue(Event(response))
            }
        }
    }

    fun loadSuggestionsAsync() {
        // The cache read is handed to ThreadPools.INSTANCE.post instead of running on the calling thread.
        ThreadPools.INSTANCE.post("no_gps_pickup_suggestions") {
            loadCachedSuggestions()
        }
    }

    /**
     * A null response stores nothing, while a response whose flowType is null stores the default
     * type.
     */
    fun saveFlowTypeFromResponse(response: PickupSuggestionsResponse?) {
        response?.let { it ->
            saveFlowType(it.flowType)
        }
    }

    fun setConfigFlag(flag: Boolean) {
        OLog.debug("***** NO GPS set config flag --$flag")
        // apply writes asynchronously, so a read right after this call still sees the new value in
        // memory.
        prefs?.edit()
            ?.putBoolean("no_gps_config_flag", flag)
            ?.apply()
    }

    fun getConfigFlag(): Boolean {
        // This returns false when nothing has been stored or when preferences are unavailable.
        return prefs
            ?.getBoolean("no_gps_config_flag", false) ?: false
    }

    private fun saveFlowType(flowType: String?) {
        OLog.debug("***** NO GPS set flowtype --$flowType")
        prefs?.edit()
            ?.putString(
                "no_gps_flow_type",
                flowType ?: FlowType.DEFAULT.type
            )
            ?.apply()
    }

    /**
     * The stored string is uppercased and matched to an enum name, e.g. "no_blocker" becomes
     * NO_BLOCKER. A value that matches no constant gives DEFAULT.
     */
    fun getFlowType(): FlowType {
        // A missing key reads as the default type, so the fallback on the line below is reached
        // only when prefs is null.
        prefs?.getString("no_gps_flow_type", FlowType.DEFAULT.type)
            ?.let { flowType ->
                OLog.debug("***** NO GPS getflow type--$flowType")
                return FlowType.values().firstOrNull { it.name == flowType.uppercase() } ?: FlowType.DEFAULT
            }
        return FlowType.DEFAULT
    }

    fun clearCache() {
        OLog.debug("******* NO GPS  data clear--")

        // The flow type is reset to default rather than removed, and the config flag is left as
        // stored.
        prefs?.edit()
            ?.putString("no_gps_flow_type", FlowType.DEFAULT.type)
            ?.apply()

        val cacheManager = DataManager.getInstance(OlaApp.appContext).config
        cacheManager?.remove("no_gps_pickup_suggestions")

        NoGpsSession.reset()
    }
}
