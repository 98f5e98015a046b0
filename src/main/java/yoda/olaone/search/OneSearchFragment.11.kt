package yoda.olaone.search

import actionkit.listener.ActionListener
import android.location.Geocoder
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.BitmapDescriptorFactory
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.Marker
import com.google.android.m4b.maps.model.MarkerOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.analytics.ScreenTracker
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.SearchPlace
import com.lorvinor.customer.ui.FragmentCallback
import com.lorvinor.customer.ui.search.SearchLocationType
import com.lorvinor.customer.utils.AppUtils
import com.brasanix.ola_finance.utils.FinanceUtils
import corekit.module.common.listener.ModuleListener
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.widget.listener.WidgetListener
import org.parceler.Parcels
import yoda.olaone.rideservice.favourite.FavouriteType
import yoda.rearch.core.AppStateViewModel
import yoda.rearch.core.LiveDataUtils
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.SearchResultsHelper
import yoda.rearch.core.rideservice.search.SearchViewHandler
import yoda.rearch.core.rideservice.snaplocation.SnapLocationViewModel
import yoda.rearch.map.LocationCircle
import yoda.rearch.map.MapController
import yoda.rearch.map.utils.CameraUpdateModel
import yoda.rearch.map.utils.MapMovedState
import yoda.ui.LockableBottomSheetBehavior
import java.util.ArrayList
import java.util.Locale

class OneSearchFragment : BaseFragment(), ActionListener, ModuleListener, SearchCallback, WidgetListener,
    FavouriteListener, FragmentCallback, FinanceUtils.Callback {

    private var mapController: MapController? = null
    private var accuracyRadius = 0f
    private var mapController2: LocationCircle? = null
    private var bookingId: String? = null
    private var pickupLocation: LocationData? = null
    private lateinit var zoneRecyclerView: RecyclerView
    private var searchAdapter: OneSearchAdapter? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private var bottomSheetView: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var sourceScreen: String? = null
    private var isFirstLaunch = false
    private var dropAddress: String? = null
    private var searchBarListener: OneLocationSearchBar.SearchBarModel? = null
    private var combinedLocations: ArrayList<LocationData>? = null
    private var dropScreenSource: String? = null
    private var titleTextView: AppCompatTextView? = null
    private var addingStop = false
    private var pendingSelection: IndexedLocation? = null
    private var searchHelper: SearchResultsHelper? = null
    private var dialogController: SearchViewHandler? = null
    private lateinit var activity: NewMainActivity
    private var mainViewModel: AppStateViewModel? = null
    private var footerView: View? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var locationSource: OneSearchViewModel? = null
    private var snapLocationHelper: SnapLocationViewModel? = null
    private var favouriteScreen = FavouriteFragment.FavouriteScreen.NONE
    private var currentScreen = ""
    private var zoneState = "unset"
    private var lastScreenState = "unset"
    private var favouriteType = FavouriteType.NONE
    private val wayPoints = ArrayList<LocationData>()
    private var searchMode = "unset"

    /**
     * Pairs an adapter position with its location. The location is null while a coordinate lookup
     * for that row is still pending.
     */
    private class IndexedLocation(val index: Int, val location: LocationData?)

    companion object

    override fun onViewSetup(mode: Int) {
        super.onViewSetup(mode)
        pushCurrentLocation()
        val arguments = arguments
        if (arguments != null) {
            dropAddress = arguments.getString("search_query")
            // A missing key yields null, and a value of another type throws ClassCastException.
            // NONE leaves the default in place.
            val type = arguments.get("favourite_type") as FavouriteType?
            if (type != null && type != FavouriteType.NONE) {
                favouriteType = type
            }
            // buildStopList runs after this, so it sees the unwrapped way points.
            combinedLocations = Parcels.unwrap(arguments.getParcelable("way_points"))
            dropScreenSource = arguments.getString("service_type")
            buildStopList()
            val searchFlowType = arguments.getString("search_flow_type")
            if (searchFlowType != null) {
                searchMode = searchFlowType
                // addingStop is true only for the "pickup_way_points" flow and false for every
                // other flow value.
                addingStop = "pickup_way_points" == searchFlowType
                pushSelectedLocation(searchMode, searchFlowType)
            }
            // This runs even when no flow type was given, in which case null is passed.
            locationSource?.getSearchFlowType()?.b(searchFlowType)
            val searchFocus = arguments.getString("search_focus")
            // resetFlow runs before showSearchResults, so results are shown on a reset flow.
            resetFlow()
            if (searchFocus != null) {
                showSearchResults(Parcels.unwrap(arguments.getParcelable("search_req_loc")), searchFocus)
            }
            locationSource?.getSearchFocus()?.b(searchFocus)
            SearchAnalytics.trackSearchScreenOpened(
                searchFocus,
                currentScreen,
                AppUtils.formatServiceType(dropScreenSource),
                bookingId
            )
            val screen = arguments.get("favourite_screen") as FavouriteFragment.FavouriteScreen?
            if (screen != null) {
                favouriteScreen = screen
            }
        }
        ScreenTracker.trackScreen("search screen")
        val stateName = getArguments()?.getString("search_screen_state")
        // Only "way_points_collapsed" stops search tracking. Other values and a missing value
        // leave it running.
        if (stateName?.isNotEmpty() == true && "way_points_collapsed" == stateName) {
            stopSearchTracking()
        }
        // Receives the previous zoneState together with the new name, because zoneState is
        // overwritten on the next line.
        stateName?.let { updateSearchBarState(zoneState, it) }
        // With no state argument, the previous zoneState is kept.
        zoneState = if (stateName == null) zoneState else stateName
        locationSource?.getScreenState()?.b(zoneState)
        if (hasPickupLatLng()) {
            showConfirmLoading()
        }
        if (isPickupFlow()) {
            locationSource?.getPlaceResult()?.observe(this, Observer { place -> handlePlaceResponse(place) })
            // The camera and the accuracy circle move only when pickup data, map location and
            // pickupLocation are all present. The map is zoomed to 16.5 over 300 ms.
            if (locationSource?.getPickupData() != null && locationSource?.getMapLocation() != null && pickupLocation != null) {
                locationSource?.getMapLocation()?.mLatLng?.let { animateCamera(it, 16.5f, 300) }
                mapController2?.apply {
                    setVisible(true)
                    val location = pickupLocation?.mLatLng
                    update(location, getStyle(), accuracyRadius)
                    resetConfirmButton()
                }
            }
        }
    }

    private fun selectLocation(place: SearchPlace, index: Int, source: String?) {
        hideKeyboard()
        SearchAnalytics.trackLocationSelected(
            lastScreenState,
            place.locationType.name.lowercase(Locale.getDefault()),
            place.placeId,
            AppUtils.getActivityInfo(activity),
            searchPanel.pickupText,
            index,
            currentScreen,
            dropScreenSource,
            bookingId,
            locationSource?.let {
                it.getSearchText(lastScreenState, searchPanel)
            },
            source
        )
        // Results without coordinates are resolved before use
        if (place.lat == 0.0 && place.lng == 0.0) {
            // The lookup used depends on the search focus, not on lastScreenState, which the
            // branches below use. If the focus is neither pickup nor drop, nothing is resolved and
            // the row is not marked as selected.
            if ("pickup".equals(locationSource?.getSearchFocus()?.value, ignoreCase = true)) {
                // The index is stored with a null location, so the adapter can highlight the
                // tapped row while the lookup is running.
                pendingSelection = IndexedLocation(index, null)
                pendingSelection?.index?.let { searchAdapter?.setSelectedPosition(it) }
                requestPickupGeocode(place)
            } else if ("drop".equals(locationSource?.getSearchFocus()?.value, ignoreCase = true)) {
                pendingSelection = IndexedLocation(index, null)
                pendingSelection?.index?.let { searchAdapter?.setSelectedPosition(it) }
                geocodeDrop(place)
            }
            // Returns for any zero-coordinate result, even when no lookup was started. In that
            // case only the analytics event above is recorded.
            return
        }
        val latLng = LatLng(place.lat, place.lng)
        val location = LocationData(
            place.address,
            latLng,
            place.name,
            place.itemType.equals("FavouriteList", ignoreCase = true),
            place.locationType,
            place.resultType,
            place.type,
            place.placeId
        )
        // Choosing a row in pickup state updates the view model, the map and the search bar before
        // deciding where to go next: review result, edit dialog, or closing the search.
        if ("pickup".equals(lastScreenState, ignoreCase = true)) {
            // In favourite mode the pickup is stored and the dialog is shown, but the map is not
            // moved and services are not refreshed.
            if ("favourite" == searchMode) {
                setPickupLocation(location)
                showFavouriteDialog(location)
            } else {
                locationSource?.setPickup(location)
                moveMapTo(latLng, false)
                applyLocation(location, "pickup")
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    openPickupResult(location, true)
                } else if (isEditPickupMode()) {
                    pendingSelection = IndexedLocation(index, location)
                    pendingSelection?.index?.let { searchAdapter?.setSelectedPosition(it) }
                    showDropPickupEdit(location, 1004)
                } else {
                    refreshServices(true)
                    servicesViewModel?.getSelectedPickup()?.b(location)
                    finishSearch()
                }
            }
        } else if ("drop".equals(lastScreenState, ignoreCase = true)) {
            SearchAnalytics.trackDropSelected(
                dropScreenSource,
                place.fullAddress,
                if (place.locationType.name.isNullOrEmpty()) "" else place.locationType.name.lowercase()
            )
            // When adding a stop, the drop is only appended. The drop field, map, marker and
            // recents stay unchanged, and the search screen stays open.
            if (addingStop) {
                addDropLocation(location)
            } else {
                updateAddress(location)
                locationSource?.setDrop(location)
                servicesViewModel?.setDropLocation(location)
                animateMapToLatLng(latLng, false, "drop")
                showLocationMarker(location)
                applyLocation(location, "drop")
                // The recent drop is saved along with the current pickup coordinates. If no pickup
                // is set yet, null is passed.
                locationSource?.saveRecentDrop(
                    PreferenceManager.getDefaultSharedPreferences(context),
                    place,
                    servicesViewModel?.getPickupLocation()?.value?.mLatLng
                )
                finishSearch()
            }
        }
    }

    /**
     * updates the search bar for the selected location
     *
     * @param data   [LocationData]
     * @param source drop/ pickup
     */
    private fun applyLocation(data: LocationData?, source: String) {
        if ("pickup" == source) {
            // For pickup, the bar state is reset only in favourite mode or the pickup flow. For
            // drop, it is always reset.
            updatePickupBar(data)
            if ("favourite" == searchMode || isPickupFlow()) {
                resetPickupBarState()
            }
        } else if ("drop" == source) {
            updateSearchBar(data, false)
            resetPickupBarState()
        }
    }

    private fun restoreLocationEvent() {
        val arguments = arguments
        if (arguments != null) {
            val data: LocationData? = Parcels.unwrap(arguments.getParcelable("search_req_loc"))
            openPickupResult(data, false)
        }
    }

    private fun moveToScreen(resultType: String) {
        val latLng = getLatLngForType(lastScreenState)
        if (latLng != null) {
            moveMapTo(latLng, false)
        }
        restoreScreen(resultType)
    }

    private fun onLocationPicked(location: LocationData?) {
        showDropPickupEdit(location, 1003)
    }

    private fun onMapMovement(state: MapMovedState?) {
        onLocationPicked(locationSource?.getPickupData())
    }

    private fun onLocationEvent(location: LocationData) {
        onLocationSelectedCallback(location)
    }

    /**
     * updates content and ui of search bar
     *
     * @param location [LocationData]
     */
    private fun updateSearchBar(location: LocationData?, isFixed: Boolean) {
        // A null location, a null address or an empty address all clear the drop field.
        if (location != null && location.mAddress?.isEmpty() == false) {
            searchBarListener?.getDropField()?.setText(location.displayAddress)
        } else {
            searchBarListener?.getDropField()?.setText("")
        }
        searchPanel.updateState(searchBarListener, isFixed)
    }

    private fun collapseSheet() {
        dialogController?.refresh()
    }

    private fun expandSheet() {
        dialogController?.refresh()
    }

    private fun showMarker(location: LatLng) {
        // The old drop marker is cleared first, so only one is shown. The camera follows once the
        // new marker has been added.
        clearDropMarker()
        val options = MarkerOptions().position(location).a(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(2131232916))
        LiveDataUtils.observeOnce(mapController?.addMarker(options)) { marker -> animateToMarker(marker) }
    }

    private fun animateToMarker(marker: Marker?) {
        // With no marker or no map controller, the camera stays where it is. Otherwise it pans to
        // the marker over 500 ms.
        if (marker != null && mapController != null) {
            val position = CameraUpdateModel.Builder().apply {
                setTarget(marker.position)
                setAnimate(true)
                setDuration(500)
            }.build()
            mapController?.moveCamera(position)
        }
    }

    private fun onFragmentResumed() {
        closeSearchScreen()
    }

    private fun moveMapToScreenLocation(latLng: LatLng?, updateZoom: Boolean) {
        animateMapToLatLng(latLng, updateZoom, lastScreenState)
    }

    private fun onScreenStateChanged(newScreenState: String) {
        val latLng = getLatLngForType(lastScreenState)
        if (latLng != null) {
            moveMapTo(latLng, false)
        }
        notifyController(newScreenState)
    }

    /**
     * Center map to specified {@param location}
     *
     * @param location
     * @param source
     */
    private fun showLocationOnMap(location: LocationData, source: String?) {
        followMapMovement(location.latLng, source)
    }

    /**
     * updates address substitute
     *
     * @param position [LatLng]
     */
    private fun setAddressSubstitute(position: LatLng, source: String?) {
        val geoCoder = Geocoder(context, Locale.getDefault())
        if ("pickup" == source) {
            // The selection is reset only in the pickup flow, and before the reverse geocode
            // starts.
            if (isPickupFlow()) resetSelection()
            locationSource?.reverseGeocodePickup(position, geoCoder, getString(R.string.pickup_address_substitute))
        } else if ("drop" == source) {
            locationSource?.reverseGeocodeDrop(position, geoCoder, getString(R.string.drop_address_substitute))
        }
    }

    private fun followMapMovement(position: LatLng, source: String?) {
        val cameraUpdate = CameraUpdateModel.Builder().apply {
            setTarget(position)
            setAnimate(true)
            setDuration(300)
        }.build()
        val discoveryPlace = mapController?.moveCamera(cameraUpdate)
        // The address substitute is requested only after the camera move reports back. Each call
        // adds another observer tied to this fragment's lifecycle.
        discoveryPlace?.observe(this, Observer<MapMovedState> { setAddressSubstitute(position, source) })
    }

    /**
     * Is search results are being shown under discovery screen
     */
    private fun isGoogleDiscoveryResult(location: LocationData?, searchType: Boolean): Boolean {
        // True only when all three hold: on the discovery screen, the result is a Google place,
        // and searchType is set.
        return ("discovery_screen".equals(currentScreen, ignoreCase = true)
                && SearchLocationType.GOOGLE == location?.type) && searchType
    }

    private fun onSnapLocation(location: LocationData?) {
        location?.let {
            val snapLocation = snapLocationHelper?.run {
                createSnapLocation(it.mLatLng, it.address, it.address)
            }
            snapLocation?.let {
                snapLocationHelper?.setSnapLocation(it)
                onLocationUpdated(it)
            }
            // These two calls run whenever a location was given, even if createSnapLocation
            // returned null.
            snapLocationHelper?.getSnapLocationLiveData()?.removeObservers(this)
            snapLocationHelper?.getSnapLocationLiveData()?.b(null)
        }
    }

    /**
     * Set custom margin to zone list
     */
    private fun setZoneRecyclerMargin(zoneCount: Int) {
        val layoutParams = zoneRecyclerView.getLayoutParams() as ConstraintLayout.LayoutParams
        val zeroDp: Int = resources.getDimension(R.dimen.dk_margin_0).toInt()
        val eightDp: Int = resources.getDimension(R.dimen.dk_margin_8).toInt()
        // Up to two zones get an 8dp bottom margin, and more get none. For example, 2 zones use
        // dk_margin_8 and 3 zones use dk_margin_0. The other margins keep their current values.
        val bottomMargin: Int = if (zoneCount <= 2) eightDp else zeroDp
        layoutParams.setMargins(
            layoutParams.leftMargin,
            layoutParams.topMargin,
            layoutParams.rightMargin,
            bottomMargin
        )
        zoneRecyclerView.setLayoutParams(layoutParams)
    }

    private fun onOldScreenRestored(oldScreenState: String) {
        restoreOldScreenState(oldScreenState)
    }

}
