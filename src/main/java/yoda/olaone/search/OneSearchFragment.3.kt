package yoda.olaone.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.BitmapDescriptor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.AppConfig
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.FragmentCallback
import com.lorvinor.customer.ui.search.SearchLocationType
import com.brasanix.ola_finance.utils.FinanceUtils
import common.ui.base.listener.ScreenCallback
import common.util.StringUtils
import daltetia.olaone.components.callback.ComponentListener
import daltetia.olaone.location.OneLocationSearchBar
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import mapsdk.listener.MapListener
import org.parceler.Parcels
import yoda.rearch.core.HomeViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.event.Event
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.KeypadView
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchItemListener
import yoda.rearch.core.rideservice.search.SearchTracker
import yoda.rearch.core.rideservice.search.WayPointTracker
import yoda.rearch.map.MapCameraController
import yoda.rearch.map.MapController
import yoda.rearch.map.MarkerMover
import yoda.ui.LockableBottomSheetBehavior

/**
 * Search screen for pickup, drop, stops and favourites, driving the search panel, the bottom sheet
 * and the map markers; searchMode picks the confirm flow and searchState picks which bar is open.
 */
class OneSearchFragment : BaseFragment(), MapListener, ScreenCallback, SearchItemListener, ComponentListener,
    FavouriteListener, FragmentCallback, FinanceUtils.Callback {

    private lateinit var searchPanel: OneLocationSearchBar
    private lateinit var animatedLineView: MarkerMover
    /**
     * Markers added to the map; clearMarkers removes each one from the map before emptying this
     * cache.
     */
    private var markerCache: HashMap<Int, MapController.MarkerInfo> = HashMap()
    private lateinit var snapNotSelectedIcon: BitmapDescriptor

    private var isMapReady: Boolean = false
    private var dataLoaded: Boolean = false
    /**
     * Checked against "trackride", "pickup_review_screen" and "low_gps" to choose where a
     * confirmed location goes.
     */
    private var currentScreen: String = ""
    private var backStackName: String = "pop_back_stack"
    private var animateTransition: Boolean = true
    /**
     * Compared against "pickup", "drop" and "favourite"; the default "unset" matches none of them,
     * so confirming falls through to the searchState checks.
     */
    private var searchMode: String = "unset"
    private var dropScreenSource: String? = null
    private var locationUpdateModel: AppConfig? = null

    private var floatingView: View? = null
    private var clearButton: AppCompatImageView? = null
    private lateinit var locationButton: AppCompatImageView
    private var selectedMarker: MapController.MarkerInfo? = null
    private var scrimView: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private lateinit var searchRecyclerView: RecyclerView
    private var zoneContainer: ViewGroup? = null

    private var pendingScreenState: String? = null

    private var analyticsEnabled: Boolean = false
    private var discoveryEnabled: Boolean = false

    private lateinit var confirmLocation: AppCompatTextView

    private lateinit var title: AppCompatTextView
    private var dropAddress: String? = null
    private var keypadView: KeypadView? = null
    private lateinit var skip: AppCompatTextView
    private var addingStop: Boolean = false


    private var recentLocations: ArrayList<LocationData> = ArrayList()
    private val savedLocations: ArrayList<LocationData> = ArrayList()
    private var combinedLocations: ArrayList<LocationData>? = null

    private var homeViewModel: HomeViewModel? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var searchViewModel: LocationSource? = null



    private var mapController2: MapCameraController? = null

    private fun showSearchListState(screenState: String) {
        floatingView?.visibility = View.GONE
        clearButton?.visibility = View.GONE
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.skipCollapsed = false
        confirmLocation.visibility = View.GONE
        zoneContainer?.visibility = View.GONE
        locationButton.visibility = View.GONE
        searchRecyclerView.visibility = View.VISIBLE
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // Only the two states below open a search; any other state leaves the list expanded with
        // no bar opened.
        if ("pickup" == searchViewModel?.searchState()?.value) {
            openPickupSearch()
        } else if ("drop" == searchViewModel?.searchState()?.value) {
            openDropSearch()
            // A pending drop address is applied 600 ms after the drop search opens, and only when
            // one is set.
            if (dropAddress != null) {
                handler.postDelayed({ applyPendingDropAddress(this) }, 600L)
            }
        }
    }

    private fun resetState() {
        resetSearchPanel()
        resetMapState()
        releaseObservers()
        resetBottomPadding()
        refreshLocationList()
        mapController2?.clear()
        resetPickupState()
        resetDropState()
        resetZoneState()
        clearMarkers()
    }

    private fun setupDropSearch() {
        resetMapState()
        searchPanel.getLocationPickupAddressBar()?.deactivate()

        if (isDropMode()) {
            searchPanel.getLocationDropAddressBar()?.activate()
        } else {
            searchPanel.getLocationDropAddressBar()?.select()
        }

        searchPanel.getLocationDropAddressBar()?.select()

        searchPanel.showDropSearch()
        updateSkipVisibility()

        // Coming from trackride always turns the transition animation on, whatever was set before.
        if ("trackride".equals(backStackName, true)) {
            animateTransition = true
        }

        // With analyticsEnabled the keypad is bound for the drop bar and skip is hidden; otherwise
        // the keypad is cleared.
        if (analyticsEnabled) {
            skip.visibility = View.GONE
            keypadView?.bind("drop", animateTransition)
        } else {
            keypadView?.clear()
        }

        title.setText(if (addingStop) R.string.add_a_stop else R.string.dest)
    }

    private fun clearMarkers() {
        if (!markerCache.isNullOrEmpty()) {
            for (markerInfo in markerCache.values) {
                markerInfo.marker?.remove()
            }
            markerCache.clear()
        }
        // Reset even when the cache was already empty, so no stale marker stays selected.
        selectedMarker = null
    }

    private fun showPickupSearch() {
        skip.visibility = View.GONE
        searchPanel.getLocationPickupAddressBar()?.activate()
        searchPanel.getLocationDropAddressBar()?.deactivate()
        searchPanel.showPickupSearch()

        // Favourite mode reuses the pickup bar but shows a generic title.
        if ("favourite" == searchMode) {
            title.setText(R.string.select_loc)
        } else {
            title.setText(R.string.one_pick_up_search_header)
        }

        if (analyticsEnabled) {
            keypadView?.bind("pickup", animateTransition)
        } else {
            keypadView?.clear()
        }
    }

    private fun deselectMarkerIfAny() {
        // Restores the unselected icon before the reference is dropped; with no selection this
        // does nothing.
        if (selectedMarker?.marker != null) {
            selectedMarker?.marker?.setIcon(snapNotSelectedIcon)
            selectedMarker = null
        }
    }

    private fun finishWithTracking() {
        finishSearch()
        SearchTracker.trackSearchClosed()
    }

    private fun hideConfirmPanel(screenState: String) {
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        zoneContainer?.visibility = View.GONE
        locationButton.visibility = View.GONE
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun sendWayPoints() {
        // Recent locations come before saved ones, and that order is kept in the list sent back.
        combinedLocations = ArrayList()
        combinedLocations?.addAll(recentLocations)
        combinedLocations?.addAll(savedLocations)

        // Locked stops are left out of the list sent back.
        val cleanLocations = ArrayList<LocationData>()
        // An empty list gives an empty result, which is still sent as the new way points.
        combinedLocations?.let { list ->
            if (list.size > 0) {
                var i = 0
                while (i < list.size) {
                    val locationData = list[i]
                    if (!locationData.getIsNotEditable()) {
                        cleanLocations.add(locationData)
                    }
                    i++
                }
            }
        }

        val bundle = Bundle()
        // Trackride also gets a way-points event alongside the update.
        if (StringUtils.isEqual("trackride", currentScreen)) {
            bundle.putParcelable("way_points", Parcels.wrap(cleanLocations))
            servicesViewModel?.updateWayPoints(cleanLocations)
            servicesViewModel?.wayPointsEvent()?.b(Event(cleanLocations))
        } else {
            servicesViewModel?.updateWayPoints(cleanLocations)
        }

        WayPointTracker.trackWayPointsUpdated()
        finishSearch()
    }

    private class IndexedLocation(val index: Int, val location: LocationData)

    private fun onConfirmLocation() {
        /**
         * Cleared first so every branch below, including the early returns, leaves the flag off.
         */
        locationUpdateModel?.setIsUpdateLocationRequired(false)

        if (discoveryEnabled) {
            SearchAnalytics.trackEntryPoint("discovery")
            resetOverlays()
        }

        /**
         * Favourite mode only opens the dialog; nothing is sent to the services model.
         */
        if ("favourite" == searchMode) {
            showFavouriteDialog(searchViewModel?.pickupLocation())
            return
        }

        /**
         * searchMode is checked before searchState, so an explicit mode wins over whichever bar is
         * open.
         */
        if ("pickup" == searchMode && searchViewModel?.pickupLocation() != null) {
            // A caller that asked for a result gets the location back instead of the booking flow.
            if (isResultRequested(1001)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("pickup_location", Parcels.wrap(
                    searchViewModel?.pickupLocation()))
                deliverResult(-1, resultBundle)
                fragmentNavigator().close(this)
                return
            }

            if ("pickup_review_screen".equals(currentScreen, true)) {
                // If the pickup location is gone by now, confirming does nothing and the screen
                // stays open.
                openPickupResult(searchViewModel?.pickupLocation() ?: return, true)
                return
            }

            servicesViewModel?.pickupLocationEvent()?.b(Event(searchViewModel?.pickupLocation()))
            refreshServices(true)
            servicesViewModel?.pickupLocationData()?.b(searchViewModel?.pickupLocation())

            // On the low_gps screen a known last location is enough, so search closes before the
            // book-for-someone check.
            if (servicesViewModel?.lastKnownLocation() != null && "low_gps".equals(currentScreen, true)) {
                finishSearch()
                return
            }

            if (shouldShowBookForSomeone(searchViewModel?.pickupLocation())) {
                handleBookForOther()
                return
            }

            // Reached only when no result was requested and none of the special screens above
            // applied.
            executeWhenActive { animateTransitionTo(this) }
            return
        }

        if ("drop" == searchMode && searchViewModel?.dropLocation() != null) {
            if (isResultRequested(1003)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("drop_location", Parcels.wrap(
                    searchViewModel?.dropLocation()))
                deliverResult(-1, resultBundle)
                fragmentNavigator().close(this)
                return
            }

            val chosenDrop = searchViewModel?.dropLocation()
            if (chosenDrop != null) {
                SearchTracker.trackDropSelected(dropScreenSource, chosenDrop.getBookingDropAddress(),
                    chosenDrop.type.name.toLowerCase(Locale.ROOT))

                // Adding a stop updates the way points only; the drop location itself is not
                // replaced.
                if (addingStop) {
                    updateWayPoint(chosenDrop)
                    return
                }

                // A plain drop is still sent as a one-item way-point list.
                val dropList = ArrayList<LocationData>()
                dropList.add(chosenDrop)
                servicesViewModel?.wayPointsEvent()?.b(Event(dropList))
                servicesViewModel?.updateDropLocation(chosenDrop)
                executeWhenActive { finishDropSelection(this) }
            }
            return
        }

        applySearchBarFromState()

        /**
         * Map-pan path: the pin position itself is the location, with no searchMode set.
         */
        if ("pickup" == searchViewModel?.searchState()?.value && searchViewModel?.pickupLocation() != null) {
            if (isResultRequested(1002)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("pickup_location", Parcels.wrap(
                    searchViewModel?.pickupLocation()))
                deliverResult(-1, resultBundle)
                fragmentNavigator().close(this)
                return
            }

            // A pin left on the user's own position counts as the current location.
            if (searchViewModel?.pickupLocation()?.getLatLng() == searchViewModel?.currentLatLng()) {
                searchViewModel?.pickupLocation()?.type = SearchLocationType.CURRENT
            } else {
                searchViewModel?.pickupLocation()?.type = SearchLocationType.MAP_PAN
            }

            refreshServices(true)
            servicesViewModel?.pickupLocationData()?.b(searchViewModel?.pickupLocation())
            resolvePickupOrDrop()
            return
        }

        if ("drop" == searchViewModel?.searchState()?.value && searchViewModel?.dropLocation() != null) {
            if (isResultRequested(1003)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("drop_location", Parcels.wrap(
                    searchViewModel?.dropLocation()))
                deliverResult(-1, resultBundle)
                fragmentNavigator().close(this)
                return
            }

            val chosenDrop = searchViewModel?.dropLocation()
            // A drop chosen through the drop bar on this path is always tagged MAP_PAN before it
            // is tracked.
            chosenDrop?.type = SearchLocationType.MAP_PAN

            val dropData = searchViewModel?.dropLocation()
            if (dropData != null) {
                SearchTracker.trackDropSelected(dropScreenSource, dropData.getBookingDropAddress(),
                    dropData.type.name.toLowerCase())
            }

            servicesViewModel?.updateDropLocation(dropData)
            finishSearch()
            return
        }

        /**
         * Reached when neither the mode nor the state had a location; the screen still closes.
         */
        OLog.log("Confirm location clicked without setting map center")
        finishSearch()
    }

    companion object {
        /**
         * Wraps proceed so the next screen opens through executeWhenActive.
         */
        private fun proceedWhenActive(fragment: OneSearchFragment) {
            fragment.executeWhenActive { proceed(fragment) }
        }

        private fun proceed(fragment: OneSearchFragment) {
            fragment.proceedToNextScreen()
        }
    }
}
