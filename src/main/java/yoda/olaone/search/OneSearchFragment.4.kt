package yoda.olaone.search

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import base.fare.details.dialog.FareDetailsDialogListener
import base.text.StringUtils
import com.google.android.m4b.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.AppConfig
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.brasanix.ola_finance.utils.LocationHelper
import daltetia.olaone.OneUserInformationView
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.search.bar.SearchBarCallback
import ui.click.DebounceClickListener
import yoda.olaone.utils.OneUtils
import yoda.rearch.ErrorDialog
import yoda.rearch.core.HomeViewModel
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesFactory
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.SearchTracker
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.search.ZoneLookup
import yoda.rearch.map.MapController
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerAnimation
import yoda.rearch.map.MarkerMover
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.ValidationUtils

class OneSearchFragment : BaseFragment(),
    DebounceClickListener,
    FareDetailsDialogListener,
    SearchCallback,
    SearchBarCallback,
    FavouriteListener,
    BackPressHandler,
    LocationHelper.Listener {

    private var mapController: MapController? = null
    private var userInformationView: OneUserInformationView? = null
    private var trackingSource: String? = null
    private var trackingCategory: String? = null
    private var errorDialog: ErrorDialog? = null
    private var flowType: String? = null
    private var minEmptyViewHeight = 0
    private var locationHelper: LocationHelper? = null
    private var pickupMarker: Marker? = null
    private var dropMarker: Marker? = null
    private var markerAnimation: MarkerAnimation? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private var pinAnimation: MarkerAnimation? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var mapMarker: MapMarker? = null
    private var markerMover: MarkerMover? = null
    private var bottomSheetView: View? = null
    private var isInitialised = false
    private lateinit var confirmLocationLoader: ProgressBar
    private var stops: ArrayList<LocationData>? = null
    private lateinit var confirmLocation: AppCompatTextView
    private var locationTitle: AppCompatTextView? = null
    private var editStopPosition = 0
    private var stopEdit: StopEdit? = null
    private var appConfig: AppConfig? = null
    private lateinit var fullEmptyView: View
    private var zoneController: ZoneController? = null
    private lateinit var activity: NewMainActivity
    private var mainActivityVM: HomeViewModel? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var locationSource: LocationSource? = null
    private var sourceScreen: String = ""
    /**
     * This is the cap used when padding the remaining stops with empty entries.
     */
    private var maxStops = 2
    private var screenState: String = "unset"
    private var currentLocationType: String = "unset"
    private val markers: MutableList<Marker>? = ArrayList()
    private val reachedStops = ArrayList<LocationData>()
    private var remainingStops: ArrayList<LocationData>? = ArrayList()
    private var pickupDropFlowType: String = "unset"

    /**
     * This holds the position and current location of the stop being edited.
     */
    private class StopEdit(val position: Int, val location: LocationData?)

    companion object

    private fun confirmPickupLocation() {
        resetSearchBarState()
        // With no selected location, nothing happens apart from resetting the search bar.
        if (locationSource?.getSelectedLocation() != null) {
            appConfig?.setIsUpdateLocationRequired(false)
            // On the pickup review screen the pickup is re-selected instead of being confirmed
            // here.
            if ("pickup_review_screen".equals(sourceScreen, ignoreCase = true)) {
                locationSource?.getPickupLocation()?.let { selectPickupLocation(it, true) }
            } else {
                updatePickupConfirmed(true)
                // The confirmed pickup is set before the zone pickup check below, which compares
                // it with the selected location's zone.
                servicesViewModel?.getConfirmedPickup()?.value = locationSource?.getSelectedLocation()
                val zonePickup = servicesViewModel?.getZonePickup()?.value
                if (zonePickup?.zonePointId != null) {
                    val zonePointId: String? = zonePickup.zonePointId
                    // A zone pickup point that belongs to the newly selected zone is no longer needed
                    if (zonePointId.equals(locationSource?.getSelectedLocation()?.zoneId)) {
                        servicesViewModel?.getZonePickup()?.value = null
                    }
                }
                // The button state depends on whether the selected location is a zone pickup.
                if (isZonePickup(locationSource?.getSelectedLocation())) {
                    showZonePickup()
                } else {
                    showConfirmPickup()
                }
            }
        }
    }

    private fun editStop(position: Int) {
        userInformationView?.visibility = View.GONE
        // The position is stored so the chosen drop can be written back to that stop.
        editStopPosition = position
        setSearchType("drop")
        updateSearchHint("drop")
        setSearchText("", "drop")
        locationSource?.getLocationType()?.value = "drop"
        // The current screen state is exited before it is replaced, so its exit handling sees the
        // old value.
        onScreenStateExit(screenState)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        confirmLocation.visibility = View.GONE
        screenState = "places_expanded"
        locationSource?.getScreenState()?.value = screenState
        SearchTracker.trackDropSearchOpened(
            OneUtils.getSearchSource(sourceScreen, flowType),
            trackingCategory,
            trackingSource
        )
    }

    private fun createServicesViewModel(): ServicesViewModel {
        // The view model is scoped to the activity, so other fragments of the same activity share
        // it. The factory is used only when no instance exists yet.
        return ViewModelProvider(
            requireActivity(), ServicesFactory(
                requireActivity(),
                mainActivityVM?.insetsLiveData
            )
        )[ServicesViewModel::class.java]
    }

    private fun switchToPickup() {
        // The previous location type is read before selectLocationType overwrites it. Every check
        // below compares against the type that was active before the switch.
        val locationType = locationSource?.getLocationType()?.value
        selectLocationType("pickup")
        if (locationSource?.getSelectedLocation() != null && "pickup" != locationType) {
            val pickupLatLng = locationSource?.getPickupLocation()?.mLatLng
            // If the pickup lies on a zone pickup point, the zone view is shown and the method
            // returns early, skipping the places and confirm states below.
            if (ZoneLookup.findPickupPoint(pickupLatLng, zoneController?.getZone()) != null) {
                // The changed flag is cleared before the zone is re-selected, so the same zone
                // change is handled only once.
                if (zoneController?.isZoneChanged() == true) {
                    zoneController?.resetZoneChanged()
                    val zone = zoneController?.getZone()
                    if (ValidationUtils.isValid(zone)) {
                        val zoneInfo = zone?.zoneInfo
                        if (zoneInfo != null) {
                            val id = zoneInfo.id
                            locationSource?.selectZone(id)
                        }
                    }
                }
                locationSource?.getScreenState()?.value = "zone_collapsed"
                updateScreen()
                return
            }
        }
        // When pickup was already active, the places list is expanded and a fresh device location
        // is requested.
        if ("pickup" == locationType) {
            locationSource?.getScreenState()?.value = "places_expanded"
            searchPanel.focusPickup()
            locationHelper?.requestLocation(activity, this)
        } else {
            val selectedLocation = locationSource?.getSelectedLocation()
            // Confirm is offered only when the selected location has a valid address. Otherwise
            // the collapsed places view is shown.
            if (selectedLocation != null && ValidationUtils.isValidString(selectedLocation.getAddress())) {
                locationSource?.getScreenState()?.value = "confirm_location"
                updateScreen()
            } else {
                locationSource?.getScreenState()?.value = "places_collapsed"
                updateScreen()
            }
        }
    }

    private fun removeStop(position: Int) {
        // The position must be a valid index into remainingStops, or removeAt throws.
        remainingStops?.removeAt(position)
        refreshStops()
        SearchTracker.trackStopRemoved()
    }

    private fun showConfirmLocationLoader() {
        // The button stays disabled while the loader shows, so confirm cannot be pressed again
        // mid-request.
        confirmLocation.isEnabled = false
        confirmLocation.text = ""
        confirmLocationLoader.visibility = View.VISIBLE
    }

    private fun stopPinAnimation() {
        pinAnimation?.stop()
        pinAnimation = null
    }

    private fun setFullEmptyViewHeight(height: Int) {
        var viewHeight = height
        // Heights below the minimum are raised to it. For example, 100 with a minimum of 300 gives
        // 300.
        if (viewHeight < minEmptyViewHeight) {
            viewHeight = minEmptyViewHeight
        }
        fullEmptyView.visibility = View.VISIBLE
        val layoutParams = fullEmptyView.layoutParams
        layoutParams.height = viewHeight
        // The layout params are assigned again so the new height is laid out.
        fullEmptyView.layoutParams = layoutParams
    }

    private fun disableConfirmLocation() {
        confirmLocationLoader.visibility = View.GONE
        confirmLocation.text = "Confirm Location"
        confirmLocation.setBackgroundResource(R.drawable.bgr_black_action_button)
        confirmLocation.isEnabled = false
    }

    private fun removeAllObservers() {
        // Each LiveData observed with this fragment as owner is detached here.
        locationSource?.getScreenState()?.removeObservers(this)
        locationSource?.getLocationType()?.removeObservers(this)
        servicesViewModel?.getCategoryUpdates()?.removeObservers(this)
        servicesViewModel?.getDropLocation()?.removeObservers(this)
        locationSource?.getSuggestions()?.removeObservers(this)
        locationSource?.getRecentPlaces()?.removeObservers(this)
        locationSource?.getFavouritePlaces()?.removeObservers(this)
        locationSource?.getPlaceDetails()?.removeObservers(this)
        locationSource?.getGeocodedAddress()?.removeObservers(this)
        locationSource?.getZoneResult()?.removeObservers(this)
        servicesViewModel?.getDeviceLocation()?.removeObservers(this)
        mapController?.getMapMovedState()?.removeObservers(this)
        locationSource?.getZoneLoading()?.removeObservers(this)
    }

    private fun restoreSearchBarState() {
        // The state is restored only in the pickup_drop flow. Other flows keep the bar's current
        // state.
        if ("pickup_drop" != pickupDropFlowType) {
            return
        }
        if ("pickup" == currentLocationType) {
            searchPanel.setState(OneLocationSearchBar.State.Pickup)
        } else if ("drop" == currentLocationType) {
            searchPanel.setState(OneLocationSearchBar.State.Drop)
        }
    }

    private fun stopMarkerAnimation() {
        // The animation stops after 150 ms. The reference is cleared so a later stop call does
        // nothing.
        markerAnimation?.stopAfter(150L)
        markerAnimation = null
    }

    private fun focusDropSearch() {
        // While a stop edit is in progress, the drop search is not refocused.
        if (stopEdit != null) {
            return
        }
        selectLocationType("drop")
        prepareDropSearch()
        locationSource?.getScreenState()?.value = "places_expanded"
        searchPanel.focusDrop()
    }

    private fun stopMarkerAnimationQuickly() {
        // Same as the stop above, but with a 10 ms delay.
        markerAnimation?.stopAfter(10L)
        markerAnimation = null
    }

    private fun enableConfirmLocation() {
        confirmLocationLoader.visibility = View.GONE
        // The background is left as it is, so it keeps whichever drawable the disable or
        // zone-enable call last set.
        confirmLocation.text = "Confirm Location"
        confirmLocation.isEnabled = true
    }

    private fun removeDropMarker() {
        dropMarker?.remove()
    }

    private fun enableZoneConfirmLocation() {
        confirmLocationLoader.visibility = View.GONE
        confirmLocation.text = "Confirm Location"
        confirmLocation.setBackgroundResource(R.drawable.bg_zone_action_button)
        confirmLocation.isEnabled = true
    }

    private fun removeMapMarker() {
        if (ValidationUtils.isValid(mapMarker)) {
            mapMarker?.remove()
        }
    }

    private fun resetSearchBarState() {
        if ("pickup_drop" != pickupDropFlowType) {
            return
        }
        when (pickupDropFlowType) {
            "pickup" -> searchPanel.setState(OneLocationSearchBar.State.Pickup)
            "drop" -> searchPanel.setState(OneLocationSearchBar.State.Drop)
            "pickup_drop" -> searchPanel.setState(OneLocationSearchBar.State.PickupAndDrop)
            else -> searchPanel.setState(OneLocationSearchBar.State.Pickup)
        }
    }

    private fun removePickupMarker() {
        pickupMarker?.remove()
    }

    // Splits stops into reached and remaining ones and pads the remaining list with empty stops
    private fun prepareLocationList() {
        // Stops are split by status, then padding is decided by the total count, reached stops
        // included. With maxStops 2, a single pending stop gives remaining = [stop, empty], while
        // [reached A, pending B] gives remaining = [B] with no padding.
        if ((stops?.size ?: 0) > 0) {
            val allStops = stops
            if (allStops != null) {
                for (stop in allStops) {
                    if (StringUtils.isEqual("reached", stop.getStopStatus())) {
                        reachedStops.add(stop)
                        continue
                    }
                    remainingStops?.add(stop)
                }
            }
        }
        if (stops != null && stops?.size != 0) {
            if ((stops?.size ?: 0) < maxStops) {
                remainingStops?.add(OneUtils.createEmptyStop())
            }
            return
        }
        // With no stops at all, two empty stops are added so the list still shows slots to fill.
        remainingStops?.add(OneUtils.createEmptyStop())
        remainingStops?.add(OneUtils.createEmptyStop())
    }

    private fun stopMarkerMover() {
        // The reference is cleared so the mover is finished only once.
        markerMover?.finish(150)
        markerMover = null
    }

    private fun getPickupDisplayAddress(): String? {
        return servicesViewModel?.getPickupLocation()?.value?.getDisplayAddress()
    }

    private fun clearMarkers() {
        markers?.forEach { marker ->
            if (ValidationUtils.isValid(marker)) {
                marker.remove()
            }
        }
        // The list is emptied after the markers are taken off the map, so they are not removed a
        // second time.
        markers?.clear()
    }
}
