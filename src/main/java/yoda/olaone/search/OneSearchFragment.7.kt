package yoda.olaone.search

import android.app.Activity
import android.content.Intent
import android.database.CursorIndexOutOfBoundsException
import android.location.Geocoder
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.google.android.m4b.maps.model.BitmapDescriptor
import com.google.android.m4b.maps.model.BitmapDescriptorFactory
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.AppConfig
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerProfile
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.brasanix.ola_finance.utils.FinanceUtils
import org.parceler.Parcels

import common.action.Action
import common.click.DebounceClickListener
import daltetia.olaone.OneUserInformationView
import daltetia.olaone.widgets.callbacks.OneSearchListener
import platform.contacts.picker.ContactPicker
import platform.text.StringHelper

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.math.roundToInt

import yoda.olaone.utils.WayPointUtils
import yoda.rearch.core.AppContainer
import yoda.rearch.core.HomeViewModel
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.ScreenTracker
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.favourite.FavouriteNavigationListener
import yoda.rearch.core.rideservice.search.DiscoveryArgs
import yoda.rearch.core.rideservice.search.LocationGeocoder
import yoda.rearch.core.rideservice.search.RideServiceView
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchViewCallback
import yoda.rearch.core.rideservice.search.WayPointSession
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.snaplocation.CameraViewModel
import yoda.rearch.core.rideservice.snaplocation.SnapLocationUtils
import yoda.rearch.map.MapController
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MapOverlay
import yoda.rearch.map.MarkerMover
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.ValidationUtils

class OneSearchFragment : BaseFragment(), DebounceClickListener, ContactPicker.Listener,
    SearchViewCallback, OneSearchListener, FavouriteNavigationListener, BackPressHandler, FinanceUtils.Callback {
    private var mapController: MapController? = null
    private var accuracyRadius = 0f
    private var zoneAvailability = false
    private var allowDropEdit = false
    private var userInfoView: OneUserInformationView? = null
    private var searchSource: String? = null
    private var bookingId: String? = null
    private var crn: String? = null
    private var bookingState: String? = null
    /**
     * "unset" marks a state or mode that has not been assigned yet; the string checks for "drop"
     * and "edit_pickup" are false while it holds.
     */
    private var lastScreenState = "unset"
    private var searchMode = "unset"
    private var backStackName = "pop_back_stack"
    private var recentLocations: ArrayList<LocationData> = ArrayList()
    private var combinedLocations: ArrayList<LocationData>? = null
    private val savedLocations = ArrayList<LocationData>()
    private var bfseContactLayout: ConstraintLayout? = null
    private var contactPicker: ContactPicker? = null
    private var zoneHeaderBig: AppCompatTextView? = null
    private var pickupPin: MapMarker? = null
    private var pendingScreenState: String? = null
    private var pickupLocation: LocationData? = null
    private var hasPendingPickup = false
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var listChanged = false
    /**
     * Overridden by the configured maximum waypoint count in onCreateView when configuration is
     * available.
     */
    private var maxStops = 2
    private var geocodeService: LocationGeocoder? = null
    private var dropSearch: LocationGeocoder? = null
    private var animateTransition = true
    private var clearButton: AppCompatImageView? = null
    private var fareConfig: ConfigurationResponse? = null
    private var pickupSnapThreshold = 0.0
    private var dataLoaded = false
    private var confirmWayPointsButton: AppCompatTextView? = null
    private lateinit var skipButton: AppCompatTextView
    private var overlayContainer: FrameLayout? = null
    private var animatedLineView: MarkerMover? = null
    private var markerMover: MarkerMover? = null
    private var editingWayPointIndex = 0
    private var addingStop = false
    private var overlayController: RideServiceView? = null
    private var searchController: ZoneController? = null
    private var shouldShowSkip = true
    private var bookingDetails: CustomerProfile? = null
    private var discoveryEnabled = false
    private var bottomOverlay: ConstraintLayout? = null
    private var dialogController: DiscoveryArgs? = null
    private var analyticsEnabled = false
    private var floatingView: View? = null
    private var waypointIndicator: View? = null
    private var locationUpdateModel: AppConfig? = null
    private var currentScreen = ""
    private var mapController2: MapOverlay? = null
    private var selectedZoneIcon: BitmapDescriptor? = null
    private var snapNotSelectedIcon: BitmapDescriptor? = null
    private var favouriteScreen = FavouriteFragment.FavouriteScreen.NONE
    private var zoneIntroPadding: View? = null
    private lateinit var activity: NewMainActivity
    private var markerCache = HashMap<Int, MapController.MarkerData>()
    private var homeViewModel: HomeViewModel? = null
    private var searchViewModel: LocationSource? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var snapLocationHelper: CameraViewModel? = null

    private class IndexedLocation(val index: Int, val location: LocationData)

    private fun updateSkipVisibility() {
        /**
         * The skip button is shown only when the next screen is not "trackride" and shouldShowSkip
         * is false. When a valid book-for-someone-else profile exists, this branch decides
         * visibility and returns early: the contact layout replaces skip if that profile is
         * enabled, otherwise the skip button keeps whatever visibility it already had.
         */
        if (!"trackride".equals(backStackName, ignoreCase = true) && !this.shouldShowSkip) {
            if (ValidationUtils.isValid(bookingDetails) &&
                ValidationUtils.isValid(bookingDetails?.getBookForSomeoneElse())
            ) {
                val bookForSomeoneElse = bookingDetails?.getBookForSomeoneElse()
                if (ValidationUtils.isValid(bookForSomeoneElse) && bookForSomeoneElse?.isBFSEEnabled == true) {
                    skipButton.visibility = View.GONE
                    bfseContactLayout?.visibility = View.VISIBLE
                }
                return
            }
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.GONE
        }
    }

    private fun setupDiscoveryScreen() {
        val args = arguments
        if ("discovery_screen" == currentScreen && args != null) {
            // The discovery screen always starts with no drop selected.
            servicesViewModel?.setDropLocation(null as LocationData?)
            // Inverts the argument, so "skip_enabled" = true gives shouldShowSkip = false, which
            // is the state in which updateSkipVisibility shows the skip button.
            shouldShowSkip = !args.getBoolean("skip_enabled")
            animateTransition = true
            skipButton.text = args.getString("skip_enabled_cta")
        }
    }

    private fun refreshLocationList() {
        pendingScreenState = null
        stopZoneTracking()
        val pickup = servicesViewModel?.getPickupLocation()?.value
        // With no list or no pickup there are no waypoints to show, so only the camera is updated.
        if (combinedLocations == null || pickup == null) {
            updateMapCamera(true)
        } else {
            // Non-null here because of the check above.
            searchViewModel?.setWayPoints(combinedLocations!!)
        }
    }

    private fun handleDropState() {
        if ("drop" == searchMode) {
            finishSearch()
        }
    }

    private fun hideKeyboard() {
        val focus = activity.currentFocus
        if (focus != null) {
            (activity.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
                focus.windowToken,
                0
            )
        }
    }

    private fun resetOverlays() {
        pickupPin?.setClickListener { view -> onMarkerViewClicked(view) }
        overlayContainer?.removeAllViews()
        overlayContainer?.visibility = View.GONE

        animatedLineView?.let {
            it.dismiss(150)
            animatedLineView = null
        }

        discoveryEnabled = false
        bottomOverlay?.visibility = View.GONE
        overlayController?.reset()
    }

    private fun cancelSearchTasks() {
        searchController?.cancelRequests()
        searchController?.clear()
    }

    private fun updateMapPadding() {
        // Top padding adds a fixed margin to topPadding; bottom padding subtracts one from
        // bottomPadding. Left and right are fixed at 20.
        val padding = topPadding + resources.getDimension(R.dimen.dk_margin_70).toInt()
        val padding2 = bottomPadding - resources.getDimension(R.dimen.dk_margin_80).toInt()
        mapController?.setMapPadding(20, padding, 20, padding2)
    }

    // Selects the zone the pickup snaps to, if one lies within the snap threshold.
    private fun snapToNearestZone() {
        // Nothing is selected when there is no pickup or no zone lies within pickupSnapThreshold;
        // suggestions are cleared only when a zone is chosen.
        val pickup = pickupLocation
        if (pickup != null) {
            val zones = servicesViewModel?.getZoneInfo()?.getZones()
            val zone = SnapLocationUtils.findNearestZone(pickup.getLatLng(), zones, pickupSnapThreshold)
            if (zone != null) {
                searchViewModel?.clearSuggestions()
                selectZone(zone.id.toString())
            }
        }
    }

    private fun isDropMode(): Boolean {
        return "drop" == searchMode
    }

    private fun pushSelectedLocation() {
        // The empty view spans down to the rounded bottom of the top bar.
        setFullEmptyViewHeight(getTopBarBottom().roundToInt())
    }

    private fun isEditPickupMode(): Boolean {
        return StringHelper.areEqual("edit_pickup", searchMode)
    }

    fun setScreenValue(value: String) {
        searchViewModel?.getScreenValue()?.b(value)
    }

    override fun onResolveLocationRequested() {
        resolvePickupOrDrop()
    }

    override fun onLocateOnMapClicked() {
        searchViewModel?.getConfirmEvent()?.b("confirm_location")
        if (analyticsEnabled) {
            SearchAnalytics.trackClick(lastScreenState, "locate_on_map")
        }
    }

    override fun onUserInformationConfirmed() {
        servicesViewModel?.setUserInformationConfirmed(true)
        updateBfseProfile()
    }

    override fun onSkipDestinationClicked() {
        skipDestination()
        if (analyticsEnabled) {
            SearchAnalytics.trackClick(lastScreenState, "skip_destination")
        }
    }

    fun initViewModels() {
        servicesViewModel = createServicesViewModel()
        searchViewModel = ViewModelProvider(this, buildSearchOptions()).get(LocationSource::class.java)
        mapController = ViewModelProvider(activity).get(MapController::class.java)
        snapLocationHelper = ViewModelProvider(
            activity,
            createSnapFactory()
        ).get(CameraViewModel::class.java)
    }

    fun getPickupAddress(): String? {
        // On the pickup review screen the address comes from the "search_req_loc" argument instead
        // of the view model's pickup.
        if (!StringHelper.areEqual("pickup_review_screen", currentScreen)) {
            val pickup = servicesViewModel?.getPickupLocation()?.value
            if (pickup != null) {
                return pickup.getDisplayAddress()
            }
            return null
        }

        val args = arguments
        val location: LocationData = Parcels.unwrap(
            args?.getParcelable<Parcelable>("search_req_loc")
        )

        return location.getDisplayAddress()
    }

    fun getMarkerMap(): HashMap<Int, MapController.MarkerData> {
        return markerCache
    }

    fun prepareLocationList() {
        if (waypointIndicator?.visibility != View.VISIBLE) {
            waypointIndicator?.visibility = View.VISIBLE
        }
        confirmWayPointsButton?.visibility = View.VISIBLE

        listChanged = true
        // Saved locations come first, then recent ones; this order is the order handed to
        // setWayPoints.
        combinedLocations = ArrayList()
        combinedLocations?.addAll(savedLocations)
        combinedLocations?.addAll(recentLocations)

        // Adds an empty stop while there is room for more stops and none is present yet.
        if (combinedLocations != null && combinedLocations!!.size < maxStops && !WayPointUtils.containsEmptyStop(
                combinedLocations
            )
        ) {
            recentLocations.add(WayPointUtils.emptyStop())
        }

        markUnnamedStops()
        refreshLocationList()
    }

    override fun deBounceOnClick(view: View) {
        when (view.id) {
            R.id.back_button, R.id.back_button_rounded -> {
                // Coming from favourites navigation, back returns to the favourites screen instead
                // of the normal back handling.
                if (FavouriteFragment.FavouriteScreen.FROM_NAVIGATION === favouriteScreen) {
                    onFavouriteScreenSelected(favouriteScreen)
                } else {
                    onBackPressed()
                }
            }

            R.id.btn_confirm_way_points -> sendWayPoints()
            R.id.confirm_btn -> refreshLocationState()
            R.id.confirm_location, R.id.confirm_location_gps -> onConfirmLocation()
            R.id.current_btn, R.id.current_location_label -> applyPendingLocation()
            R.id.reset_way_points -> {
                updateMapCamera(false)
                clearButton?.let { it.visibility = View.GONE }
            }

            R.id.zone_current_btn -> {
                // Clears the selected zone before moving to the pending location, so that location
                // is not tied to the zone picked earlier.
                searchController?.setSelectedZoneId("")
                applyPendingLocation()
            }
        }
    }

    override fun onCurrentLocationClicked() {
        moveToCurrentLocation()
        SearchAnalytics.trackClick(lastScreenState, "current_location")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try {
            // Only OK results for request 110 that carry a valid intent reach the picker.
            if (requestCode == 110 && resultCode == Activity.RESULT_OK && ValidationUtils.isValid(intent)) {
                contactPicker?.onContactPicked(intent?.data)
            }
        } catch (e: SecurityException) {
            showContactError()
            OLog.logException(e, "BookingProfileSelectionFragmentContactsException")
        } catch (e: CursorIndexOutOfBoundsException) {
            showContactError()
            OLog.logException(e, "BookingProfileSelectionFragmentContactsException")
        }
    }

    /**
     * Always returns true, so the back press is consumed here; any navigation happens inside the
     * branches.
     */
    override fun onBackPressed(): Boolean {
        resetOverlays()

        val refreshCallback = Action {
            schedulePanelRefresh(this)
        }

        if (addingStop) {
            if ("drop" == lastScreenState) {
                showWayPoints()
            } else {
                // Clears the waypoint session before the back press is handled, so a half-added
                // stop is not carried back.
                WayPointSession.reset()
                if (handleBackPress()) {
                    animateMapToLatLng(searchViewModel?.getMapCenter(), true, refreshCallback, lastScreenState)
                }
            }
        } else if (isEditPickupMode()) {
            // A pending pickup is only applied when a location is actually present; otherwise the
            // selection is reset.
            if (hasPendingPickup && pickupLocation != null) {
                handleDirectionsResponse(Action { refreshSearchView(this, refreshCallback) })
            } else {
                resetSelection()
            }
        } else {
            animateMapToLatLng(searchViewModel?.getMapCenter(), true, refreshCallback, lastScreenState)
        }

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenTracker.track(savedInstanceState, "search")

        // activity is lateinit and initViewModels builds providers scoped to it, so it must be
        // assigned before that call.
        activity = getMainActivity()
        homeViewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)

        initViewModels()
        // Relies on mapController, which initViewModels has just set; moving this above that call
        // would pass null.
        searchController = ZoneController(activity, mapController)
        LayoutInflater.from(context)

        val args = arguments
        if (args != null) {
            zoneAvailability = args.getBoolean("zone_availability", false)
            allowDropEdit = args.getBoolean("is_way_points_supported", false)
            searchSource = args.getString("selected_category", "")
            crn = args.getString("crn", "")
            bookingState = args.getString("booking_state", "")
            // Defaults to "pop_back_stack", the same value the field starts with, when the
            // argument is missing.
            backStackName = args.getString("next_screen", "pop_back_stack")
            bookingId = args.getString("booking_id", null)
            currentScreen = args.getString("source_screen", "")
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.one_fragment_new_search, parent, false)

        bookingDetails = AppContainer.getInstance().getCustomerProfile().value
        locationUpdateModel = AppContainer.getInstance().getAppConfig().value

        // Without app config, accuracyRadius stays 0.
        if (locationUpdateModel != null) {
            accuracyRadius = locationUpdateModel!!.getEditPickupRadius()
        }

        fareConfig = AppContainer.getInstance().getConfigurationResponse().value
        // Without configuration, maxStops keeps its default of 2 and pickupSnapThreshold stays
        // 0.0.
        if (fareConfig != null) {
            maxStops = fareConfig!!.getMaxWayPoints()
            pickupSnapThreshold = fareConfig!!.pickupReviewSnapThreshold
        }

        val appComponent = (requireActivity().application as OlaApp).getAppComponent()

        val geocoder = Geocoder(context, Locale.getDefault())
        // Both geocoders share one Geocoder in the default locale and are only created when
        // searchViewModel exists; otherwise both stay null.
        searchViewModel?.let {
            geocodeService = LocationGeocoder(
                "pickup",
                geocoder,
                appComponent,
                it.PickupCallback()
            )
            dropSearch = LocationGeocoder(
                "drop",
                geocoder,
                appComponent,
                it.DropCallback()
            )
        }

        initViews(view)
        mapController2 = MapOverlay(mapController, context)
        // Writes to skipButton, a lateinit property, so this must run after initViews has assigned
        // it.
        setupDiscoveryScreen()
        applyInsets(servicesViewModel?.getInsets()?.value)

        mapController?.let { attachMapController(it) }

        selectedZoneIcon = BitmapDescriptorFactory.fromResource(R.drawable.icr_zone_selected)
        snapNotSelectedIcon = BitmapDescriptorFactory.fromResource(R.drawable.icr_zone_not_selected)

        updateBfseProfile()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending message and callback so nothing posted earlier runs against the
        // destroyed view.
        handler.removeCallbacksAndMessages(null)
        hideKeyboard()
        resetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        servicesViewModel?.let {
            // dialogController is only created when servicesViewModel exists, so it stays null
            // otherwise.
            this.dialogController = DiscoveryArgs(this.backStackName, this, it)
        }
    }

    companion object Statics {
    }
}
