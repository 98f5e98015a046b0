package yoda.olaone.search

import android.text.Editable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.lorvinor.customer.ui.search.SearchLocationType
import com.lorvinor.customer.utils.NetworkUtils
import com.lorvinor.customer.utils.SimpleTextWatcher
import com.brasanix.ola_finance.utils.FinanceUtils
import common.click.DebounceClickListener
import daltetia.olaone.location.OneLocationDropAddressBar
import daltetia.olaone.location.OneLocationPickupAddressBar
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.location.OneLocationWayPointsAddressBar
import daltetia.olaone.search.listener.OneSearchListener
import platform.map.camera.listener.MapListener
import platform.text.StringUtils
import yoda.olaone.rideservice.favourite.FavouriteType
import yoda.olaone.utils.LocationHelper
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchController
import yoda.rearch.core.rideservice.search.SearchListener
import yoda.rearch.core.rideservice.search.SearchPresenter
import yoda.rearch.map.MapController
import yoda.rearch.map.utils.CameraOptions
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.TextUtil

class OneSearchFragment : BaseFragment(), DebounceClickListener, MapListener, SearchListener,
        OneSearchListener, FavouriteListener, BackPressHandler, FinanceUtils.Callback {

    private var mapController: MapController? = null
    private var allowDropEdit: Boolean = false
    private lateinit var locationButton: AppCompatImageView
    private lateinit var searchRecyclerView: RecyclerView
    private var contentView: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private lateinit var topBarLayout: View
    private var isDropDisabled: Boolean = false
    private var isReorderEnabled: Boolean = false
    private var zoneContainer: ViewGroup? = null
    private var searchBarData: OneLocationSearchBar.UiModel? = null
    private var combinedLocations: ArrayList<LocationData>? = null
    private lateinit var confirmLocation: AppCompatTextView
    private var skipButton: AppCompatTextView? = null
    /**
     * Index into recentLocations of the way point shown in the drop bar; it must be in range when
     * configureSearchBar runs in the way_points state.
     */
    private var editingWayPointIndex = 0
    private var pendingSelection: IndexedLocation? = null
    private var searchController: SearchController? = null
    private var searchPresenter: SearchPresenter? = null
    private var bottomPanelView: View? = null
    private lateinit var activity: NewMainActivity
    private var bottomBarView: View? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var locationSource: LocationSource? = null
    private var currentScreen = ""
    private var maxStops = 2
    /**
     * "unset" matches none of the screen states or modes compared below, so no branch is taken
     * until a real value is assigned.
     */
    private var lastScreenState = "unset"
    private var favouriteType = FavouriteType.NONE
    private val savedLocations = ArrayList<LocationData>()
    private var recentLocations = ArrayList<LocationData>()
    private var searchMode = "unset"

    /**
     * Pairs a location with its position in a list; handlePendingLocation stores -1 for a pickup
     * selection held back while the pickup hint shows.
     */
    private class IndexedLocation(val index: Int, val location: LocationData)

    companion object

    private fun getTopBarBottom(): Float = topBarLayout.bottom.toFloat()

    /**
     * Callbacks are cleared before release so nothing is delivered to this fragment during
     * teardown.
     */
    private fun releaseObservers() {
        mapController?.getMapEvents()?.removeObservers(this)
        searchController?.clearCallbacks()
        searchController?.release()
    }

    private fun getMainActivity(): NewMainActivity = requireActivity() as NewMainActivity

    // Centres the map on the current location and uses it for whichever field (pickup or drop) is active.
    private fun handlePendingLocation() {
        // latLng may be null when there is no locationSource; it is passed on to the camera and
        // LocationData unchanged.
        val latLng = locationSource?.getCurrentLatLng()
        mapController?.moveCamera(CameraOptions.Builder().apply {
            duration(300)
            target(latLng)
            zoom(15.0f)
        }.build())
        // The address is left empty; the bar is put into loading and given a substitute address
        // below.
        val locationData = LocationData("", latLng, SearchLocationType.CURRENT)
        val activeField = locationSource?.getActiveField()?.value
        if (activeField != null) {
            // The connection check runs only when some field is active.
            NetworkUtils.checkConnection(activity)
            if ("pickup".equals(activeField, ignoreCase = true)) {
                SearchAnalytics.trackCurrentLocationSelected("pickup_review_screen".equals(currentScreen, ignoreCase = true))
                // On the pickup review screen the result opens directly, skipping the loading
                // state and substitute address.
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    openPickupResult(locationData, true)
                } else {
                    // While the hint should show, the selection is held in pendingSelection and a
                    // message is scheduled instead of refreshing services now.
                    if (shouldShowPickupHint()) {
                        pendingSelection = IndexedLocation(-1, locationData)
                        scheduleHandlerMessage(locationData, 1004)
                    } else {
                        refreshServices(true)
                        servicesViewModel?.getDropLocationLiveData()?.b(locationData)
                    }
                    setSearchBarLoading("pickup")
                    setAddressSubstitute(locationData.mLatLng, "pickup")
                }
            } else if ("drop".equals(activeField, ignoreCase = true)) {
                servicesViewModel?.updateLocationList(locationData)
                setSearchBarLoading("drop")
                setAddressSubstitute(locationData.mLatLng, "drop")
            }
        }
    }

    // Fills the search bar model: pickup and drop fields, the way-point list and their callbacks.
    private fun configureSearchBar(): OneLocationSearchBar.UiModel? {
        searchBarData?.pickupInfo = OneLocationSearchBar.UiModel.PickupInfo()
        searchBarData?.pickupInfo?.hint = getString(R.string.location_hint)
        val pickupAddress = getPickupAddress()
        // With no pickup address text, a substitute string is shown so the field is never blank.
        if (TextUtil.hasText(pickupAddress)) {
            searchBarData?.pickupInfo?.address = pickupAddress
        } else {
            searchBarData?.pickupInfo?.address = getString(R.string.pickup_address_substitute)
        }
        val isLowGps = StringUtils.isEqual("low_gps", currentScreen)
        // Only ever set to true here; pickupInfo is rebuilt on every call.
        if (isLowGps || isEditPickupMode()) {
            searchBarData?.pickupInfo?.disabled = true
        }
        searchBarData?.pickupInfo?.crossClickListener = object : OneLocationPickupAddressBar.CrossClickListener {
            override fun onCrossClick() {
                locationSource?.getSheetState()?.b("places_expanded")
                searchPanel.resetPickupBar()
            }
        }
        searchBarData?.pickupInfo?.readOnlyClickListener = object : OneLocationPickupAddressBar.ReadOnlyClickListener {
            override fun onReadOnlyClick() {
                refreshSearchView()
            }
        }
        searchBarData?.pickupInfo?.focusListener = object : OneLocationPickupAddressBar.FocusListener {
            override fun onFocus(text: CharSequence?) {
                if (searchPanel.locationDropAddressBar?.dropTag == null) {
                    searchPanel.focusTv("pickup")
                    // Focus searches at once with a 0 ms delay, while typing waits 500 ms so that
                    // each keystroke does not start a search.
                    onSearchRequested(text.toString(), 0L, false, "pickup")
                }
            }
        }
        searchBarData?.pickupInfo?.textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                if (searchPanel.locationPickupAddressBar?.pickupTag == null) {
                    onSearchRequested(editable.toString(), 500L, false, "pickup")
                }
            }
        }

        searchBarData?.markChanged(true)
        searchBarData?.dropInfo = OneLocationSearchBar.UiModel.DropInfo()
        searchBarData?.dropInfo?.hint = activity.getString(R.string.enter_destination)
        val currentAddress = getCurrentAddress()
        // In the way_points state, the drop bar shows the way point being edited and never the
        // current address.
        if (StringUtils.isEqual(lastScreenState, "way_points")) {
            if ("drop" == searchMode) {
                val address = recentLocations[editingWayPointIndex].address
                // The "Add a stop" placeholder row leaves the address unset, so the hint shows
                // instead.
                if (!StringUtils.isEqual(address, "Add a stop")) {
                    searchBarData?.dropInfo?.address = LocationHelper.getDisplayAddress(recentLocations[editingWayPointIndex])
                }
            }
        } else if (currentAddress != null) {
            searchBarData?.dropInfo?.address = currentAddress
        }
        searchBarData?.dropInfo?.crossClickListener = object : OneLocationDropAddressBar.CrossClickListener {
            override fun onCrossClick() {
                dispatchPendingAction()
            }
        }
        searchBarData?.dropInfo?.readOnlyClickListener = object : OneLocationDropAddressBar.ReadOnlyClickListener {
            override fun onReadOnlyClick() {
                dispatchPendingAction()
            }
        }
        searchBarData?.dropInfo?.focusListener = object : OneLocationDropAddressBar.FocusListener {
            override fun onFocus(text: CharSequence?) {
                if (searchPanel.locationDropAddressBar?.dropTag == null) {
                    searchPanel.focusTv("drop")
                    onSearchRequested(text.toString(), 0L, false, "drop")
                }
            }
        }
        searchBarData?.dropInfo?.textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                if (searchPanel.locationDropAddressBar?.dropTag == null) {
                    onSearchRequested(editable.toString(), 500L, false, "drop")
                }
            }
        }
        // Adding a stop is hidden while already in the way_points state, even if LocationHelper
        // allows it.
        searchBarData?.dropInfo?.addStopVisible =
                LocationHelper.isAddStopAllowed(currentScreen, allowDropEdit) && !StringUtils.isEqual(lastScreenState, "way_points")
        searchBarData?.dropInfo?.disabled = isDropDisabled
        searchBarData?.dropInfo?.addStopClickListener = object : OneLocationDropAddressBar.AddStopClickListener {
            override fun onAddStopClick() {
                onZoneReset()
            }
        }

        searchBarData?.wayPointsInfo = OneLocationSearchBar.UiModel.WayPointsInfo()
        // Caps the number of way points the bar accepts; it defaults to 2.
        searchBarData?.wayPointsInfo?.maxWayPoints = maxStops
        searchBarData?.wayPointsInfo?.reorderable = isReorderEnabled
        searchBarData?.wayPointsInfo?.addDropClickListener = object : OneLocationWayPointsAddressBar.AddDropClickListener {
            override fun onAddDrop(position: Int) {
                onZoneSelected(position)
            }
        }
        searchBarData?.wayPointsInfo?.deleteDropClickListener = object : OneLocationWayPointsAddressBar.DeleteDropClickListener {
            override fun onDeleteDrop(position: Int) {
                applyWaitingState(position)
            }
        }
        searchBarData?.wayPointsInfo?.swapDropsClickListener = object : OneLocationWayPointsAddressBar.SwapDropsClickListener {
            override fun onSwapDrops(from: Int, to: Int) {
                onZoneRange(from, to)
            }
        }
        searchBarData?.wayPointsInfo?.swapAnimationListener = object : OneLocationWayPointsAddressBar.SwapAnimationListener {
            override fun onSwapAnimation(from: Int, to: Int) {
                forwardZoneRange(from, to)
            }
        }
        searchBarData?.wayPointsInfo?.pickupWayPoints = LocationHelper.toWayPoints(combinedLocations)
        searchBarData?.wayPointsInfo?.dropWayPoints = LocationHelper.toWayPoints(recentLocations)
        searchBarData?.wayPointsInfo?.savedWayPoints = LocationHelper.toWayPoints(savedLocations)
        // If searchBarData is null, every assignment above is skipped and null is returned.
        return searchBarData
    }

    private fun updateConfirmAndLocationButtons() {
        // The confirm button is hidden only in the pickup way-points mode.
        if ("pickup_way_points" == searchMode) {
            confirmLocation.visibility = View.GONE
        } else {
            confirmLocation.visibility = View.VISIBLE
        }
        // The results list is shown and the zone container hidden in every mode.
        searchRecyclerView.visibility = View.VISIBLE
        zoneContainer?.visibility = View.GONE
        // The current-location button shows only outside drop search, the drop screen, pickup
        // way-point mode and pickup editing.
        if ("drop" != searchMode && "drop" != lastScreenState
                && "pickup_way_points" != searchMode && !isEditPickupMode()) {
            locationButton.visibility = View.VISIBLE
        } else {
            locationButton.visibility = View.GONE
        }
    }
}
