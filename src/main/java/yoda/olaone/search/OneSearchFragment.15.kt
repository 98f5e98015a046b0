package yoda.olaone.search

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.DiscoveryState
import com.lorvinor.customer.model.ErrorDetails
import com.lorvinor.customer.ui.BackPressHandler
import com.brasanix.ola_finance.utils.FinanceUtils
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.widget.listener.WidgetListener
import yoda.olaone.rideservice.favourite.FavouriteType
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.HomeViewModel
import yoda.rearch.core.network.Resource
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.search.ZoneLookup
import yoda.rearch.core.rideservice.search.state.FieldFocusState
import yoda.rearch.map.MapController
import yoda.rearch.map.MapController2
import yoda.rearch.map.MapEvent
import yoda.rearch.map.utils.MapUtils
import yoda.rearch.models.ZoneData
import yoda.rearch.ErrorDialog
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.StringUtils
import platform.location.picker.LocationPicker
import platform.maps.directions.DirectionsResponse
import platform.places.model.PlaceActionResponse
import common.action.Action
import common.listener.ScreenListener

class OneSearchFragment :
    BaseFragment(),
    ScreenListener,
    LocationPicker.Callback,
    SearchCallback,
    WidgetListener,
    FavouriteListener,
    BackPressHandler,
    FinanceUtils.Listener {

    private lateinit var confirmLocation: AppCompatTextView

    private var scrimView: View? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private lateinit var searchRecyclerView: RecyclerView
    private var zoneContainer: ViewGroup? = null
    private lateinit var zoneRecyclerView: RecyclerView
    private var bottomOverlay: ConstraintLayout? = null

    private var floatingView: View? = null

    private var clearButton: AppCompatImageView? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var accuracyRadius = 0f
    private var dataLoaded = false
    private var pickupLocation: LocationData? = null
    private var isMapReady = false
    private val markers = mutableListOf<Marker>()
    private var contentView: View? = null
    private var searchMode = "unset"
    private var zoneState = "unset"
    private var locationStateHolder: MapController2? = null
    private var homeViewModel: HomeViewModel? = null
    private var discoveryEnabled = false
    private var searchBarListener: OneLocationSearchBar.UiModel? = null
    private var mapController2: MapController? = null
    private var pendingScreenState: String? = null
    private var actionCallback: ErrorDialog? = null
    private var contactPicker: LocationPicker? = null
    private var hasPendingPickup: Boolean = false
    private var lastLatLng: LatLng? = null

    private var favouriteType: FavouriteType = FavouriteType.NONE
    private var searchViewModel: LocationSource? = null
    private var searchController: ZoneController? = null
    private var servicesViewModel: ServicesViewModel? = null
    private val savedLocations = arrayListOf<LocationData>()
    private var recentLocations = arrayListOf<LocationData>()

    /**
     * A null resource or any status other than SUCCESS or FAILURE does nothing. A failure still
     * recentres the camera, and success does so only when the polyline has points.
     */
    private fun handleDirectionsResponse(resource: Resource<DirectionsResponse, HttpsErrorCodes>?) {
        when (resource?.status) {
            "SUCCESS" -> {
                resource?.data()?.let { directionData ->
                    directionData.overViewPolyline()?.let { overViewPolyline ->
                        if (StringUtils.isNonEmpty(overViewPolyline.points)) {
                            // The points are stored before updateMapCamera, so the camera update
                            // sees the new route.
                            pendingScreenState = overViewPolyline.points
                            updateMapCamera(true)
                        }
                    }
                }
            }
            "FAILURE" -> updateMapCamera(true)
        }
    }

    /**
     * Both entries must be editable, or no marker moves. The coordinates come from the entry at
     * index, but the marker slot is derived from polylineIndex.
     */
    private fun updateMarkerAt(polylineIndex: Int, index: Int) {
        if (recentLocations[polylineIndex].isNotEditable) {
            return
        }
        if (recentLocations[index].isNotEditable) {
            return
        }
        // A coordinate of exactly 0.0 on either axis counts as unset, so the marker stays where it
        // is.
        recentLocations[index].latLng?.takeIf { it.longitude != 0.0 && it.latitude != 0.0 }?.let { latLng ->
            var markerIndex = polylineIndex
            if (StringUtils.isValid(savedLocations)) {
                markerIndex += 1
            }
            if (polylineIndex != 0 && recentLocations[0].mIsNoteEditable) {
                markerIndex--
            }
            markers?.let { MapUtils.moveMarker(it[markerIndex], latLng) }
        }
    }

    /**
     * An open dialog is dismissed before its content and listener are replaced. The positive
     * button dismisses the dialog and then runs the callback, while the negative button only
     * dismisses it.
     */
    private fun showDiscardDialog(callback: Action) {
        if (actionCallback?.isShowing() == true) {
            actionCallback?.dismiss()
        }
        actionCallback?.setContent(getString(R.string.edit_pickup_dismiss_header), getString(R.string.edit_pickup_dismiss_msg), getString(R.string.text_continue), getString(R.string.edit_pickup_text))
        actionCallback?.setListener(object : ErrorDialog.Listener {
            override fun onNegativeClick() {
                actionCallback?.dismiss()
            }

            override fun onPositiveClick() {
                actionCallback?.dismiss()
                callback.execute()
            }
        })
    }

    /**
     * requireActivity throws if the fragment is detached. The toast is built on the application
     * context and returned so the caller can cancel it, and yOffset is measured from the bottom
     * edge.
     */
    private fun showCustomToast(message: String, yOffset: Int): Toast {
        val layout = requireActivity().layoutInflater.inflate(R.layout.custom_toast, null, false)
        val text = layout.findViewById<TextView>(R.id.toastText)
        text.text = message
        val toast = Toast(requireActivity().applicationContext)
        toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, yOffset)
        toast.duration = Toast.LENGTH_LONG
        toast.setView(layout)
        toast.show()
        return toast
    }

    /**
     * Removing the pending QUERY first means that only the last query typed within the delay is
     * delivered. Typing "ab" then "abc" inside the window sends only "abc", paired with its
     * queryType.
     */
    private fun sendQueryMessage(query: String, delay: Long, fetchAllPlaces: Boolean, queryType: String) {
        handler.removeMessages(QUERY)
        val queryMessage = handler.obtainMessage(QUERY)
        queryMessage.obj = Pair(query, queryType)
        handler.sendMessageDelayed(queryMessage, delay)
    }

    /**
     * A null response is ignored. Any other response re-enables confirm before branching, so the
     * button never stays in its loading state.
     */
    private fun handlePlaceResponse(response: Resource<PlaceActionResponse, ErrorDetails>?) {
        if (response == null) {
            return
        }
        showConfirmEnabled()
        when (response.status) {
            "SUCCESS" -> {
                response.data()?.let { placeData ->
                    when (placeData.status) {
                        "SUCCESS" -> {
                            // The result is set only when the selected location has coordinates.
                            // The refresh is posted on inner success either way.
                            if (searchViewModel?.selectedLocation() != null && searchViewModel?.selectedLocation()?.mLatLng != null) {
                                val latLng = searchViewModel?.selectedLocation()?.mLatLng
                                val data = Bundle()
                                latLng?.latitude?.run {
                                    data.putDouble("lat", this)
                                }
                                latLng?.longitude?.run {
                                    data.putDouble("lat", this)
                                }
                                data.putString("address", getPickupAddress())
                                data.putString("state", "request_forwarded")
                                setResult(Activity.RESULT_OK, data)
                            }
                            postDeferredRefresh()
                        }
                        "FAILURE" -> showOkDialog(placeData.header, placeData.text)
                    }
                }
            }
            "FAILURE" -> {
                response.error()?.let { failureData ->
                    showOkDialog(failureData.header, failureData.text)
                }
            }
        }
    }


    /**
     * Pickup is first reset to the current location, and drop to the saved drop or else the
     * current location. A null locationData or an unknown type leaves those defaults in place.
     */
    private fun handleLocationSelected(
        locationData: LocationData?, locationType: String
    ) {
        searchViewModel?.setPickup(searchViewModel?.currentLocation())
        if (searchViewModel?.savedDrop() != null)
            searchViewModel?.setDrop(searchViewModel?.savedDrop())
        else searchViewModel?.setDrop(searchViewModel?.currentLocation())
        locationData?.run {
            if ("pickup" == locationType) {
                pickupLocation = this
                searchViewModel?.setPickup(locationData)
                // Without a display address, the bar shows loading and the address is resolved
                // from the coordinates.
                if (this.displayAddress.isNullOrEmpty()) {
                    setSearchBarLoading("pickup")
                    setAddressSubstitute(this.mLatLng, "pickup")
                }
                // Returning here keeps a pickup selection from reaching the drop branch.
                return
            }
            if ("drop" == locationType) {
                if (this.displayAddress.isNullOrEmpty())
                {
                    setSearchBarLoading("drop")
                    setAddressSubstitute(this.mLatLng, "drop")
                }
                else {
                    searchBarListener?.dropInfo?.address = (this.displayAddress)
                    searchPanel.bindDropInfo(searchBarListener, false)
                }
                this@OneSearchFragment.searchViewModel?.setDrop(locationData)
            }
        }
    }

    private fun handleZoneUpdate(zone: ZoneData?) {
        // A missing zone, or one without zone data, clears the zone UI and collapses the sheet
        // back to the places list.
        if (!StringUtils.isValid(zone) || !StringUtils.isValid(zone?.getZone())) {
            searchController?.clearZone()
            searchViewModel?.sheetState()?.b("places_collapsed")
            return
        }
        val latLng = searchViewModel?.pickupLatLng()
        // The pickup counts as matched only when it lies inside one of the known zones.
        if (latLng != null && StringUtils.isValid(searchController?.zones()) && ZoneLookup.findZone(latLng, searchController?.zones()) != null) {
            searchViewModel?.onZoneMatched()
        }
        // When the zone container is hidden, the state switches first and applyZone is posted so
        // that it runs after the list is laid out. The zone was validated above, so the non-null
        // assertion holds.
        if (zoneContainer?.visibility != View.VISIBLE) {
            setSearchState("zone_collapsed")
            searchViewModel?.sheetState()?.b("zone_collapsed")
            zoneRecyclerView.post { applyZone(zone!!, getLatLngForType("pickup")) }
        } else zone?.let { applyZone(it, getLatLngForType("pickup")) }
    }

    /**
     * The timeout message is armed before the request goes out, so it fires 10 s later unless it
     * is removed first. Sending the same code again restarts the timer rather than adding a second
     * one.
     */
    private fun scheduleHandlerMessage(
        locationData: LocationData?,
        messageCode: Int
    ) {
        // Code 1003 puts the confirm button into its loading state. Code 1004 also disables the
        // result list and locks the sheet, so the user cannot act while the request is in flight.
        if (1003 == messageCode) {
            showConfirmLoading()
        } else if (1004 == messageCode) {
            searchRecyclerView.isEnabled = false
            bottomSheetBehavior?.setLocked(true)
        }
        handler.removeMessages(messageCode)
        handler.sendEmptyMessageDelayed(messageCode, 10000L)
        searchViewModel?.sendRequest(locationData, searchViewModel?.requestParams())
    }


    /**
     * A null discovery or null results gives 0. Otherwise this is the sum of places across all
     * sections, e.g. sections of 3 and 5 give 8.
     */
    private fun countPlaces(discovery: DiscoveryState?): Int {
        var total = 0
        discovery?.results?.forEach { section ->
            total += section.places.size
        }
        return total
    }

    private fun handleSearchBarState(state: FieldFocusState) {
        // A consumed state has already been applied, so it is skipped.
        if (state.isConsumed()) {
            return
        }

        val locationType = state.locationType()
        if ("pickup" == locationType) {
            if (state.isFocused()) {
                searchPanel.focusPickup()
            } else {
                searchPanel.clearPickupFocus()
            }
        } else if ("drop" == locationType) {
            if (state.isFocused()) {
                searchPanel.focusDrop()
            } else {
                searchPanel.clearDropFocus()
            }
        }

    }

    private fun onLocationChanged(location: Location) {
        updatePickupLocation(lastLatLng, true)
    }

    private fun handleMapEvent(event: MapEvent?) {
        event?.type?.run {
            when (this) {
                "dragging_gesture" -> {

                    if (!isSearchPanelVisible() && "confirm_location" != searchMode) {
                        if ("way_points_collapsed" == searchMode) {
                            searchViewModel?.sheetState()?.b(searchMode)
                        }
                    }
                    applySearchBarState()

                    // Gesture drags update the pickup with false, and programmatic moves below use
                    // true.
                    updatePickupLocation(event.latLng, false)
                    if (isEditPickupMode()) {
                        if ("pickup".equals(
                                searchViewModel?.activeField()?.value as String?,
                                ignoreCase = true
                            )
                        ) {
                            // In edit-pickup mode with the pickup field active, the radius circle
                            // shows whether the dragged point is still within accuracyRadius of
                            // the original pickup.
                            pickupLocation?.run {
                                val inRange = MapUtils.isWithinRadius(
                                    event.latLng,
                                    pickupLocation?.mLatLng,
                                    accuracyRadius
                                )
                                mapController2?.showPickupRadius(pickupLocation?.mLatLng, inRange, accuracyRadius)
                            }
                        }
                    }
                    resolvePickupZone(event.latLng)
                }
                "dragging_programmatic" -> {
                    updatePickupLocation(event.latLng, true)
                }
                "drag_start" -> {
                    if (isEditPickupMode()) {
                        // A pickup edit becomes pending only while the map controller is enabled
                        // and the pickup field is active.
                        if (mapController2?.isEnabled() == true) {
                            if ("pickup".equals(
                                    searchViewModel?.activeField()?.value as String?,
                                    ignoreCase = true
                                )
                            ) {
                                hasPendingPickup = true
                                showZoneConfirmButton()
                            }
                        }
                    }

                    updatePickupLocation(event.latLng, false)
                    // The sheet is hidden during a drag only when the confirm button is gone.
                    if (confirmLocation.visibility == View.GONE) {
                        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                    }
                    if (discoveryEnabled) {
                        resetOverlays()
                    }
                }
                "drag_end" -> {
                    // A drag end without coordinates returns early and skips the radius check.
                    event.latLng?.run {
                        onMapLocationChanged(this)
                    } ?: return
                    if (isEditPickupMode()) {
                        if (mapController2?.isEnabled() == true) {
                            if ("pickup".equals(
                                    searchViewModel?.activeField()?.value as String?,
                                    ignoreCase = true
                                )
                            ) {
                                // Dropping outside the radius hides the location views and shows
                                // the marker and radius back at the original pickup.
                                if (pickupLocation != null && !MapUtils.isWithinRadius(
                                        event.latLng,
                                        pickupLocation?.mLatLng,
                                        accuracyRadius
                                    )
                                ) {
                                    hideLocationViews()
                                    pickupLocation?.mLatLng?.run {
                                        showMarkerAt(this)
                                    }
                                    mapController2?.showPickupRadius(
                                        pickupLocation?.mLatLng,
                                        true,
                                        accuracyRadius
                                    )
                                }
                            }
                        }
                    }
                }
                "zoom_start" -> {
                }
                "zoom_end" -> {
                    if (isEditPickupMode()) {
                        if (mapController2?.isEnabled() == true) {
                            if ("pickup".equals(
                                    searchViewModel?.activeField()?.value as String?,
                                    ignoreCase = true
                                )
                            ) {
                                // This applies the same radius rule as drag end, but the marker is
                                // placed at the view model's pickup coordinates.
                                if (pickupLocation != null && !MapUtils.isWithinRadius(
                                        event.latLng,
                                        pickupLocation?.mLatLng,
                                        accuracyRadius
                                    )
                                ) {
                                    searchViewModel?.pickupLatLng()?.run {
                                        showMarkerAt(this)
                                        event.latLng?.run {
                                            mapController2?.showPickupRadius(
                                                pickupLocation?.mLatLng,
                                                true,
                                                accuracyRadius
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With pickup waypoints, the clear button is made visible once, and later
                    // zooms leave it unchanged.
                    if (zoneState.equals("pickup_way_points", ignoreCase = true)) {
                        if (clearButton?.visibility == View.GONE) {
                            clearButton?.visibility = View.VISIBLE
                        } else return
                    }
                }
            }
        }
    }

    companion object {
        /**
         * This is the handler code for debounced queries. It is separate from the 1003 and 1004
         * timeout codes, so removing one kind of message never cancels the other.
         */
        private const val QUERY = 1001

        private fun onManualPickupClicked(fragment: OneSearchFragment, view: View) {
            fragment.contactPicker?.openPicker(true, "manual", "PickDrop")
        }
    }

    /**
     * This pairs a location with its position in a list.
     */
    private class IndexedLocation(
        val index: Int,
        val location: LocationData
    )


}
