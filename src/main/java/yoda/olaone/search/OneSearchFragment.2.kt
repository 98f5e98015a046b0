package yoda.olaone.search

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.BitmapDescriptorFactory
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.FragmentCallback
import com.lorvinor.customer.ui.search.SearchLocationType
import com.lorvinor.customer.utils.DisplayUtils
import com.brasanix.ola_finance.utils.DialogUtils
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.sheet.callback.SheetCallback
import kotlin.math.roundToInt
import platform.maps.camera.listener.CameraChangeListener
import platform.text.TextUtil
import uikit.screen.ScreenCallbacks
import yoda.rearch.ConfirmationDialog
import yoda.rearch.core.LiveDataUtils
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.event.EventObserver
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteCallback
import yoda.rearch.core.rideservice.search.DiscoveryAnalytics
import yoda.rearch.core.rideservice.search.PickupAnalytics
import yoda.rearch.core.rideservice.search.SearchResultCallback
import yoda.rearch.core.rideservice.search.WayPointAnalytics
import yoda.rearch.map.MapController
import yoda.rearch.map.MapLocationState
import yoda.rearch.map.utils.CameraParams
import yoda.ui.LockableBottomSheetBehavior

class OneSearchFragment :BaseFragment(),
        ScreenCallbacks,
        CameraChangeListener, SearchResultCallback,
        SheetCallback,
        FavouriteCallback,
        FragmentCallback,
        DialogUtils.Listener {

    private var bottomPanelView: View? = null
    private var clearButton: AppCompatImageView? = null
    private lateinit var confirmLocation: AppCompatTextView
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var discoveryEnabled: Boolean = false
    private var mapController: MapController? = null
    private var actionCallback: ConfirmationDialog? = null
    private var listChanged: Boolean = false

    private var containerLayout: ConstraintLayout? = null
    private var dataLoaded: Boolean = false

    private var floatingView: View? = null
    private lateinit var locationButton: AppCompatImageView
    private lateinit var searchPanel: OneLocationSearchBar
    private var topBarLayout: ViewGroup? = null
    private var searchBarListener: OneLocationSearchBar.State? = null
    private var servicesViewModel: ServicesViewModel? = null
    private lateinit var title: AppCompatTextView
    private var searchViewModel: OneSearchViewModel? = null
    private var locationStateHolder: MapLocationState? = null
    private var skipButton: AppCompatTextView? = null
    private var addingStop: Boolean = false
    private var bottomBarView: View? = null
    private var scrimView: View? = null
    /**
     * Starts as "unset", the value hideBottomSheet checks to decide whether zone views still need
     * to be created.
     */
    private var zoneState: String = "unset"


    private lateinit var searchRecyclerView: RecyclerView

    private var pendingSelection: PendingSelection? = null
    private var currentScreen: String? = ""
    private var pendingScreenState: String? = null


    companion object {
        private const val EXTRA_PREFIX = "HEADER"
        private const val EXTRA_MESSAGE = "MESSAGE"
        private const val EXTRA_CTA = "CTA"

        private fun runDeferredRefresh(fragment: OneSearchFragment) {
            // Skipped if the fragment is no longer added, so the refresh never touches a detached
            // fragment.
            fragment.runIfAdded { performDeferredRefresh(fragment) }
        }
    }

    fun selectCurrentLocation() {
        hideKeyboard()
        val latLng: LatLng? = searchViewModel?.currentLatLng()
        mapController?.run {
            val builder = CameraParams.Builder()
            builder.duration(300)
            builder.target(latLng)
            builder.zoom(15f)
            // The animation result is observed with this fragment as owner, so the centering
            // callback only runs while the fragment's lifecycle is active.
            animateCamera(builder.build())?.observe(this@OneSearchFragment, Observer {
                onCurrentLocationCentered(this@OneSearchFragment, it)
            })
        }
        // The address starts empty; it is filled in by the address fetch that follows, with
        // loading text shown in the meantime.
        val locationData = LocationData("", latLng, SearchLocationType.CURRENT)
        val screenFor = searchViewModel?.activeField()?.value
        // With no active field nothing is selected or fetched, although the camera still moves.
        if(null != screenFor) {
            if ("pickup".equals(screenFor, true)) {
                searchViewModel?.setPickup(locationData)
                // On the pickup review screen only the review is updated; analytics, clearing
                // results and the serviceability check are skipped.
                if("pickup_review_screen".equals(currentScreen, true)) {
                    updatePickupReview(locationData,true)
                } else {
                    PickupAnalytics.trackCurrentLocationPickup()
                    if(discoveryEnabled) {
                        DiscoveryAnalytics.trackCurrentLocation("discovery")
                    }
                    clearSearchResults()
                    // When the check is needed, the pickup is not pushed to the services view
                    // model here; that waits for the serviceability result.
                    if(isServiceabilityCheckNeeded()) {
                        // The pickup is parked here until the serviceability result arrives;
                        // position -1 is used because the current location does not come from a
                        // result row.
                        pendingSelection = PendingSelection(-1, locationData)
                        // 1003 is the request code of the serviceability check
                        checkServiceability(locationData, 1003)
                    } else {
                        showPickupProgress(true)
                        servicesViewModel?.selectedPickup()?.b(locationData)
                    }
                    showLoadingAddress("pickup")
                    fetchAddress(locationData.mLatLng, "pickup")
                }
                showLoadingAddress("pickup")
                fetchAddress(locationData.mLatLng, "pickup")
            } else if ("drop".equals(screenFor, true)) {
                searchViewModel?.setDrop(locationData)
                showLoadingAddress("drop")
                fetchAddress(locationData.mLatLng, "drop")
            }
        }
    }

    private fun updateContainerMaxHeight(screen: String) {
        // The default cap is the 132 margin; only the zone intro screen gets the taller 190 cap.
        var maxHeight =  resources.getDimension(R.dimen.dk_margin_132).toInt()
        if (TextUtil.isEqual("zone_intro", screen)) {
            maxHeight =  resources.getDimension(R.dimen.dk_margin_190).toInt()
        }
        containerLayout?.maxHeight = maxHeight
    }



    private fun showUsualPickupMarker() {
        val data = searchViewModel?.usualPickup()?.location()
        // The previous marker is removed first so repeated calls do not stack usual-pickup
        // markers.
        removeUsualPickupMarker()
        if(data != null) {
            val marker = mapController?.addMarker(MarkerOptions().position(data.latLng).a(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.one_pick_up_marker)))
            LiveDataUtils.subscribe(marker) { onUsualPickupMarkerAdded(this@OneSearchFragment, it) }
            mapController?.markerEvents()?.observe(this, Observer { onMarkerEvent(it) })
        }
    }

    private fun selectUsualPickup() {
        clearSearchResults()
        val data = searchViewModel?.usualPickup()?.location()
        if(data != null) {
            // A blank address label is passed as null so an empty label is treated the same as no
            // label.
            val usualPickup = LocationData(data.address, data.latLng, "", false,
                SearchLocationType.USUAL_PICKUP, if (data.addressLabel?.isNotEmpty() == true) data.addressLabel else null)
            centerMapOn(usualPickup, 16F)
            searchViewModel?.setPickup(usualPickup)
            searchPanel.select("pickup")
            onLocationSelected(usualPickup, "pickup")
        }
    }

    private fun showLoadingAddress(action: String) {
        when(action) {
            "pickup" -> {
                searchPanel.showLoading("pickup")
                searchBarListener?.pickup()?.setText(getString(R.string.loading_location))
                searchPanel.bindPickup(searchBarListener, false)
            }
            "drop" -> {
                searchPanel.showLoading("drop")
                searchBarListener?.drop()?.setText(getString(R.string.loading_location))
                searchPanel.bindDrop(searchBarListener, false)
            }
        }
    }

    private fun collapseWayPoints() {
        addingStop = true
        onScreenStateChanged("pickup_way_points")
        onActiveFieldChanged("way_points")
        // The old zone state is passed before it is overwritten, so tracking sees both the
        // previous and the new value.
        trackZoneStateChange(zoneState, "way_points_collapsed")
        zoneState = "way_points_collapsed"
        // The view model is updated after the local field so both hold the same state.
        searchViewModel?.zoneState()?.b(zoneState)
    }

    private fun runDeferredAction() {
        runIfAdded { performDeferredAction(this) }
    }

    private fun showNoLocationState(screen: String) {
        hideSearchViews()
        bottomBarView?.visibility = View.VISIBLE
        title.text = getString(R.string.verify_pickup_location)
        confirmLocation.visibility = View.GONE
        // The sheet has to be hideable before it is set to STATE_HIDDEN, or the hidden state is
        // rejected.
        bottomSheetBehavior?.isHideable = true
        // Skipping collapsed makes a downward drag go straight to hidden instead of stopping at
        // the peek height.
        bottomSheetBehavior?.setSkipCollapsed(true)
        bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
        setBottomPadding(0)
        // Without arguments the bottom bar keeps its current texts; with them, each missing key
        // falls back to the default string.
        arguments?.let { args ->
            bottomBarView?.let {
                val header = it.findViewById<AppCompatTextView>(R.id.header)
                val subHeader = it.findViewById<AppCompatTextView>(R.id.sub_header)
                val confirm = it.findViewById<AppCompatTextView>(R.id.confirm_location_gps)
                header.text = args.getString(EXTRA_PREFIX, getString(R.string.no_location_header))
                subHeader.text = args.getString(EXTRA_MESSAGE, getString(R.string.no_location_body))
                confirm.text = args.getString(EXTRA_CTA, getString(R.string.confirm))
                confirm.setOnClickListener(this@OneSearchFragment)
            }
        }

    }
    private fun observeViewModels() {
        // Pickup and drop results share one handler.
        searchViewModel?.pickupResults()?.observe(this, Observer { onSearchResults(it) })
        searchViewModel?.dropResults()?.observe(this, Observer { onSearchResults(it) })
        searchViewModel?.suggestions()?.observe(this, Observer { onSuggestions(it) })
        searchViewModel?.zoneState()?.observe(this, Observer { onZoneStateChanged(it) })
        searchViewModel?.activeField()?.observe(this, Observer { onActiveFieldChanged(it) })
        searchViewModel?.screenState()?.observe(this, Observer { onScreenStateChanged(it) })
        searchViewModel?.selectionEvents()?.observe(this, EventObserver(::onSelectionEvent))
        searchViewModel?.favouriteEvents()?.observe(this, EventObserver(::onFavouriteEvent))
        searchViewModel?.serviceabilityEvents()?.observe(this, EventObserver(::onServiceabilityEvent))
        searchViewModel?.errorEvents()?.observe(this, EventObserver(::onErrorEvent))
        servicesViewModel?.currentLocation()?.observe(this, Observer { onCurrentLocation(it) })
        mapController?.mapEvents()?.observe(this, EventObserver(::onMapEvent))
        servicesViewModel?.pickupChanges()?.observe(this, Observer { onPickupChanged(this@OneSearchFragment, it) })
        searchViewModel?.pickupEvents()?.observe(this, Observer { onPickupEvent(it) })
        servicesViewModel?.selectedPickup()?.observe(this, Observer { onPickupSelected(this@OneSearchFragment, it) })

    }

    private fun hideBottomSheet(screen: String?) {
        // "unset" means the zone views were never set up, so they are created before the sheet is
        // hidden.
        if("unset" == screen) {
            initZoneViews()
        }
        floatingView?.visibility = View.GONE
        clearButton?.visibility = View.GONE
        hideSearchViews()
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.setSkipCollapsed(true)
        bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
        setBottomPadding(0)
    }

    private fun observeServiceResults() {
        // Observers are removed before re-observing so repeated calls leave one observer and each
        // result is handled once.
        searchViewModel?.serviceResults()?.removeObservers(this)
        searchViewModel?.serviceResults()?.observe(this, Observer { onServiceResult(this@OneSearchFragment, it) })
    }


    private fun canCheckPickupServiceability() : Boolean{
        // Both the pickup and its coordinates must be present, since the check needs a LatLng.
        return isServiceabilityCheckNeeded() && null != searchViewModel?.pickupLocation()
                && searchViewModel?.pickupLocation()?.mLatLng != null
    }

    private fun closeWayPoints() {
        // The change flag is cleared first so closing after a reset does not trigger the discard
        // dialog.
        listChanged = false
        resetWayPoints()
        collapseWayPoints()
    }

    private fun showSearchList(screen: String?) {
        topBarLayout?.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.VISIBLE
        locationButton.visibility = View.GONE
        bottomSheetBehavior?.isHideable = true
        // A peek of 180dp is converted to pixels and rounded, so 2.0 density gives 360 px.
        bottomSheetBehavior?.peekHeight = DisplayUtils.dpToPx(180F).roundToInt()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    // Asks before discarding edited way points; returns true when nothing needs to be confirmed.
    private fun canLeaveWayPoints() : Boolean {
        // While the dialog is up this returns false; leaving happens only from the positive click,
        // after the map animation.
        if (listChanged) {
            WayPointAnalytics.trackDiscardDialogShown()
            actionCallback?.run {
                show()
                 setContent(getString(R.string.way_point_discard_dialog_header),
                         getString(R.string.way_point_discard_dialog_message),
                        getString(R.string.way_point_discard_yes), getString(R.string.way_points_discard_no),
                        R.drawable.one_ico_dialog_failure)
                setListener(object : ConfirmationDialog.Listener {
                    override fun onNegativeClick() {
                        WayPointAnalytics.trackDiscardCancelled()
                    }

                    override fun onPositiveClick() {
                        WayPointAnalytics.trackDiscardConfirmed()
                        // The back navigation is guarded because the fragment may be detached by
                        // the time the animation finishes.
                        animateMapTo(searchViewModel?.pickupLatLng(), true,
                                { runIfAdded { searchNavigator?.navigateBack() } }, currentScreen)
                    }

                })
            }
            return false
        }
        return true
    }

    private class PendingSelection(val position: Int, val locationData: LocationData)
}
