package yoda.olaone.search

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.google.android.m4b.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerProfile
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.brasanix.ola_finance.utils.FinanceEvents
import common.callbacks.CameraCallback
import common.clicks.DebounceClickListener
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.zone.ZoneAdapter
import support.animation.listeners.SimpleAnimatorListener
import support.modules.core.listeners.ServiceManager
import support.text.StringCompare
import yoda.utils.StringUtils
import yoda.rearch.ErrorDialog
import yoda.rearch.core.PickupReviewViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.favourite.FavouriteScreenListener
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchCallbacks
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.snaplocation.CameraViewModel
import yoda.rearch.map.AnimatedLineOptions
import yoda.rearch.map.MapController
import yoda.rearch.map.MarkerMover
import yoda.rearch.map.utils.CameraMove
import yoda.rearch.map.utils.MapMath
import yoda.rearch.map.utils.MapMovedState
import yoda.rearch.models.ScreenConfig
import yoda.ui.LockableBottomSheetBehavior

class OneSearchFragment : BaseFragment(),
    DebounceClickListener,
    ServiceManager,
    SearchCallbacks,
    ZoneAdapter.ZoneSelectionListener, FavouriteScreenListener,
    BackPressHandler,
    FinanceEvents.Listener {

    private var mapController: MapController? = null
    private var actionCallback: ErrorDialog? = null
    private var isEditingPickup: Boolean = false
    private var bookingId: String? = null
    private var pickupLocation: LocationData? = null
    private lateinit var locationButton: AppCompatImageView
    private var selectedMarker: MapController.MapMarker? = null
    private lateinit var zoneRecyclerView: RecyclerView
    private var discoveryEnabled: Boolean = false
    private var zoneAdapter: ZoneAdapter? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private var contentView: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var pendingScreenState: String? = null
    private lateinit var topBarLayout: View
    private var selectedLatLng: LatLng? = null
    private lateinit var searchResultContainer: View
    private var isMapReady = false
    private var zoneContainer: ViewGroup? = null
    private var confirmPickupBar: AppCompatTextView? = null
    private lateinit var fullEmptyView: View
    private var zoneController: ZoneController? = null
    private var floatingView: View? = null
    private var animatedLineView: MarkerMover? = null
    private var bottomPanelView: View? = null
    private var bannerView: View? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var searchViewModel: OneSearchViewModel? = null
    private var bottomOverlay: ConstraintLayout? = null
    private var snapLocationHelper: CameraViewModel? = null
    private var currentScreen: String = ""
    private var zoneState: String = "unset"
    private var lastScreenState: String = "unset"
    private var recentLocations: ArrayList<LocationData> = ArrayList()

    /**
     * True only when the profile and its book-for-someone-else data are valid and that option is
     * enabled.
     */
    private fun isBookingForSomeoneElse(profile: CustomerProfile?) =
        StringUtils.isValid(profile) && StringUtils.isValid(profile?.bookForSomeoneElse)
                && profile?.bookForSomeoneElse?.isBFSEEnabled == true

    override fun onFavouriteScreenSelected(screen: FavouriteFragment.FavouriteScreen) {
        // The screen is reset with -1 before this fragment is removed from the navigation host.
        showScreen(-1)
        navigationHost().remove(this)
    }

    /**
     * Clears the map state and, on the pickup screen, moves the camera to [latLng]
     * before running [callback]; on other screens [callback] runs right away.
     */
    private fun animateMapToLatLng(latLng: LatLng?, animate: Boolean, callback: CameraCallback?, screenState: String?) {
        // Markers and running animations are cleared before the null check, so a null latLng still
        // clears the map, then returns without running the callback.
        cancelLocationAnimation()
        clearDropMarker()
        clearPickupMarker()
        if (latLng == null) {
            return
        }
        // Any screen state other than "pickup" skips the camera move and runs the callback at
        // once.
        if ("pickup" != screenState) {
            callback?.execute()
            return
        }
        // On the pickup review screen the camera is not moved and the given callback is not run;
        // postShowSearch runs instead.
        if (!"pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
            val controller = mapController
            if (controller != null) {
                val builder = CameraMove.Builder()
                builder.target(latLng)
                builder.animate(animate)
                builder.duration(300)
                // The observer is bound to this fragment's lifecycle, and the callback waits until
                // runWhenMapSettled sees the settled state.
                controller.moveCamera(builder.build())
                    ?.observe(this, Observer<MapMovedState> { state -> runWhenMapSettled(callback, state) })
            }
        } else {
            val action = CameraCallback { postShowSearch(this) }
            action.execute()
        }
    }

    /** Slides the search views off screen, then hides the bottom sheet and runs [onDone]. */
    fun animateExit(onDone: CameraCallback?) {
        stopZoneTracking()
        releaseObservers()
        handleDropState()
        hideKeyboard()
        resetSearchPanel()
        val insetTop = servicesViewModel?.screenInsets()?.value?.top
        // The top inset is added so the bar slides fully past the status area, e.g. a 56 px bar
        // with a 24 px inset moves by -80.
        val topBarOffset = (topBarLayout.measuredHeight + (insetTop ?: 0)).toFloat()
        val resultsOffset = searchResultContainer.height.toFloat()
        val animators = ArrayList<Animator>()
        // In the zone intro state the top bar and empty view stay in place; only the lower views
        // slide out.
        if (!StringCompare.isSame("zone_intro", zoneState)) {
            animators.add(ObjectAnimator.ofFloat(topBarLayout, "translationY", 0f, -topBarOffset))
            animators.add(ObjectAnimator.ofFloat(fullEmptyView, "translationY", 0f, -topBarOffset))
        }
        animators.add(ObjectAnimator.ofFloat(searchResultContainer, "translationY", 0f, resultsOffset))
        val zones = zoneContainer
        if (zones != null) {
            animators.add(ObjectAnimator.ofFloat(zones, "translationY", 0f, zones.height.toFloat()))
        }
        val bottomPanel = bottomPanelView
        if (bottomPanel != null) {
            animators.add(ObjectAnimator.ofFloat(bottomPanel, "translationY", 0f, bottomPanel.height.toFloat()))
        }
        // On the discovery screen the map's vertical offset is animated back to 0 along with the
        // other views.
        if ("discovery_screen" == currentScreen) {
            val controller = mapController
            if (controller != null) {
                val animator = ValueAnimator.ofFloat(controller.translationY, 0f)
                animator.addUpdateListener { updateTranslation(controller, it) }
                animators.add(animator)
            }
        }
        val banner = bannerView
        // A hidden banner is left out of the set.
        if (banner != null && banner.visibility == View.VISIBLE) {
            animators.add(ObjectAnimator.ofFloat(banner, "translationY", 0f, banner.height.toFloat()))
        }
        val set = AnimatorSet()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : SimpleAnimatorListener() {
            // On cancel the search panel is not dismissed, and the sheet is hidden only when
            // onDone is given.
            override fun onAnimationCancel(animation: Animator) {
                if (onDone != null) {
                    onDone.execute()
                    bottomSheetBehavior?.isHideable = true
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                dismissSearchPanel()
                // STATE_HIDDEN only takes effect on a hideable bottom sheet, so isHideable is set
                // first.
                bottomSheetBehavior?.isHideable = true
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                if (onDone != null) {
                    onDone.execute()
                    bottomSheetBehavior?.isHideable = true
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        })
        set.duration = 300L
        // All slides run together over 300 ms with a decelerating curve.
        set.playTogether(animators)
        set.start()
    }

    private fun forwardLocationToPresenter(latitude: Double, longitude: Double, address: String, bookingId: String?) {
        // The confirm loading state is shown before the pickup update is sent.
        showConfirmLoading()
        searchViewModel?.updatePickup(latitude, longitude, address, bookingId)
    }

    override fun onZoneSelected(position: Int, fromPosition: Int, moveMap: Boolean) {
        // The zone comes from the adapter's current selection, not from position.
        val zone = zoneAdapter?.selectedZone()
        if (zone != null) {
            zoneController?.highlightPoint(zone.pointId)
            selectZonePoint(zone)
            if (moveMap && zone.latitude != null && zone.longitude != null) {
                showMarkerAt(LatLng(zone.latitude ?: 0.0, zone.longitude ?: 0.0))
            }
        }
        // The scroll is delayed 200 ms and runs even when no zone is selected.
        zoneRecyclerView.postDelayed({ scrollZoneTo(position, this) }, 200L)
    }

    /** Makes the chosen zone point the pickup location; a null zone clears the selection. */
    private fun selectZonePoint(zone: ZoneAdapter.Zone?) {
        if (zone == null) {
            zoneController?.clear()
            return
        }
        val zoneDetails = zoneController?.currentZone()
        // Without valid zone details or both coordinates, nothing is selected and the pickup is
        // unchanged.
        if (StringUtils.isValid(zoneDetails) && zone.latitude != null && zone.longitude != null) {
            val location = LocationData(
                zoneDetails?.zoneInfo?.name,
                LatLng(zone.latitude ?: 0.0, zone.longitude ?: 0.0),
                zone.address,
                zoneDetails?.zoneInfo?.id.toString(),
                zone.pointId,
                zoneDetails?.zoneInfo?.asapOutstationZone == true,
                zone.isRecommended
            )
            zoneController?.selectPoint(zone.pointId)
            searchViewModel?.setPickupLocation(location)
            // The pickup field is focused before applyLocation so the location fills the pickup
            // field.
            searchPanel.setFocusedField("pickup")
            applyLocation(location, "pickup")
        }
    }

    /**
     * Switches the screen to location confirmation: clears search state, moves the
     * camera to the pickup and shows the pickup pin after a delay.
     */
    private fun showConfirmLocation(serviceConfig: ScreenConfig, pos: LatLng?) {
        discoveryEnabled = true

        applySearchBarState()
        deselectMarker()
        clearMarkers()
        resetBottomPadding()

        // Pickup review is switched off before the screen state becomes "confirm_location".
        mapController?.pickupReviewEvents()?.b(PickupReviewViewModel.Event(false))
        zoneController?.clear()
        hideKeyboard()
        searchViewModel?.screenState()?.b("confirm_location")

        updateMapPadding()

        // Holds the pickup and then pos, each only if present, so it has 0 to 2 points.
        val mapDestDrop = ArrayList<LatLng>()
        val pickupLatLng = searchViewModel?.pickupLatLng()
        if (pickupLatLng != null) {
            mapDestDrop.add(pickupLatLng)
        }
        if (pos != null) {
            mapDestDrop.add(pos)
        }

        if (StringUtils.isValid(pickupLatLng) && pickupLatLng != null) {
            // Zooms to level 19 over 1000 ms; the pin below is delayed by the same 1000 ms.
            animateCamera(pickupLatLng, 19f, 1000)
        }

        // Pin position: the destination shifted north by a fixed latitude offset.
        var centerLatitude = 0.0
        if (pos != null) {
            // For example, pos at latitude 12.9000 gives a pin at about 12.9013, with longitude
            // unchanged.
            centerLatitude = pos.latitude + 0.0013498920086393088
        }
        val centerMarkerPos = if (pos == null) null else LatLng(centerLatitude, pos.longitude)

        uiHandler.postDelayed({
            showPickupPin(
                this, pos, centerMarkerPos, mapDestDrop, serviceConfig, pickupLatLng
            )
        }, 1000L)

        locationButton.visibility = View.GONE
        bottomOverlay?.visibility = View.VISIBLE
    }

    /** Draws the animated line from [from] to [to], reusing the line once it exists. */
    private fun drawRouteLine(from: LatLng, to: LatLng) {
        val bearing = MapMath.bearingBetween(from, to)
        val lineView = animatedLineView
        // The line view is stored only when the observer delivers it; until then lineView stays
        // null.
        if (lineView == null) {
            mapController?.addAnimatedLine(AnimatedLineOptions(from, to, true, bearing, 0f, true))
                ?.observe(this, Observer<MarkerMover> { setAnimatedLineView(this, it) })
        } else {
            lineView.moveTo(from, to, bearing)
        }
    }

    private fun showEditPickupDialog(acceptCallback: CameraCallback, cancelCallback: CameraCallback) {
        SearchAnalytics.logEditPickupDialog(isEditingPickup)
        // An open dialog is closed before it is shown again with the new text.
        if (actionCallback?.isShowing() == true) {
            actionCallback?.dismiss()
        }

        actionCallback?.show(
            getString(R.string.edit_pickup_confirm_location_header),
            getString(R.string.edit_pickup_confirm_location_msg),
            getString(R.string.text_accept_fare),
            getString(R.string.text_cancel)
        )

        // Both buttons close the dialog before running their callback.
        actionCallback?.setListener(object : ErrorDialog.ActionListener {
            override fun onAccept() {
                actionCallback?.dismiss()
                acceptCallback.execute()
            }

            override fun onCancel() {
                actionCallback?.dismiss()
                cancelCallback.execute()
            }
        })
    }

    /**
     * Pairs a location, which may be null, with its index.
     */
    private class IndexedLocation(
        val index: Int,
        val location: LocationData?
    )

    companion object {
        private fun noOpPrimary() = Unit
        private fun noOpSecondary() = Unit
        /**
         * Companion helpers take the fragment explicitly and write its private fields.
         */
        private fun setAnimatedLineView(fragment: OneSearchFragment, animatedLineView: MarkerMover) {
            fragment.animatedLineView = animatedLineView
        }

        private fun updateTranslation(
            mapController: MapController,
            animator: ValueAnimator
        ) {
            // The cast holds because the animator was built with ofFloat.
            mapController.translationY = animator.animatedValue as Float
        }
        private fun moveMapAfterLoad(fragment: OneSearchFragment, moveMapAction: CameraCallback) {
            // Does nothing when there is no pickup; the move uses the last screen state, not the
            // current one.
            if (fragment.pickupLocation != null) {
                SearchAnalytics.logMoveMap()
                fragment.animateMapToLatLng(fragment.pickupLocation?.mLatLng, true, moveMapAction, fragment.lastScreenState)
            }
        }
        private fun onMarkersLoaded(fragment: OneSearchFragment, markers: List<MapController.MapMarker>) {
            for (marker in markers) {
                // Every marker is stored by id; the one matching the snap helper's selected id
                // becomes selectedMarker, and if several match the last one wins.
                fragment.getMarkerMap().put(marker.id, marker)
                if (marker != null) {
                    val id = marker.id
                    val currentId = fragment.snapLocationHelper?.selectedMarkerId()
                    if (id == currentId) {
                        fragment.selectedMarker = marker
                    }
                }
            }

            // Snapping to the nearest route waits 100 ms and is skipped on the pickup review
            // screen.
            if (!"pickup_review_screen".equals(fragment.currentScreen, ignoreCase = true)) {
                // Handler() with no looper posts to the calling thread's looper.
                Handler().postDelayed({
                    snapToNearestRoute(fragment)
                }, 100L)
            }
        }
        private fun centerMapOnLocation(
            locationData: LocationData?,
            fragment: OneSearchFragment
        ) {
            // A null location is ignored.
            if (locationData != null) {
                SearchAnalytics.logPickupPointerClick()
                val latLng = locationData.mLatLng
                fragment.forwardLocationToPresenter(latLng.latitude, latLng.longitude, locationData.address, fragment.bookingId)
            }
        }
    }
}
