/*
 * Collects the home-page and discovery analytics events of the customer app, building a string map
 * of parameters for each and handing it to Analytics.trackEvent. Most methods first obtain a
 * tagInfo from AnalyticsEventTagger.tagEvent and merge it into their map with putPair before
 * sending. The render-milestone events go through logEvent, which sends nothing until
 * setLoggingEnabled(true) and sends each event name at most once per instance, tracked in
 * loggedEvents. The resource-load events check the same flag but are not deduplicated, and the
 * remaining events are sent unconditionally. logAppLaunch is limited instead by a first-discovery
 * flag on the session details.
 */
package yoda.rearch.core.rideservice.discovery.analytics

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.location.Location
import androidx.core.os.ConfigurationCompat
import com.lorvinor.customer.app.AccessibilityUtils
import com.lorvinor.customer.model.DeepLinkInfo
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile as UserInfo
import com.lorvinor.customer.ui.search.SearchSource
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.paymentsreact.extension.logIfDogfood
import yoda.analytics.Analytics
import yoda.perf.AnalyticsEventTagger
import yoda.rearch.core.BookingRepository

class DiscoveryAnalyticsKt {

    /**
     * Starts false, so logEvent and the resource-load events drop everything until enableLogging
     * or setLoggingEnabled switches it on; the other events ignore it.
     */
    private var loggingEnabled: Boolean = false

    /**
     * Writes into the caller's map rather than returning a new one, so keys already present with
     * the same names are overwritten; lat and lng are added only when the user profile instance
     * and its location are both non-null.
     */
    private val addDeviceParams: (HashMap<String, String>) -> Unit = { additionalParams ->
        additionalParams["phone model"] = DeviceInfo.getPhoneModel()
        additionalParams["phone brand"] = DeviceInfo.getPhoneBrand()
        UserInfo.getInstance()?.userLocation?.let {
            additionalParams["lat"] = it.latitude.toString()
            additionalParams["lng"] = it.longitude.toString()
        }
    }

    /**
     * Delegates to setLoggingEnabled; neither clears loggedEvents, so events already sent stay
     * suppressed after logging is switched off and on again.
     */
    fun enableLogging(loggingEnabledFlag: Boolean) {
        setLoggingEnabled(loggingEnabledFlag)
    }

    fun logHomePageRenderStart() {
        // The map is built and sent inside the tagger callback, so the device parameters and tag
        // pair travel together under the once-only rule of logEvent.
        AnalyticsEventTagger.tagEvent { tagInfo ->
            HashMap<String, String>().apply {
                addDeviceParams(this)
                AnalyticsEventTagger.putPair(this, tagInfo)
                logEvent("home_page_rendering_start", this)
            }
        }
    }

    fun logDiscoveryShown() {
        // Sends the tag data alone, bypassing logEvent, so it goes out on every call whether
        // logging is enabled or not.
        AnalyticsEventTagger.tagEvent { tagInfo ->
            Analytics.trackEvent(
                "discovery_shown",
                AnalyticsEventTagger.toHashMap(tagInfo)
            )
        }
    }

    fun logHomePageRendered(renderTime: Long) {
        // renderTime is stored as its decimal string, e.g. 1250L becomes "1250"; no unit
        // conversion is applied here.
        val dataMap = HashMap<String, String>().apply {
            put("render_time", renderTime.toString())
        }
        logEvent("home_page_rendering_complete", dataMap)
    }

    fun logSearchBarRendered() {
        // Passing null makes logEvent use the single-argument trackEvent overload.
        logEvent("home_pickup_search_bar_rendered", null)
    }

    fun logHomeFeedsRendered() {
        logEvent("home_feeds_rendered", null)
    }

    fun logResourceLoadStart(source: String, type: String, endpoint: String) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            if (loggingEnabled) {
                HashMap<String, String>().apply {
                    put("source", source)
                    put("type", type)
                    put("endpoint", endpoint)
                    AnalyticsEventTagger.putPair(this, tagInfo)
                    Analytics.trackEvent("home_page_resource_load_start", this)
                }
            }
        }
    }

    /**
     * Carries the same three keys as the start event plus status; unlike events routed through
     * logEvent, every call sends an event.
     */
    fun logResourceLoadEnd(source: String, type: String, endpoint: String, status: String) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            if (loggingEnabled) {
                HashMap<String, String>().apply {
                    put("source", source)
                    put("type", type)
                    put("endpoint", endpoint)
                    put("status", status)
                    AnalyticsEventTagger.putPair(this, tagInfo)
                    Analytics.trackEvent("home_page_resource_load_end", this)
                }
            }
        }
    }

    fun logDeepLinkProcess(isDiscoveryApiSuccess: Boolean, ignoreDeeplink: Boolean) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            HashMap<String, String>().apply {
                // Booleans are stored as the strings "true" or "false".
                put("is_discovery_api_called", isDiscoveryApiSuccess.toString())
                put("ignore_deeplink", ignoreDeeplink.toString())
                AnalyticsEventTagger.putPair(this, tagInfo)
                Analytics.trackEvent("discovery_process_deepLink", this)
            }
        }
    }

    fun logServiceTabsRendered() {
        // Routed through logEvent, so the tag data is sent only once and only while logging is
        // enabled.
        AnalyticsEventTagger.tagEvent { tagInfo ->
            logEvent("home_page_service_tabs_rendered", AnalyticsEventTagger.toHashMap(tagInfo))
        }
    }

    fun logTabClicked(
        selectedTab: String?,
        requestId: String?,
        deepLinkId: String?,
        tabPosition: Int
    ) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            HashMap<String, String>().apply {
                // Null arguments pass through StringUtils.valueOrNA, so each of these keys is
                // always present.
                put("selected_tab", StringUtils.valueOrNA(selectedTab))
                put("request_id", StringUtils.valueOrNA(requestId))
                put("deeplink_id", StringUtils.valueOrNA(deepLinkId))
                put("position", StringUtils.valueOrNA(tabPosition))
                // user_id is added only when the booking repository already holds a state value;
                // otherwise the key is absent.
                BookingRepository.getInstance().stateLive.value?.let {
                    put("user_id", it.userId)
                }
                put("session_id", StringUtils.valueOrNA(CustomerSession.getSessionId()))
                AnalyticsEventTagger.putPair(this, tagInfo)
                Analytics.trackEvent("tab_clicked", this)
            }
        }
    }

    fun logLocationUpdate(location: Location?) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            HashMap<String, String>().apply {
                // A null location still produces an event, with all four fields set to "N/A";
                // location_time is the raw number from Location.time.
                put("latitude", location?.latitude?.toString() ?: "N/A")
                put("longitude", location?.longitude?.toString() ?: "N/A")
                put("accuracy", location?.accuracy?.toString() ?: "N/A")
                put("location_time", location?.time?.toString() ?: "N/A")
                AnalyticsEventTagger.putPair(this, tagInfo)
                Analytics.trackEvent("discovery_location_update", this)
            }
        }
    }

    fun logAppLaunch(
        context: Context?,
        deepLinkInfo: DeepLinkInfo?,
        zoomLevel: Float,
        zoneId: Int,
        requestId: String?
    ) {
        // The details value can be null; then the guard does not return and the flag at the end
        // cannot be set, so the launch event is sent on every call.
        val customerSession = BookingRepository.getInstance().detailsLive.value
        if (customerSession?.firstDiscoveryTagged() == true) {
            return
        }

        val additionalParams = HashMap<String, String>()

        val accessibilityManager = AccessibilityUtils.getAccessibilityManager(context)

        val enabledAccessibilityServiceList = arrayListOf<String>()
        // FEEDBACK_SPOKEN is a feedback-type mask, so only services giving spoken feedback, such
        // as screen readers, are collected, by their service class name.
        val accessibilityEventTypes = AccessibilityServiceInfo.FEEDBACK_SPOKEN

        accessibilityManager?.getEnabledAccessibilityServiceList(accessibilityEventTypes)
            ?.forEach {
                it.resolveInfo?.serviceInfo?.name?.let { it1 ->
                    enabledAccessibilityServiceList.add(
                        it1
                    )
                }
            }
        // Coordinates and accuracy come from the repository state rather than the user profile
        // used by addDeviceParams, and are omitted when either is missing.
        BookingRepository.getInstance().stateLive.value?.userLocation?.let {
            additionalParams["user_lat"] = it.latitude.toString()
            additionalParams["user_lng"] = it.longitude.toString()
            additionalParams["acc"] = it.accuracy.toString()
        }
        additionalParams["nw_type"] = StringUtils.getNetworkType(context)
        additionalParams["push_enabled"] = StringUtils.isPushEnabled(context).toString()
        val isSmallScreen =
            BookingRepository.getInstance().bookingLive.value?.deviceType == 0
        additionalParams["small_screen"] = isSmallScreen.toString()

        // Deep-link fields are added only when both conditions hold; the null check also lets
        // utmSource be used as a non-null String.
        if (deepLinkInfo?.isDeeplinked == true && !deepLinkInfo.utmSource.isNullOrEmpty()) {
            additionalParams["deeplink_id"] = StringUtils.valueOrNA(deepLinkInfo.deepLinkId)
            additionalParams["utm_source"] = deepLinkInfo.utmSource
        }
        additionalParams["accessibility_enabled"] =
            accessibilityManager?.isTouchExplorationEnabled.toString()
        if (enabledAccessibilityServiceList.isNotEmpty()) {
            // Sent in list form, e.g. "[ServiceA, ServiceB]".
            additionalParams["accessibility_mode"] = enabledAccessibilityServiceList.toString()
        }
        val input = com.lorvinor.customer.utils.LocaleUtils.getInputLocale(context)
        if (!input.isNullOrEmpty()) {
            additionalParams["keyboard_lang"] = input
        }

        val key = com.lorvinor.customer.utils.LocaleUtils.getOsLanguage()
        additionalParams["os_lang"] = key

        additionalParams["zoom_level"] = zoomLevel.toString()

        // App Path and app_locale need a Context and are left out when it is null.
        context?.let {
            additionalParams["App Path"] = StringUtils.appFilePath(it)

            val currentLocale: String = getAppLocale(it)
            additionalParams["app_locale"] = currentLocale
        }

        additionalParams["os_version"] = StringUtils.valueOrNA(DeviceInfo.getOsVersion())

        additionalParams["zone_id"] = zoneId.toString()

        additionalParams["request_id"] = StringUtils.valueOrNA(requestId)

        additionalParams["hashed_user_id"] =
            StringUtils.valueOrNA(UserInfo.getInstance()?.hashedUserId ?: "N/A")

        // Sent straight to Analytics rather than through logEvent, so the logging flag does not
        // apply.
        Analytics.trackEvent("App_launch", additionalParams)
        // The flag is set only after sending, so a throw while building the map leaves it unset
        // and the next call tries again.
        customerSession?.setFirstDiscoveryTagged(true)
    }

    private fun getAppLocale(context: Context): String {
        // Joins all configured locales as comma-separated BCP 47 tags, e.g. "en-US,hi-IN".
        return ConfigurationCompat
            .getLocales(context.resources.configuration)
            .toLanguageTags()
    }

    // Each event is sent at most once, and only while logging is enabled
    fun logEvent(event: String, additionalData: HashMap<String, String>?) {
        // Names are recorded only after sending and only in this instance's in-memory set, so a
        // new instance sends each name again; calls made while logging is off are not recorded and
        // can still send later.
        if (loggingEnabled && !loggedEvents.contains(event)) {
            logIfDogfood(
                "app_load_time_log",
                "$event , $additionalData"
            )
            if (additionalData != null) {
                Analytics.trackEvent(event, additionalData)
            } else {
                Analytics.trackEvent(event)
            }
            loggedEvents.add(event)
        }
    }

    /**
     * Maps each search source to its analytics label; null and any source not listed fall to
     * "mapPan".
     */
    private val getPickupTypeName: (SearchSource?) -> String = {
        when (it) {
            SearchSource.GOOGLE -> "googleResult"
            SearchSource.CURRENT -> "currentLocation"
            SearchSource.USUAL_PICKUP -> "usual_pickup"
            SearchSource.RECENTS -> "recent"
            SearchSource.FAVOURITES -> "favorite"
            SearchSource.ZONE_POINT -> "zone"
            SearchSource.SNAP_TO_ROAD -> "snap_to_road"
            SearchSource.COMMUNITY_PICKUP -> "community_pickup"
            SearchSource.CURATED_PICKUP -> "curated_pickup"
            SearchSource.PLACES -> "places"
            SearchSource.CURATED_WITH_DEMAND_CLUSTER_PICKUP -> "curated_with_demand_cluster_pickup"
            SearchSource.DS_WITH_DEMAND_CLUSTER_PICKUP -> "ds_with_demand_cluster_pickup"
            else -> {
                "mapPan"
            }
        }
    }

    fun logPickupEntered(
        pickupType: SearchSource?,
        requestId: String?,
        deepLinkId: String?,
        address: String?
    ) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            HashMap<String, String>().apply {
                put("pickup_type", getPickupTypeName(pickupType))
                put("request_id", StringUtils.valueOrNA(requestId))
                put("deeplink_id", StringUtils.valueOrNA(deepLinkId))
                put("address", StringUtils.valueOrNA(address))
                // user_id is added only when both the state and its userId are non-null.
                BookingRepository.getInstance().stateLive.value?.userId?.let {
                    put("user_id", it)
                }
                AnalyticsEventTagger.putPair(this, tagInfo)
                Analytics.trackEvent("pickup_entered", this)
            }
        }
    }

    /**
     * Declared after logEvent but initialized during construction, before any method can run.
     */
    private val loggedEvents = mutableSetOf<String>()
    fun setLoggingEnabled(state: Boolean) {
        loggingEnabled = state
    }

    fun logPwaRedirection(
        type: String,
        source: String,
        isGpsEnabled: Boolean,
        isPermAvailable: Boolean
    ) {
        val additionalDataMap = HashMap<String, String>().also {
            it["type"] = type
            it["Source"] = source

            try {
                it["gps_enabled"] = isGpsEnabled.toString()
                it["is_loc_perm_available"] = isPermAvailable.toString()
            } catch (e: Exception) {
                // ignored
            }
        }
        // Sent on every call, without the logging flag or tagger data.
        Analytics.trackEvent("pwa_with_type_deeplink_redirection", additionalDataMap)
    }

    fun logVideoStripShown(videoUrls: List<String?>, isFromAppLaunch: Boolean) {
        AnalyticsEventTagger.tagEvent { tagInfo ->
            HashMap<String, String>().apply {
                // The list is sent in its toString form, so null entries appear as "null", e.g.
                // "[a.mp4, null]".
                put("listof_video_urls", videoUrls.toString())
                put("is_from_app_launch", isFromAppLaunch.toString())
                AnalyticsEventTagger.putPair(this, tagInfo)
                Analytics.trackEvent("video_strip_shown", this)
            }
        }
    }
}
