/*
 * Shows a deeplink target. The fragment reads the deeplink id and flags from its arguments, asks
 * DeeplinkViewModel to load the deeplink details, and reacts to its success or error LiveData. A
 * response must carry a whitelisted URL. GET and other methods open that URL in OlaWebView at
 * once, while POST with params first fills blank pickup, current-location and city fields from the
 * shared ride view model and the location tracker. When fields must be filled later, the launch
 * waits on a main-thread Handler delay and then patches pickup from the cached device location.
 * Every close goes through closeDeeplink, which logs analytics and cancels pending callbacks and
 * observers.
 */
package yoda.rearch.deeplink

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.databinding.FragmentDeeplinkBinding
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.ui.utils.OlaWebView
import com.lorvinor.customer.utils.DeepLinkHandler
import com.lorvinor.paymentsreact.extension.logIfDogfood
import yoda.extensions.StringUtils
import yoda.location.LocationTracker
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.models.DeeplinkDetailsResponse
import yoda.utils.HubParamsBuilder
import yoda.utils.ObjectsUtils

class DeeplinkFragment : BaseFragment() {

    /**
     * Holds the inflated binding only between onCreateView and onDestroyView, where it is set back
     * to null.
     */
    private var binding: FragmentDeeplinkBinding? = null

    // Data
    private lateinit var deepLinkId: String
    private var deepLinkUri: String? = null
    /**
     * Starts from the argument, but launchWebView can turn it on when the response names an
     * enabled bottom nav id; it decides whether the fragment closes itself after launching.
     */
    private var isFromNavigationBar: Boolean = false

    /**
     * Passed as the nav item type when the web view opens inside a tab; a non-empty bottomNavId
     * from the response overwrites it.
     */
    private var serviceType: String? = null
    /**
     * Assigned only when postParams is present, by prepareParams or the POST fallback branch; the
     * pickup observers and the delayed fillPickupFromDevice write into this same map, so they must
     * not run before it is assigned.
     */
    private lateinit var params: HashMap<String, String>

    // ViewModels
    private var rideViewModel: RideServiceViewModel? = null
    private var deeplinkViewModel: DeeplinkViewModel? = null

    // Handler for fallback
    private var handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty string or false; requireArguments throws if the
        // fragment has no argument bundle.
        deepLinkId = requireArguments().getString("deeplink_info", "")
        deepLinkUri = requireArguments().getString("deeplink_uri", "")
        isFromNavigationBar = requireArguments().getBoolean("from_navigation_bar", false)
        serviceType = requireArguments().getString("deeplink_service_type", "")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // View models are created before inflation, so observeViewModel in onViewCreated finds
        // them already set.
        initViewModels()
        binding = FragmentDeeplinkBinding.inflate(inflater)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DeeplinkAnalytics.trackDestroyed(deepLinkId)

        binding = null

        // Cancelling here drops the delayed auto-close and the delayed pickup fill, so neither can
        // run after the view is gone.
        cancelPendingRequests()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observe ViewModel state
        observeViewModel()

        // Observers are attached before the load starts, so its result is delivered to
        // handleDeeplinkResponse or closeDeeplink.
        deeplinkViewModel?.loadDeeplink(deepLinkId)
        DeeplinkAnalytics.trackLoaded(deepLinkId)
        Log.v("log_tag", "isFromNavigationBar:$isFromNavigationBar")
        if (isFromNavigationBar) {
            updateBottomTabPadding()
        }

    }

    /**
     * Shows or hides the activity's bottom navigation from the session flag. When it is shown, the
     * fragment's bottom padding is set to the nav height so content is not drawn under the bar.
     * Nothing happens when the fragment has no activity.
     */
    private fun updateBottomTabPadding() {
        val mainActivity = activity as NewMainActivity?
        if (mainActivity != null) {
            val fragmentView = view
            val customerSessionliv = BookingRepository.getInstance().detailsLive
            val session = customerSessionliv.value as CustomerSession?
            if (session?.isBottomNavEnabled == true) {
                logIfDogfood("log_tag", "DeeplinkFragment: handleBottomTabVisibility true")
                mainActivity.showBottomNavigation()
                fragmentView?.setPadding(0, 0, 0, mainActivity.bottomNavHeight)
            } else {
                logIfDogfood("log_tag", "DeeplinkFragment: handleBottomTabVisibility false")
                mainActivity.hideBottomNavigation()
                fragmentView?.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Both observers are bound to the view lifecycle; any non-null error code closes the fragment
     * with DEEPLINK_API_FAILURE.
     */
    private fun observeViewModel() {
        // Observe success data
        deeplinkViewModel?.getSuccessData()?.observe(viewLifecycleOwner) { response ->
            response?.let { handleDeeplinkResponse(it) }
        }

        // Observe error data
        deeplinkViewModel?.getErrorData()?.observe(viewLifecycleOwner) { errorCode ->
            errorCode?.let { closeDeeplink("DEEPLINK_API_FAILURE") }
        }
    }

    private fun initViewModels() {
        // Scoped to the activity, so the pickup LiveData observed here is shared with the ride
        // flow.
        rideViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel::class.java)

        // Initialize Deeplink ViewModel with Factory
        val deeplinkRepository = DeeplinkRepository(BookingRepository.getInstance().createService(DeeplinkApi::class.java))
        // Scoped to this fragment and built through a factory that takes a repository wired to
        // DeeplinkApi.
        deeplinkViewModel = ViewModelProviders.of(
            this,
            DeeplinkViewModel.DeeplinkViewModelFactory(deeplinkRepository)
        ).get(DeeplinkViewModel::class.java)
    }

    /**
     * Builds params from postParams and fills blank fields. It returns true only when no field
     * needed filling, meaning the map is ready for an immediate launch. Blank pickup coordinates
     * and the city are filled later by observers, and current location is copied at once from the
     * tracker's cached value. Each of these cases returns false, so the caller waits before
     * launching.
     */
    private fun prepareParams(deeplinkDetailsResponse: DeeplinkDetailsResponse): Boolean {
        var isParamInitiated = true
        val mBuilder = HubParamsBuilder(requireContext())
        if (deeplinkDetailsResponse.postParams != null) {
            params = mBuilder.buildParams(deeplinkDetailsResponse.postParams, SOURCE_NAME)

            // Get Pick Up
            if (params.containsKey("pickup_lat") && isEmptyValue(params["pickup_lat"]) ||
                params.containsKey("pickup_lng") && isEmptyValue(params["pickup_lng"])
            ) {
                rideViewModel?.pickupMediatorLive?.observe(viewLifecycleOwner) { locationData ->
                    locationData?.let { updatePickupLocation(it) }
                }
                isParamInitiated = false
            }

            // Get Current Lat/Lng
            if (params.containsKey("current_lat") && isEmptyValue(params["current_lat"]) ||
                params.containsKey("current_lng") && isEmptyValue(params["current_lng"])
            ) {
                // If the tracker has no location yet, each value becomes the text "null", which
                // isEmptyValue still treats as empty.
                val location = LocationTracker.INSTANCE.currentLocation().value
                params["current_lat"] = location?.latitude.toString()
                params["current_lng"] = location?.longitude.toString()
                params["current_location_accuracy"] = location?.accuracy.toString()
                isParamInitiated = false
            }

            // Get Current City/Country
            if (params.containsKey("pickup_country_code") && isEmptyValue(params["pickup_country_code"]) ||
                params.containsKey("pickup_city_name") && isEmptyValue(params["pickup_city_name"])
            ) {

                // Only the city name is written from the address text; pickup_country_code keeps
                // the value it was built with.
                rideViewModel?.pickupAddressTextLive?.observe(viewLifecycleOwner) { text ->
                    params["pickup_city_name"] = text
                }
                isParamInitiated = false
            }
        }

        return isParamInitiated
    }

    private fun isMissingLatLng(lat: String?, lng: String?): Boolean {
        // A coordinate counts as missing when it is empty or starts with "0.0", as in "0.0" from
        // an unset location. The !! operators are reached only after isEmptyValue has ruled out
        // null.
        return isEmptyValue(lat) || lat!!.startsWith("0.0") || isEmptyValue(lng) || lng!!.startsWith("0.0")
    }

    private fun isEmptyValue(value: String?): Boolean {
        // Also matches the text "null", which toString returns for a null Double, as in
        // location?.latitude.toString() when no location is known.
        return value == null || value == "" || value == "null"
    }

    /**
     * Stores the new pickup on the shared session and user profile, then reads the coordinates
     * back from the session into params. If there is no session, pickup_lat and pickup_lng become
     * "null".
     */
    private fun updatePickupLocation(it: LocationData) {
        val session = BookingRepository.getInstance().detailsLive.value as CustomerSession?
        session?.pickupLatLng = it.mLatLng

        val profile = BookingRepository.getInstance().stateLive.value as UserProfile?
        profile?.setUserAddress(it.mAddress)
        params["pickup_lat"] = (BookingRepository.getInstance().detailsLive.value as CustomerSession?)?.pickupLatLng?.latitude.toString()
        params["pickup_lng"] = (BookingRepository.getInstance().detailsLive.value as CustomerSession?)?.pickupLatLng?.longitude.toString()
        params["pickup_address"] = it.mAddress
    }

    /**
     * Records the source tag, cancels delayed callbacks and observers so nothing fires after
     * removal, then asks the navigator to remove this fragment.
     */
    fun closeDeeplink(source: String) {
        DeeplinkAnalytics.trackBackNavigation(deepLinkId, source)
        cancelPendingRequests()
        navigator.removeFragment(this)
    }

    fun handleDeeplinkResponse(deeplinkDetailsResponse: DeeplinkDetailsResponse) {
        if (!ObjectsUtils.isNonNull(deeplinkDetailsResponse)) return
        // The url must be whitelisted, else the deeplink is closed
        if (deeplinkDetailsResponse.pwaDeeplinkUrl == null || !DeepLinkHandler.isWhitelistedUrl(
                Uri.parse(deeplinkDetailsResponse.pwaDeeplinkUrl)
            )
        ) {
            // A null or non-whitelisted URL is never opened; the fragment closes with INVALID_URL
            // instead.
            closeDeeplink("INVALID_URL")
            return
        }

        if (StringUtils.isEqual("GET", deeplinkDetailsResponse.httpMethod)) {
            launchWebView(deeplinkDetailsResponse, null)
        } else if (StringUtils.isEqual(
                "POST",
                deeplinkDetailsResponse.httpMethod
            )
        ) {
            if (ObjectsUtils.isNonNull(deeplinkDetailsResponse.postParams)) {

                val configLiveData = BookingRepository.getInstance().configurationLive
                val configurationResponse = configLiveData.value as ConfigurationResponse?

                val deeplinkFetchTimeoutInMS = configurationResponse?.deeplinkFetchTimeoutInSec ?: 5000L
                // When every field was already present, the web view opens at once. Otherwise the
                // launch waits for the configured delay so the observers can fill pickup data, and
                // fillPickupFromDevice then patches what is still missing.
                if (prepareParams(deeplinkDetailsResponse)) {
                    launchWebView(deeplinkDetailsResponse, params)
                } else {
                    handler.postDelayed({

                        fillPickupFromDevice(deeplinkDetailsResponse)
                    }, deeplinkFetchTimeoutInMS)
                }
            } else {
                // Builds params when postParams is present; otherwise the URL opens without a
                // body.
                val mBuilder = HubParamsBuilder(requireContext())
                if (deeplinkDetailsResponse.postParams != null) {
                    params = mBuilder.buildParams(deeplinkDetailsResponse.postParams, SOURCE_NAME)
                    launchWebView(deeplinkDetailsResponse, params)
                } else {
                    launchWebView(deeplinkDetailsResponse, null)
                }
            }
        } else {
            // Any method other than GET or POST, including null, opens the URL without params.
            launchWebView(deeplinkDetailsResponse, null)
        }
    }

    private fun fillPickupFromDevice(deeplinkDetailsResponse: DeeplinkDetailsResponse) {

        val cachedLocation = LocationTracker.INSTANCE.currentLocation().value

        // Pickup coordinates are overwritten only when both keys exist, they are still invalid
        // (for example "null" or "0.0"), and the tracker holds a cached location. The web view
        // opens either way.
        if (params.containsKey("pickup_lat") && params.containsKey("pickup_lng")) {
            val hasInvalidLatLng = isMissingLatLng(params["pickup_lat"], params["pickup_lng"])
            // if valid cached location is available, apply to params
            if (hasInvalidLatLng && cachedLocation != null) {
                params["pickup_lat"] = cachedLocation.latitude.toString()
                params["pickup_lng"] = cachedLocation.longitude.toString()
            }
        }

        launchWebView(deeplinkDetailsResponse, params)
    }

    fun launchWebView(deeplinkDetailsResponse: DeeplinkDetailsResponse, params: HashMap<String, String>?) {
        DeeplinkAnalytics.trackPageLoaded(deepLinkId, deeplinkDetailsResponse.pwaDeeplinkUrl)

        val mActivity = activity
        val bottomNavId = deeplinkDetailsResponse.bottomNavId
        // Example: launched with the flag false, a response with bottomNavId "x" that the host
        // enables turns the flag true, sets serviceType to "x" and opens the page inside that nav
        // item.
        isFromNavigationBar = isFromNavigationBar || StringUtils.isNotEmpty(bottomNavId) && mActivity is NewMainActivity && mActivity.isBottomNavEnabledFor(bottomNavId)
        if (StringUtils.isNotEmpty(bottomNavId)) {
            serviceType = bottomNavId
        }
        if (isFromNavigationBar && StringUtils.isNotEmpty(serviceType)) {

            logIfDogfood("log_tag", "OlaWebView launchWebView isFromNavigationBar true")
            OlaWebView.openActivityInNavItem(requireActivity(), deeplinkDetailsResponse.pwaDeeplinkUrl, params, serviceType)
        } else{
            logIfDogfood("log_tag", "OlaWebView launchWebView isFromNavigationBar false")
            OlaWebView.openWithoutToolbar(requireActivity(), deeplinkDetailsResponse.pwaDeeplinkUrl, params)
        }
        if (!isFromNavigationBar) {
            // Outside a tab, the fragment closes itself 500 ms after opening the web view and
            // records the source NA; inside a tab it stays.
            handler.postDelayed({ failWithNa() }, 500)
        }
    }

    private fun failWithNa() {
        this.closeDeeplink("NA")
    }

    /**
     * Called from closeDeeplink and onDestroyView. Removing callbacks with a null token clears
     * every pending runnable on this handler, including the auto-close and the delayed pickup
     * fill.
     */
    fun cancelPendingRequests() {
        // Clear ViewModel observers
        deeplinkViewModel?.clearObservers()
        // Remove any pending handler callbacks
        handler.removeCallbacksAndMessages(null)
    }

    companion object {

        /**
         * Source label passed to HubParamsBuilder.buildParams for every params map built in this
         * fragment.
         */
        private var SOURCE_NAME = "PWA Deeplink"
    }
}
