package yoda.olaone.search

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.MarkerOptions
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.CustomerProfile
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.Place
import com.lorvinor.customer.ui.BackPressHandler
import com.lorvinor.customer.utils.DisplayUtils
import com.lorvinor.customer.utils.NetworkUtils
import common.callbacks.CameraCallback
import common.ui.ScreenListener
import daltetia.olaone.dialog.bottomsheet.DialogActionListener
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.search.WayPoint
import org.parceler.Parcels
import shared.anim.adapters.AnimatorAdapter
import shared.contacts.picker.ContactPicker
import yoda.olaone.utils.MarkerIcons
import yoda.rearch.core.LiveDataUtils
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.network.Resource
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.DiscoveryArgs
import yoda.rearch.core.rideservice.search.LocationSearch
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.map.MapController
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerMover
import yoda.rearch.map.utils.MapMovedState
import yoda.rearch.models.ScreenInsets
import yoda.rearch.models.ZoneData
import yoda.rearch.models.ZoneError
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.ValidationUtils
import java.util.ArrayList

class OneSearchFragment : BaseFragment(), ScreenListener, ContactPicker.Listener, SearchCallback,
    DialogActionListener, FavouriteListener, BackPressHandler, NetworkUtils.Listener {

    private var mapController: MapController? = null
    private var minEmptyHeight: Int = 0
    private var dropSearch: LocationSearch? = null
    private lateinit var locationButton: AppCompatImageView
    private var searchAdapter: SearchAdapter? = null
    private var pickupPin: MapMarker? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private var contentView: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var pendingScreenState: String? = null
    private lateinit var topBarLayout: View
    private lateinit var searchResultContainer: View
    private lateinit var searchBar: View
    private var zoneIntroPadding: View? = null
    private var dataLoaded: Boolean = false
    private var zoneContainer: ViewGroup? = null
    private var searchBarListener: OneLocationSearchBar.UiModel? = null
    private var combinedLocations: ArrayList<LocationData>? = null
    private var zoneHeaderSmall: AppCompatTextView? = null
    private var addingStop: Boolean = false
    private var editingWayPointIndex: Int = 0
    private var pendingSelection: IndexedLocation? = null
    private var customerProfile: CustomerProfile? = null
    private lateinit var fullEmptyView: View
    private var searchController: ZoneController? = null
    private var markerMover: MarkerMover? = null
    private var dialogController: DiscoveryArgs? = null
    private var bottomPanelView: View? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var searchViewModel: LocationSource? = null
    private var bottomOverlay: ConstraintLayout? = null
    private var contactPicker: ContactPicker? = null
    private var currentScreen = ""
    private var lastScreenState: String = "unset"
    private val savedLocations: ArrayList<LocationData> = ArrayList()
    private var recentLocations: ArrayList<LocationData> = ArrayList()
    private var searchMode: String = "unset"

    // A list position paired with the location chosen for it
    private class IndexedLocation(val index: Int, val location: LocationData?)

    private fun updateWayPoint(data: LocationData) {
        if (addingStop) {
            // Removing and re-inserting at the same index swaps the entry in place and keeps the
            // stop order. editingWayPointIndex must be within the list bounds, or removeAt throws.
            recentLocations.removeAt(editingWayPointIndex)
            recentLocations.add(editingWayPointIndex, data)
            prepareLocationList()
            val wayPoint = WayPoint()
            wayPoint.notEditable = data.isNotEditable
            wayPoint.address = data.address
            wayPoint.name = data.name
            wayPoint.favourite = data.isFavourite
            searchPanel.wayPointsAddressBar?.replaceWayPoint(wayPoint)
            showWayPoints()
        }
    }

    private fun onSearchResultChanged(fragment: OneSearchFragment, resource: Resource<ZoneData, ZoneError>?) {
        fragment.handleSearchResult(resource)
    }

    private fun onPlaceChosen(fragment: OneSearchFragment, place: Place?) {
        fragment.handlePlaceSelection(place)
    }

    private fun onLocationSelected(place: Place?) {
        if (place != null) {
            val lng =
                LatLng(place.lat, place.lng)
            val location = LocationData(
                place.address,
                lng,
                place.name,
                place.itemType.equals("FavouriteList", ignoreCase = true),
                place.locationType,
                place.resultType,
                place.type,
                place.placeId
            )
            if ("favourite" == searchMode) {
                selectFavourite(location)
                finishFavouriteSelection(location)
            } else {
                searchViewModel?.setPickupLocation(location)
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    openPickupResult(location, true)
                } else if (shouldShowPickupHint()) {
                    // Only an existing pending selection is refreshed. It keeps its list index and
                    // takes the new location, and none is created here.
                    if (pendingSelection != null) {
                        pendingSelection =
                            IndexedLocation(
                                pendingSelection!!.index,
                                location
                            )
                    }
                    sendLocationMessage(location, 1004)
                } else {
                    // The adapter row is updated before the pending selection is cleared, because
                    // the index is read from it.
                    if (pendingSelection != null) {
                        searchAdapter?.updateItem(pendingSelection!!.index)
                        pendingSelection = null
                    }
                    refreshServices(true)
                    servicesViewModel?.selectedLocation()?.b(location)
                    resolvePickupOrDrop()
                }
            }
            // Runs for every non-null place, in every branch above, including favourite mode.
            showLocationOnMap(location, "pickup")
        }
    }

    private fun handleSearchResult(resource: Resource<ZoneData, ZoneError>?) {
        updateSearchBar()
        // A null resource matches neither status, so only the search bar is refreshed.
        if ("SUCCESS" == resource?.status) {
            // A pending route update takes priority. Its queued message 1003 is cancelled and the
            // pending selection is left in place.
            if (hasPendingRouteUpdate()) {
                handler.removeMessages(1003)
            } else if (hasPendingRefresh()) {
                restorePendingSelection()
            }
            val o4 = resource?.data
            if (ValidationUtils.isValid(o4)) {
                if ("pickup" == lastScreenState) {
                    showPickupLocation(o4)
                } else if (searchController != null && !searchController!!.contains(o4)) {
                    searchController!!.add(o4)
                }
            }
            showConfirmEnabled()
        } else if ("FAILURE" == resource?.status) {
            // Switches to confirm_location only while the zone container is showing, and never
            // overrides the zone_intro state.
            if (zoneContainer?.visibility == View.VISIBLE && "zone_intro" != searchViewModel?.screenState()?.value) {
                searchViewModel?.screenState()?.b("confirm_location")
            }
            if (hasPendingRouteUpdate()) {
                handler.removeMessages(1003)
            } else if (hasPendingRefresh()) {
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    val location = pendingSelection?.location
                    if (location != null) {
                        openPickupResult(location, true)
                    }
                } else if (pendingSelection?.location != null) {
                    val config = resource?.error
                    if (config != null && (
                            isGoogleDiscoveryResult(
                                pendingSelection?.location,
                                config.newPickupUiEnabled
                            ))
                    ) {
                        showConfirmLocation(config.screenConfig, pendingSelection?.location?.mLatLng)
                    } else if (shouldShowBookForSomeone(pendingSelection?.location)) {
                        val bookForSomeoneElse = customerProfile?.bookForSomeoneElse
                        // A null bfseFtuxCounter counts as 0. The first-use prompt shows only
                        // while the counter is below ftuxDisplayCount and BFSE is not yet active.
                        if (customerProfile != null && bookForSomeoneElse != null &&
                            (customerProfile?.bfseFtuxCounter ?: 0) < bookForSomeoneElse.ftuxDisplayCount &&
                            servicesViewModel?.isBfseActive() != true
                        ) {
                            hideKeyboard()
                            // Marking BFSE active first means shouldShowBookForSomeone returns
                            // false on later results, so this first-use prompt cannot be shown
                            // again in the same session.
                            servicesViewModel?.setBfseActive(true)
                            servicesViewModel?.selectedLocation()?.b(pendingSelection?.location)
                            contactPicker?.showFtux()
                        } else {
                            servicesViewModel?.selectedLocation()?.b(pendingSelection?.location)
                            contactPicker?.open(true, "auto", "PickDrop")
                        }
                    } else {
                        refreshServices(true)
                        servicesViewModel?.selectedLocation()?.b(pendingSelection?.location)
                        resolvePickupOrDrop()
                    }
                } else {
                    resolvePickupOrDrop()
                }
                // Runs after every branch above, whichever path was taken for the failed result.
                restorePendingSelection()
            }
            showConfirmEnabled()
        }
    }

    private fun onMapMoved(newState: String, fragment: OneSearchFragment, finalLatLng: LatLng, state: MapMovedState) {
        // A pickup move resolves the zone for the final position, while a drop move only places
        // the drop pin.
        if ("pickup" == newState) {
            fragment.cancelLocationAnimation()
            fragment.resolvePickupZone(finalLatLng)
        } else if ("drop" == newState) {
            fragment.stopPanAnimation()
            fragment.showDropPin(finalLatLng)
        }
    }

    private fun shouldShowBookForSomeone(data: LocationData?): Boolean {
        // All checks must pass, including contact-picker support for the location's coordinates
        // and BFSE not being active yet.
        return if (customerProfile != null && customerProfile?.bookForSomeoneElse != null && data != null && data.mLatLng != null &&
            customerProfile?.bookForSomeoneElse?.isBFSEEnabled == true &&
            contactPicker?.isSupported(data.mLatLng) == true &&
            servicesViewModel?.isBfseActive() != true
        ) {
            true
        } else false
    }

    private fun setDropLocation(data: LocationData) {
        searchViewModel?.setDropLocation(data)
        searchPanel.selectField("drop")
        showLocationOnMap(data, "drop")
    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    private fun setMapFragment(view: MapMarker) {
        pickupPin = view
    }

    private fun onPaddingAnimated(it: MapController, animator: ValueAnimator) {
        val animatedValue = animator.animatedValue
        // The animator must be built with ofFloat; any other value type fails this cast.
        it.setAnimationProgress((animatedValue as Float))
    }

    private fun animateSearchLayout(s1: String?, k0: CameraCallback?, a1: CameraCallback?) {
        // Views slide down from minus (top bar height plus minEmptyHeight) to zero. For example,
        // 120 + 40 starts them 160 px above their resting place. The value stays 0 until
        // applyInsets has set minEmptyHeight.
        val f2: Float = (topBarLayout.measuredHeight + minEmptyHeight).toFloat()
        val height = (topBarLayout.measuredHeight + minEmptyHeight) / 2
        val f3: Float = searchResultContainer.height.toFloat()

        // translation animators for the top bar and the result views
        val animators: ArrayList<Animator> = ArrayList<Animator>()
        animators.add(ObjectAnimator.ofFloat(topBarLayout, "translationY", -f2, 0f))
        animators.add(ObjectAnimator.ofFloat(fullEmptyView, "translationY", -f2, 0f))

        if ("low_gps".equals(currentScreen, ignoreCase = true)) {
            bottomPanelView?.let {
                it.visibility = View.VISIBLE
                animators.add(ObjectAnimator.ofFloat(it, "translationY", it.measuredHeight.toFloat(), 0f))
            }
        } else if ("places_expanded".equals(s1, ignoreCase = true)) {
             animators.add(ObjectAnimator.ofFloat(searchResultContainer, "translationY", f3, 0f))}
        ValueAnimator.ofFloat(0f, 100f)

        // map padding
        val i = (height - mapTopPadding)
        // applyDimension's result is truncated by toInt, whereas the peek height below is rounded.
        // At density 1.5, 312 dp gives 468 px.
        val panelHeight: Int = dpToPx(312f)
        val bottomPadding = mapBottomPadding
        // The two offsets cancel out: top padding ends up as height and bottom padding as
        // panelHeight minus height. For example, a 120 px top bar with minEmptyHeight 40 gives
        // height 80, and a 624 px panel gives a bottom padding of 544.
        val j = (panelHeight - bottomPadding - height)
        mapController?.setPadding(0,
            mapTopPadding + i,
            0,
            bottomPadding + j)
        val pickupLocation = searchViewModel?.currentPickup()
        val dropLocation = searchViewModel?.currentDrop()
        if ("pickup" == lastScreenState && pickupLocation != null) {
            showLocationMarker(pickupLocation)
        } else if ("drop" == lastScreenState && dropLocation != null) {
            showLocationMarker(dropLocation)
        } else if ("way_points" == lastScreenState) {
            // When there are no combined locations, the camera is repositioned instead of
            // redrawing the list.
            if (combinedLocations != null && combinedLocations!!.size > 0) {
                refreshLocationList()
            } else {
                updateMapCamera(true)
            }
        }
        // Posted 400 ms ahead, later than the 200 ms animator set below would finish.
        handler.sendEmptyMessageDelayed(1002, 400)

        // sets animator to animator set
        val set = AnimatorSet()
        set.setInterpolator(AccelerateInterpolator())
        set.setDuration(200)
        set.playTogether(animators)
        set.addListener(object : AnimatorAdapter() {
            // The peek height is set when the animation starts, before the caller's callback runs,
            // so the callback already sees the 180 dp sheet.
            public override fun onAnimationStart(animation: Animator) {
                val bottomSheetBehavior1 =
                    this@OneSearchFragment.bottomSheetBehavior
                bottomSheetBehavior1?.setPeekHeight(
                    Math.round(DisplayUtils.dpToPx(180.0f, this@OneSearchFragment.context))
                )
                k0?.execute()
            }
        })
        set.start()
    }

    override fun setSearchFocus(z1: Boolean) {
        // The focus request is ignored when the screen state is neither pickup nor drop.
        if (lastScreenState == "pickup") {
            searchPanel.setPickupFocus(z1)
        } else if (lastScreenState == "drop") {
            searchPanel.setDropFocus(z1)
        }
    }

    private fun setLocationFromMap(lng: LatLng?, s1: String?) {
        if ("pickup" == s1) {
            // Only the coordinates are known from the map, so the address starts empty.
            searchViewModel?.setPickupLocation(LocationData("", lng))
        } else if ("drop" == s1) {
            searchViewModel?.setDropLocation(LocationData("", lng))
        }
    }

    private fun onMapCameraMoved(fragment: OneSearchFragment, state: MapMovedState) {
        fragment.locationButton.visibility = View.GONE
        fragment.bottomOverlay?.visibility = View.GONE
        fragment.updateCenterLocation(fragment.searchViewModel?.mapCenter())
    }

    private fun openPickupResult(data: LocationData, b2: Boolean) {
        val result = Bundle()
        // The location is parcelled under pickup_location together with the changed flag, and the
        // fragment is popped only after the result has been set.
        result.putParcelable("pickup_location", Parcels.wrap(data))
        result.putBoolean("is_pickup_changed", b2)
        setResult(Activity.RESULT_OK, result)
        getNavigator().pop(this)
    }

    private fun onDialogCancelled(fragment: OneSearchFragment) {
        fragment.dialogController?.dismiss()
    }

    private fun geocodeDrop(j1: Place) {
        OLog.log("ola_one: call to get geocode drop")
        dropSearch?.geocode(j1, "drop", 2)
    }

    private fun applyInsets(insets: ScreenInsets?) {
        // Null insets leave the earlier padding and minEmptyHeight unchanged.
        if (insets != null) {
            minEmptyHeight = insets.top
            searchBar.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }
    }

    private fun addMarker(lng: LatLng, s1: String) {
        // Without an attached context no icon can be built, so no marker is added.
        val context = getContext() ?: return
        val b2 = mapController
        val liveData =
            b2?.addMarker(MarkerOptions()
                .a(MarkerIcons.getIcon(context, s1))
                .position(lng).a(0.5f, 0.5f))

        // The marker callback is observed only when the map returned valid live data.
        if (ValidationUtils.isValid(liveData)) {
            LiveDataUtils.observe(liveData!!) { onMarkerAdded(this, it) }
        }
    }

    private fun dpToPx(f2: Float): Int {

        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            f2,
            resources.displayMetrics
        ).toInt()
    }

    private fun onLocationSelectedCallback(
        fragment: OneSearchFragment,
        place: Place?
    ) {
        fragment.onLocationSelected(place)
    }


    companion object {}
}
