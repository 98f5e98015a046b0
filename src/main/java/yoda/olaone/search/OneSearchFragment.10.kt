package yoda.olaone.search

import android.location.Location
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.BitmapDescriptor
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.Marker
import com.google.android.m4b.maps.model.MarkerOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.Place
import com.lorvinor.customer.ui.BackPressHandler
import com.lorvinor.customer.ui.search.SearchLocationType
import com.brasanix.ola_finance.utils.FinanceHelper
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.presenter.LocationPresenter
import sdk.module.core.callback.FragmentCallback
import widgets.click.DebounceClickListener
import yoda.location.LocationManager
import yoda.rearch.ErrorDialog
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.events.Event
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.GeocodeCallback
import yoda.rearch.core.rideservice.search.GeocodeService
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.search.ZoneLookup
import yoda.rearch.core.rideservice.snaplocation.SnapLocationMatcher
import yoda.rearch.map.MapController
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerOptions2
import yoda.rearch.map.utils.MapMovedState
import yoda.rearch.models.ZoneResponse
import yoda.rearch.models.snap.FavoriteLocation
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.StringUtils

class OneSearchFragment : BaseFragment(), DebounceClickListener, FragmentCallback, GeocodeCallback,
    LocationPresenter.Listener, FavouriteListener, BackPressHandler, FinanceHelper.Listener {
    private val markers: MutableList<Marker> = ArrayList()

    private var actionCallback: ErrorDialog? = null
    private var bottomBarView: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var dataLoaded = false
    private var dropAddress: String? = null
    private var dropMarker2: MapMarker? = null
    private var geocodeService: GeocodeService? = null

    private lateinit var locationButton: AppCompatImageView
    private var locationPresenter: LocationPresenter? = null
    private var mapController: MapController? = null
    private var pendingScreenState: String? = null
    private var pickupLocation: LocationData? = null
    private var pickupSnapThreshold = 0.0
    private var searchBarListener: OneLocationSearchBar.UiModel? = null
    private var searchController: ZoneController? = null
    private var searchMode = "unset"
    private lateinit var searchPanel: OneLocationSearchBar
    private var searchViewModel: LocationSource? = null
    private var selectedMarker2: Marker? = null
    private lateinit var snapSelectedIcon: BitmapDescriptor
    private var servicesViewModel: ServicesViewModel? = null
    private lateinit var snapNotSelectedIcon: BitmapDescriptor
    private var zoneContainer: ViewGroup? = null
    private var zoneHeaderSmall: AppCompatTextView? = null
    private var zoneIntroPadding: View? = null
    private lateinit var zoneRecyclerView: RecyclerView
    private var zoneState: String? = "unset"
    private var lastScreenState: String? = "unset"

    companion object

    /**
     * The marker is created asynchronously, so dropMarker2 stays null until the observer hands it
     * to setDropMarker. Until then each call asks for a new marker; after that the existing one is
     * only moved.
     */
    private fun showDropPin(location: LatLng?) {
        if (dropMarker2 == null) {
            val mapController27 = mapController
            val markerLiveData = mapController27?.addMarker(
                MarkerOptions2().apply {
                    setLayout(R.layout.new_drop_pin)
                    setPosition(location)
                    // Anchors the pin at its centre, so the centre of the layout sits on the
                    // location.
                    setAnchor(0.5f, 0.5f)
                }
            )
            markerLiveData
                ?.observe(this) { mapMarker: MapMarker? ->
                    setDropMarker(
                        mapMarker
                    )
                }
        } else {
            dropMarker2?.setPosition(location)
        }
    }

    private fun onLocationEvent2(locationData: LocationData) {
        setDropLocation(locationData)
    }

    private fun updateAddress(locationData: LocationData?) {
        // A null or empty address shows the substitute pickup text instead.
        if (locationData == null || locationData.mAddress == null || locationData.mAddress.length == 0) {
            searchBarListener?.pickupInfo?.setAddress(getString(R.string.pickup_address_substitute))
        } else {
            searchBarListener?.pickupInfo?.setAddress(locationData.displayAddress)
        }
        // The pickup bar is always rebound, whichever address was set.
        searchPanel.bindPickupInfo(searchBarListener, false)
    }

    private fun setPickupLocation(pickupLocationData: LocationData?) {
        // The view model gets the pickup before the bar selection is cleared and the location
        // applied.
        searchViewModel?.setPickupData(pickupLocationData)
        searchPanel.clearSelectedBar("pickup")
        applyLocation(pickupLocationData, "pickup")
    }

    fun updateSearchText(string: String, bar: String) {
        applySearchText(string, bar)
    }

    private class IndexedLocation(val index: Int, val location: LocationData?)

    private fun dismissCallback() {
        actionCallback?.dismiss()
    }

    private fun addMarker(marker1: Marker?) {
        // Null markers are ignored, so the list holds only real markers.
        if (marker1 != null) {
            markers.add(marker1)
        }
    }

    /**
     * Returns an empty list for null or empty zones, and also when the pickup has no coordinates,
     * since every entry is skipped then.
     */
    private fun buildZoneMarkers(zones: List<FavoriteLocation>?): List<MapController.MarkerData> {
        val markers: MutableList<MapController.MarkerData> = java.util.ArrayList()
        if (zones != null && !zones.isEmpty()) {
            // Destructuring follows the declared order of FavoriteLocation, so the second
            // component is longitude and the third latitude. LatLng below takes latitude first.
            for ((key, lng, lat) in zones) {
                if (pickupLocation?.mLatLng != null) {
                    val representer = MarkerOptions()
                        .a(0.5f, 0.5f)
                    // Exact LatLng equality, so only the entry at the pickup's exact coordinates
                    // gets the selected icon.
                    val icon = if (pickupLocation?.mLatLng == LatLng(lat, lng)) snapSelectedIcon else snapNotSelectedIcon
                    val data = MapController.MarkerData(
                        key.toString(),
                        representer
                            .icon(icon)
                            .a(key.toString())
                            .position(LatLng(lat, lng))
                    )
                    markers.add(data)
                }
            }
        }
        return markers
    }

    private fun updateFromLocationData(locationData: LocationData) {
        val latLng = locationData.latLng
        showMarkerAt(latLng)
    }

    private fun requestPickupGeocode(place: Place?) {
        OLog.log("ola_one: call to get geocode pickup")
        geocodeService?.requestGeocode(place, "pickup", 2)
    }

    private fun showZoneMarkers(zones: List<FavoriteLocation>?) {
        // Old click observers are removed before observing again, so a click is not handled twice.
        // The markers are also cleared before the new set is added.
        mapController?.markerClickEvents?.removeObservers(this)
        clearMarkers()
        mapController?.addMarkers(
            buildZoneMarkers(zones)
        )?.a { list: List<MapController.MarkerData?>? ->
            onMarkersLoaded(
                list
            )
        }
        mapController?.markerClickEvents?.observe(this) { event: Event ->
            onMarkerClickEvent(
                event
            )
        }
    }

    private fun updateLocationButton(location: LatLng?) {
        val locationSource2 = searchViewModel
        val selectedSearchLocation = locationSource2?.selectedLocation

        // Shown only with a known current fix, a non-null location and a selected location whose
        // type is not CURRENT. In every other case it is hidden.
        if ((LocationManager.currentLocation().value as Location?) != null && location != null && selectedSearchLocation != null && SearchLocationType.CURRENT != selectedSearchLocation.type) {
            locationButton.setVisibility(View.VISIBLE)
        } else {
            locationButton.setVisibility(View.GONE)
        }
    }

    private fun onMapLocationChanged(location: LatLng?) {
        deselectMarker()
        // Screen states other than "pickup" and "drop" only deselect the marker.
        if ("pickup" != lastScreenState) {
            if ("drop" == lastScreenState) {
                setLocationFromMap(location, lastScreenState)
                setSearchBarLoading("drop")
                setAddressSubstitute(location, "drop")
            }
        } else {
            // Inside a zone the zone list is shown; otherwise the pin snaps to a nearby point if there is one
            val data = ZoneLookup.findZone(location, searchController?.zones)
            if (data != null) {
                resetOverlays()
                if ("zone_collapsed" != zoneState) {
                    setSearchState("zone_collapsed")
                    searchViewModel?.screenState?.b("zone_collapsed")
                    // The 200 ms delay gives the list time to appear after the state switch before
                    // it scrolls to the zone. If the list is already collapsed, the zone is
                    // selected straight away.
                    zoneRecyclerView.postDelayed({ onZoneIndexChanged(data) }, 200L)
                } else {
                    locationPresenter?.selectZone(data.position)
                }
            } else {
                val snapLocation: FavoriteLocation? = SnapLocationMatcher.findNearest(
                    location,
                    servicesViewModel?.searchRepository?.snapLocations,
                    pickupSnapThreshold
                )
                if (snapLocation != null) {
                    selectSnapMarker(snapLocation.id.toString())
                } else {
                    setLocationFromMap(location, lastScreenState)
                    setSearchBarLoading("pickup")
                    setAddressSubstitute(location, "pickup")
                    // Zone snapping needs pickup coordinates, so without them it is not requested.
                    if (hasPickupLatLng()) {
                        requestZoneSnap(1003)
                    }
                }
            }
        }
    }

    private fun notifyController(uniqueId: String?, actionTaken: String?, enable: Boolean) {
        searchViewModel?.notifyAction(uniqueId, actionTaken, enable)
    }

    private fun hideView2(view: View) {
        view.setVisibility(View.GONE)
    }

    private fun showDropAddress() {
        // No-op without a drop address. Otherwise the address is bound, focused and sent as a
        // query with no delay.
        if (dropAddress != null) {
            searchBarListener?.dropInfo?.setAddress(dropAddress)
            searchPanel.bindDropInfo(searchBarListener, true)
            searchPanel.focusBar("drop")
            dropAddress?.let { sendQueryMessage(it, 0L, false, "drop") }
        }
    }

    private fun setSelectedMarker(markerObject: Marker) {
        selectedMarker2 = markerObject
    }

    private fun applyZone(zoneResponse: ZoneResponse, location: LatLng?) {
        // Markers are cleared even when the zone is invalid. Only a valid zone sets the zone id,
        // shows details and switches click handling to zone events.
        clearMarkers()
        if (StringUtils.isValid(zoneResponse.zone)) {
            val zoneId: Number? = zoneResponse.zone?.zoneInfo?.id
            if (zoneId != null) {
                // toInt() drops any fractional part of the zone id.
                searchViewModel?.setZoneId(zoneId.toInt())
            }
            searchController?.setZoneResponse(zoneResponse)
            showZoneDetails(zoneResponse, location)
            mapController?.markerClickEvents?.removeObservers(this)
            mapController?.markerClickEvents?.observe(this) { event: Event ->
                onZoneMarkerEvent(
                    event
                )
            }
        }
    }

    private fun onMapMoved(state: MapMovedState?) {
        stopZoneTracking()
        drawRoutePath(pendingScreenState)
    }

    private fun addDropLocation(locationData: LocationData?) {
        // Only acts in drop mode. The single-item list may hold a null entry.
        if (searchMode == "drop") {
            val data: MutableList<LocationData?> = java.util.ArrayList()
            data.add(locationData)
            servicesViewModel
                ?.locationListResult
                ?.b(Event(data))
        }
    }

    private fun requestZoneSnap(pickupRequestCode: Int) {
        // Schedules only when the hint applies and the current pickup has coordinates.
        if (shouldShowPickupHint()) {
            val query: LocationData? = searchViewModel?.currentPickup
            if (query?.mLatLng != null) {
                scheduleHandlerMessage(query, pickupRequestCode)
            }
        }
    }

}
