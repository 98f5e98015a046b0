package yoda.olaone.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.brasanix.ola_finance.utils.FinanceUtils
import corekit.module.common.listener.ModuleEventListener
import daltetia.olaone.OneUserInformationView
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.presenter.LocationPresenter
import uikit.camera.CameraCallback
import uikit.click.DebounceClickListener
import yoda.olaone.rideservice.favourite.FavouriteType
import yoda.olaone.rideservice.favourite.OneFavouriteDialogFragment
import yoda.rearch.ErrorDialog
import yoda.rearch.core.HomeViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.SearchListener
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.search.ZoneLookup
import yoda.rearch.core.rideservice.search.results.SearchResults
import yoda.rearch.core.rideservice.snaplocation.CameraViewModel
import yoda.rearch.map.MapController
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MapPinController
import yoda.rearch.map.MarkerOptions2
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.StringUtils

/**
 * Fragment for the location search screen. Plain string keys such as "pickup", "drop",
 * "way_points" and "zone_collapsed" choose which views, sheet state and map markers are shown.
 */
class OneSearchFragment : BaseFragment(), DebounceClickListener, ModuleEventListener,
    SearchListener,
    LocationPresenter.Listener, FavouriteListener,
    BackPressHandler, FinanceUtils.Callback {
    private lateinit var scrimView: View
    private lateinit var searchPanel: OneLocationSearchBar
    private var discoveryEnabled = false
    private lateinit var searchRecyclerView: RecyclerView
    private lateinit var confirmLocation: AppCompatTextView
    private lateinit var titleText: AppCompatTextView
    private var searchBarListener: OneLocationSearchBar.UiModel? = null
    private lateinit var locationButton: AppCompatImageView
    private var bottomSheetBehavior: LockableBottomSheetBehavior<View>? = null
    private lateinit var backButton: AppCompatImageView
    private lateinit var backButtonRounded: AppCompatImageView
    private var skipButton: AppCompatTextView? = null
    private var floatingView: View? = null
    private var topBarLayout: View? = null
    private var zoneContainer: ViewGroup? = null
    private var zoneIntroPadding: View? = null
    private var mapController: MapController? = null
    private var clearButton: AppCompatImageView? = null
    private var pickupPin: MapMarker? = null
    private var locationPresenter: LocationPresenter? = null
    private var homeViewModel: HomeViewModel? = null
    private var searchViewModel: LocationSource? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var searchController: ZoneController? = null
    private var snapLocationHelper: CameraViewModel? = null
    private var combinedLocations: ArrayList<LocationData>? = null
    private var toolbar: View? = null
    private var confirmWayPointsButton: AppCompatTextView? = null
    private var contentView: View? = null
    private var userInfoView: OneUserInformationView? = null
    private var actionCallback: ErrorDialog? = null
    private var favouriteScreen: FavouriteFragment.FavouriteScreen = FavouriteFragment.FavouriteScreen.NONE
    private var favouriteType: FavouriteType = FavouriteType.NONE
    private var mapController2: MapPinController? = null
    private var dataLoaded = false
    private var dropScreenSource: String? = null
    private var addingStop: Boolean = false
    private var pendingScreenState: String? = null
    /**
     * While this is "zone_collapsed", showPickupLocation ignores new pickups, so a chosen zone is
     * not overwritten.
     */
    private var zoneState: String = "unset"
    private var lastScreenState: String = "unset"
    private var pickupLocation: LocationData? = null

    /**
     * Pairs a position with its location. The location may be null, so readers must check it.
     */
    private class IndexedLocation(val index: Int, val location: LocationData?)

    private fun showWayPointsState(transition: String) {
        /**
         * The floating panel shows only when combinedLocations holds valid data. Otherwise the
         * clear button is hidden along with it.
         */
        if (!StringUtils.isValid(combinedLocations)) {
            floatingView?.visibility = View.GONE
            clearButton?.visibility = View.GONE
        } else floatingView?.visibility = View.VISIBLE
        zoneContainer?.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        bottomSheetBehavior?.run {
            // isHideable is set before the state. A non-hideable sheet does not accept
            // STATE_HIDDEN. skipCollapsed stops a hide from resting at the collapsed height.
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        setFullEmptyViewHeight(0)
        val time = floatingView?.findViewById<AppCompatTextView>(R.id.waiting_time_text)
        /**
         * The button is looked up again on each call. Its clicks go to this fragment's
         * DebounceClickListener.
         */
        confirmWayPointsButton = floatingView?.findViewById(R.id.btn_confirm_way_points)
        time?.text = buildWaitingTimeText()
        confirmWayPointsButton?.visibility = View.VISIBLE
        confirmWayPointsButton?.setOnClickListener(this)
    }

    private fun showZoneCollapsedState(transition: String) {
        applySearchBarState()
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        locationButton.visibility = View.GONE
        zoneContainer?.visibility = View.VISIBLE
        backButton.visibility = View.VISIBLE
        bottomSheetBehavior?.run {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        updateMaxHeight("zone_collapsed")
        toggleZoneHeader("zone_collapsed")
    }

    private fun showZoneIntroState(transition: String) {
        scrimView.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        locationButton.visibility = View.GONE
        backButtonRounded.visibility = View.VISIBLE
        zoneContainer?.visibility = View.VISIBLE
        bottomSheetBehavior?.run {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        // The zone intro flag is set before the model is applied, so the pickup bar is drawn with
        // it.
        searchBarListener?.pickupInfo?.setZoneIntro(true)
        searchBarListener?.let {
            searchPanel.applyStateWithModel(
                OneLocationSearchBar.State.Pickup,
                it
            )
        }
        // This runs after the state is applied, so the pickup bar ends up inactive.
        searchPanel.locationPickupAddressBar?.setInactive()
        updateMaxHeight("zone_intro")
        toggleZoneHeader("zone_intro")
    }

    private fun showPickupPin(latLng: LatLng) {
        val pin = pickupPin
        // The marker is created on first use and moved after that. Its reference arrives later
        // through the observed marker data, tied to this fragment's lifecycle.
        if (pin == null) {
            val markerData = mapController?.addMarker(MarkerOptions2().apply {
                layout(R.layout.pickup_pin)
                position(latLng)
                // A 0.5, 0.5 anchor centres the pin image on the point.
                anchor(0.5f, 0.5f)
            })
            markerData?.observe(this) { pickupPin = it }
        } else {
            pin.setPosition(latLng)
        }
        updateLocationButton(latLng)
    }

    // Selects the zone containing the given point and uses it as pickup; clears the zone otherwise.
    private fun resolvePickupZone(
        latLng: LatLng?
    ): Boolean {
        // A match makes the pickup the zone's name and its lat/lng, not the point passed in. The
        // result is true only when a zone matched.
        val pickupLocationData = ZoneLookup.findZone(latLng, searchController?.getZones())
        val matchedZone = pickupLocationData?.zone
        return if (StringUtils.isValid(matchedZone)) {
            searchController?.selectZone(matchedZone?.id)
            applyLocation(
                LocationData(
                    matchedZone?.name, matchedZone?.let {
                        LatLng(
                            it.lat,
                            matchedZone.lng
                        )
                    }
                ), "pickup"
            )
            true
        } else {
            searchController?.clearZone()
            false
        }
    }

    private fun showPickupLocation(location: LocationData) {
        // In "zone_collapsed" the zone decides the pickup, so the incoming location is dropped.
        if ("zone_collapsed" != zoneState) {
            searchViewModel?.setPickupLocation(location)
            searchPanel.clearSelectedBar("pickup")
            applyLocation(location, "pickup")
            updateLocationButton(location.latLng)
        }
    }

    private fun showFavouriteDialog(location: LocationData?) {
        // A null location shows no dialog. The argument keys tell the dialog which screen and
        // favourite type it serves.
        if (location != null) {
            val dialogFragment = OneFavouriteDialogFragment()
            val args = Bundle()
            args.putSerializable("favourite_screen", favouriteScreen)
            args.putSerializable("favourite_type", favouriteType)
            dialogFragment.arguments = args
            dialogFragment.setLocation(location, servicesViewModel)
            dialogFragment.setFavouriteListener(this)
            dialogFragment.show(childFragmentManager, null)
        }
    }

    private fun requestRoute(
        transition: String, fromScreen: String
    ) {
        var mapAction: CameraCallback? = null
        // The camera action is set only in edit-pickup mode with a known target. In every other
        // case applyScreenState receives null.
        if (isEditPickupMode) {
            val boundsPoints = ArrayList<LatLng>()
            searchViewModel?.getCurrentLatLng()?.let { boundsPoints.add(it) }
            searchViewModel?.getTargetLatLng()?.let { boundsPoints.add(it) }
            if (searchViewModel != null) {
                val destination = searchViewModel?.getTargetLatLng()
                if (destination != null) {
                    mapAction = CameraCallback {
                        animateToLocation(destination)
                    }
                }
            }
        }
        applyScreenState(transition, fromScreen, mapAction)
    }

    private fun showMessageDialog(message: String, source: String) {
        notifyController(message, source, false)
    }

    private fun showOkDialog(title: String, message: String) {
        // Any dialog already showing is dismissed first, so only one is visible at a time.
        if (actionCallback != null && actionCallback?.isShowing() == true) actionCallback?.dismiss()
        actionCallback?.show(title, message, getString(R.string.text_ok_caps))
        actionCallback?.setOnOkClickListener {
            dismissCallback
        }
    }

    private fun switchScreenState(screenState: String, source: String) {
        // Dispatch depends on source, not screenState. An unmatched source changes nothing.
        when (source) {
            "way_points_collapsed" -> showWayPointsState(screenState)
            "places_expanded" -> showPlacesExpandedState(screenState)
            "unset" -> hideConfirmPanel(screenState)
            "zone_collapsed" -> showZoneCollapsedState(screenState)
            "confirm_location" -> hideSearchSheet(screenState)
            "places_collapsed" -> showPlacesCollapsedState(screenState)
        }
    }

    private fun updateSearchBarState(
        screenState: String, transition: String
    ) {
        updateFtuxVisibility(transition)
        updateSearchPanelMargins(transition)
        val ui: OneLocationSearchBar.UiModel? = configureSearchBar()
        // A null model leaves the search bar as it is. An unknown transition falls back to the
        // Pickup layout.
        if (ui != null) {
            when (transition) {
                "pickup" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.Pickup, ui)
                "pickup_way_points" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.PickupAndWayPoints, ui)
                "drop" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.Drop, ui)
                "pickup_drop" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.PickupAndDrop, ui)
                else -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.Pickup, ui)
            }
        }
    }

    private fun handleScreenStateChange(
        transition: String, screenState: String
    ) {
        val pickup = searchViewModel?.getPickupLocation()
        when (screenState) {
            "pickup" -> {
                if (isEditPickupMode) mapController2?.setPickupMode(true) else refreshRideList()
                showPickupMarker()
                // The cast allows a null value, which is passed on to showSearchResults.
                val results = searchViewModel?.getPickupResults()?.value as SearchResults?
                showSearchResults(results)
                showPickupSearch()
                val matchedZone = searchController?.getSelectedZone()
                // With a zone selected, the query is cleared and the zone is reapplied at the
                // pickup lat/lng. If the last map point is inside a zone, the screen moves to
                // "zone_collapsed".
                if (StringUtils.isValid(matchedZone)) {
                    searchController?.setZoneQuery("")
                    matchedZone?.let {
                        applyZone(
                            it,
                            getLatLngForType("pickup")
                        )
                    }
                    if (resolvePickupZone(searchViewModel?.getLastMapLatLng()))
                        searchViewModel?.getScreenState()?.b("zone_collapsed")
                }
                val pickupLatLng: LatLng? = searchViewModel?.getCurrentLatLng()
                // The route line needs both the pickup and the current lat/lng, and is skipped
                // while discovery is enabled.
                if (pickup != null && pickupLatLng != null) {
                    if (!discoveryEnabled) drawRouteLine(
                        pickupLatLng,
                        pickup.mLatLng
                    )
                    showLocationOnMap(pickup, "pickup")
                }
            }
            "drop" -> {
                mapController2?.setPickupMode(false)
                clearPickupMarker()
                val results = searchViewModel?.getDropResults()?.value as SearchResults?
                showSearchResults(results)
                setupDropSearch()
                // Adding a stop stops zone tracking and removes the drop markers, so the new stop
                // is picked on a clear map.
                if (addingStop) {
                    stopZoneTracking()
                    clearDropMarker()
                    clearMarkers2()
                }
                searchViewModel?.getDropLocation()?.let { showLocationOnMap(it, "drop") }
            }
            "way_points" -> {
                // Only the pickup gets a marker here. Stops without a name are then marked before
                // the route title is set.
                pickup?.let { showMarker(it.latLng) }
                cancelLocationAnimation()
                markUnnamedStops()
                titleText.setText(R.string.your_route)
            }
        }
    }

    private fun showInfoBanner(
        title: String, message: String
    ) {
        val context = context
        // The context is null once the fragment is detached. In that case the banner is skipped.
        if (context != null) {
            val color = ContextCompat.getColor(context, R.color.dk_black_21)
            userInfoView?.setContentWithImage(R.drawable.ico_error_outline_plain, title, color, message)
        }
    }

    companion object

}
