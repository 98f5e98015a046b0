package yoda.olaone.search

import android.annotation.SuppressLint
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.Marker
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.Place
import com.lorvinor.customer.model.DiscoveryState
import com.lorvinor.customer.ui.BackPressHandler
import com.brasanix.ola_finance.utils.FinanceUtils
import common.camera.CameraCallback
import common.click.DebounceClickListener
import contacts.picker.ui.ContactPicker
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.pickup.OneLocationPresenter
import java.util.Collections
import java.util.Locale
import yoda.olaone.utils.LocationMapper
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.events.Event
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.KeypadController
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.SearchModels
import yoda.rearch.core.rideservice.search.SearchPresenter
import yoda.rearch.core.rideservice.search.SearchTracker
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.search.ZoneLookup
import yoda.rearch.map.InfoWindowState
import yoda.rearch.map.MapController
import yoda.rearch.map.MapEvent
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerMover
import yoda.rearch.map.MarkerOptions2
import yoda.rearch.map.RouteOptions
import yoda.rearch.map.SnapMarker
import yoda.rearch.map.utils.MapGeometry
import yoda.rearch.map.utils.MapMovedState
import yoda.rearch.map.utils.MapOptions.MapOptionsBuilder
import yoda.rearch.models.ScreenConfig
import yoda.rearch.models.Zone
import yoda.rearch.models.ZoneInfoHolder
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.StringUtils

/*
 * Search screen for pickup and drop locations: places the pickup pin and route line,
 * shows zone pickup points and search results, and handles saved place selection.
 */
class OneSearchFragment : BaseFragment(), DebounceClickListener, ContactPicker.Listener,
	SearchCallback, OneLocationPresenter.Listener, FavouriteListener, BackPressHandler, FinanceUtils.Listener {

	private lateinit var zoneRecyclerView: RecyclerView
	private var zoneContainer: ViewGroup? = null
	private lateinit var searchRecyclerView: RecyclerView
	private lateinit var zoneHeaderBig: AppCompatTextView
	private lateinit var zoneHeaderSmall: AppCompatTextView
	private var toolbar: View? = null
	private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null

	// Search
	private var searchPresenter: SearchPresenter? = null
	// Search recycler
	private var searchAdapter: SearchAdapter? = null

	private var mapController: MapController? = null
	private var servicesViewModel: ServicesViewModel? = null
	private var dropMarker: Marker? = null
	private var selectedMarker2: Marker? = null
	private var pickupPin: MapMarker? = null
	private var lastLatLng: LatLng? = null
	private var autoFocus = true
	private var showHints = true

	private lateinit var bottomOverlay: ConstraintLayout

	private var locationPresenter: OneLocationPresenter? = null

	// Map options
	private var accuracyRadius = 0f

	private var discoveryEnabled = false
	private var zoneState = "unset"
	private var dataLoaded = false
	private var combinedLocations: ArrayList<LocationData>? = null
	private var lastScreenState = "unset"

	private val savedLocations = ArrayList<LocationData>()
	private var recentLocations = ArrayList<LocationData>()

	// KeypadController
	private var keypadView: KeypadController? = null
	private var analyticsEnabled = false
	private var dropScreenSource: String? = null
	private var searchSource: String? = null

	private var listChanged = false

	private var confirmWayPointsButton: AppCompatTextView? = null
	private var animatedLineView: MarkerMover? = null

	// LocationSource
	private var locationSource: LocationSource? = null
	private var searchController: ZoneController? = null

	private var animatedLineView2: MarkerMover? = null

	private var addingStop = false
	private var contentView: View? = null
	private var zoneIntroPadding: View? = null
	private var headerView: View? = null
	private var contactPicker: ContactPicker? = null
	private var confirmLocationLoader: ProgressBar? = null
	private var scrimView: View? = null
	private var barListener: OneLocationSearchBar.Listener? = null

	private var pendingSelection: IndexedLocation? = null

	private class IndexedLocation(val index: Int, val location: LocationData)

	@SuppressLint("WrongConstant")
	private fun showSearchResults(result: SearchModels.SearchResult?) {
		if (result != null) {
			// Clears any empty-state view before the list is shown again.
			searchPresenter?.reset()
			searchRecyclerView.visibility = View.VISIBLE

			// Keypad control
			analyticsEnabled =	if (StringUtils.isNotNull<DiscoveryState?>(result.discoveryState)
					&& result.discoveryState?.searchKeypadEnabled == true) true else false
			searchAdapter?.bind(result.discoveryState, result.barType)
		}
	}

	private fun showZoneDetails(zoneInfo: ZoneInfoHolder, pickup: LatLng?) {
		val zone = zoneInfo.zone ?: return
		if (!StringUtils.isNotNull(zone)) return

		// Title
		val name = zone.zoneInfo?.name
		zoneHeaderBig.text = name
		zoneHeaderSmall.text = name

		val points = zone.pickupPoints
		// The recycler margin depends on the number of pickup points; a missing list counts as
		// zero.
		setZoneRecyclerMargin(if (points != null) points!!.size else 0)

		val items = ArrayList<OneLocationPresenter.Item>()
		val current = pickup ?: locationSource?.currentLatLng()

		var index = 0
		if (points != null) {
			for (i in points!!.indices) {
				// Starts from the preferred pickup point. If several points share its id, the last
				// one wins, and a null preferred point throws here.
				if (points!![i]!!.id == zone.prefPickupPoint!!.id) index = i
			}
		}
		// When the current position is inside the zone, the matched point overrides the preferred
		// one.
		if (current != null && ZoneLookup.isInZone(current, zone)) {
			val match = ZoneLookup.findZone(current, zone)
			if (match != null) index = match!!.index
		}

		if (points != null) {
			for (i in points!!.indices) {
				items.add(LocationMapper.toItem(points!![i]))
			}
		}
		// Assumes at least one pickup point: with a null or empty list, items is empty and this
		// index lookup throws.
		items[index].selected = true
		locationPresenter?.showItems(items, index)
		fitZoneBounds(zone, index)
	}

	private fun fitZoneBounds(zone: Zone, selected: Int) {
		val current = locationSource?.currentLatLng()
		var points: List<LatLng>?
		if (current != null && ZoneLookup.isInZone(current, zone)) {
			points = ArrayList()
			for (p in zone.pickupPoints) {
				(points as ArrayList<LatLng>).add(LatLng(p.lat, p.lng))
			}
			(points as ArrayList<LatLng>).add(current)
		} else {
			points = searchController?.latLngs() as ArrayList<LatLng>
		}

		val selectedPoint = zone.pickupPoints[selected]
		val center = LatLng(selectedPoint.lat, selectedPoint.lng)
		val distance = MapGeometry.totalDistance(points)
		// Long spreads of points fit the camera to all of them. Short ones zoom to 18 on the
		// selected point instead. Both animate over 300 ms.
		if (distance > 200.0) animateCameraToBounds(center, points, 300)
		else animateCamera(center, 18.0f, 300)
	}

	// ==========================================================================
	// Location Updates
	// ==========================================================================

	private fun updatePickupLocation(loc: LatLng?, isZoom: Boolean) {
		lastLatLng = loc
		val source = locationSource?.currentLatLng()
		// The last location is recorded even when nothing moves. Without both positions, neither
		// the line nor the camera changes.
		if (loc != null && source != null) {
			if (!discoveryEnabled) {
				drawRouteLine(source, loc)
			}
			moveMapTo(loc, isZoom)
		}
	}

	private fun drawRouteLine(from: LatLng, to: LatLng) {
		val screenState = locationSource?.screenState()?.value
		// The route line is only drawn on the pickup screen.
		if (screenState != null && screenState == "pickup") {
			val distance = MapGeometry.distance(from, to)
			val lineView = animatedLineView
			// The first call asks the map for a line and receives its mover asynchronously. Once
			// the mover is stored, later calls only re-animate it.
			if (lineView == null) {
				val lineData = mapController?.drawAnimatedLine(RouteOptions(from, to, true, distance,
					if (isEditPickupMode()) accuracyRadius else 200.0f, isEditPickupMode()))
				lineData?.observe(this, Observer { setAnimatedLineView(it) })
			} else {
				lineView.animate(from, to, distance)
			}
		}
	}

	private fun showMarkerAt(latLng: LatLng?) {
		if (mapController == null) return
		val options = MapOptionsBuilder()
		options.setLatLng(latLng)
		options.setClickable(true)
		options.setRadius(300)
		mapController!!.showAccuracy(options.build())
	}

	private fun moveCameraTo(data: LocationData?, zoom: Float) {
		val latLng = data!!.latLng
		animateCamera(latLng, zoom, 300)
	}

	private fun onMarkerClickEvent(event: Event<SnapMarker?>?) {
		val snapMarker = event!!.content
		if (snapMarker != null) {
			val marker = snapMarker!!.marker
			// Tapping the pin that is already the selected pickup marker restores the previous
			// pickup.
			if (selectedMarker2 != null && selectedMarker2 == marker) usePreviousPickup()
		}
	}

	private fun showMarkerTitle(event: Event<SnapMarker?>) {

		val markerEvent = event.content
		if (markerEvent != null) {
			selectSnapMarker(markerEvent!!.marker.title)
		}

	}

	private fun selectSavedPlace(place: Place?) {
		if (place != null) {
			// Apply and clear any pending selection
			val index = pendingSelection?.index
			if (index != null) {
				searchAdapter?.selectedIndex = index
				pendingSelection = null
			}
			val latLng = LatLng(place.lat, place.lng)
			val location = LocationData(place.address, latLng, place.name,
				place.itemType.equals("FavouriteList", true), place.locationType,
				place.resultType, place.type, place.placeId)
			val placeType = place.locationType.name
			// Uses Locale.ROOT so the analytics value does not change with the device language,
			// for example a Turkish dotless i.
			val type = if (!placeType.isEmpty()) placeType.toLowerCase(Locale.ROOT) else ""
			SearchAnalytics.trackSelection(dropScreenSource, place.fullAddress, type)
			// Adding a stop only updates the waypoint. The drop pin, location list and saved
			// preferences are left untouched.
			if (addingStop) {
				updateWayPoint(location)
			} else {
				locationSource?.setLocation(location)
				showDropPin(latLng)
				showLocationMarker(location)
				servicesViewModel?.updateLocationList(location)
				addDropLocation(location)
				applyLocation(location, "drop")
				// The saved place carries the same coordinates as the LatLng used for the drop
				// pin.
				place.lat = latLng.latitude
				place.lng = latLng.longitude
				locationSource?.saveLocation(PreferenceManager.getDefaultSharedPreferences(context),
					place, servicesViewModel?.combinedLocation?.value?.mLatLng)
				postDeferredRefresh()
			}
		}
	}

	// ==========================================================================
	// Search Results
	// ==========================================================================

	@SuppressLint("WrongConstant")
	private fun updateSearchResults(result: SearchModels.SearchResult) {

		val state = result.discoveryState
		// This flag decides whether the keypad is shown.
		analyticsEnabled = StringUtils.isNotNull(state) && result.discoveryState?.searchKeypadEnabled == true

		// Show/Hide Keypad
		if (analyticsEnabled && isPickupOrDropMode()) {
			keypadView?.show(lastScreenState, autoFocus)
		} else {
			keypadView?.hide()
		}

		// Empty state handling
		if (countPlaces(state) == 0 && !result.searchText.isNullOrEmpty()) {
			searchPresenter?.showEmptyState(result.barType, showHints)
			searchRecyclerView.visibility = View.GONE
			return
		}

		// Reset empty view
		searchPresenter?.reset()
		searchRecyclerView.visibility = View.VISIBLE

		// Bind
		val isEmptySearch = "unset".equals(lastScreenState, ignoreCase = true)
				|| lastScreenState.equals(result.barType, ignoreCase = true)
		if (isEmptySearch) {
			searchAdapter?.bind(result.discoveryState, lastScreenState)
		}
	}

	private fun swapLocations(from: Int, to: Int) {
		// The indices refer to recentLocations. The combined list is rebuilt as saved then recent,
		// so recent item i sits at savedLocations.size + i.
		Collections.swap(recentLocations, from, to)
		if (confirmWayPointsButton != null) {
			confirmWayPointsButton!!.visibility = View.VISIBLE
		}
		listChanged = true
		combinedLocations = ArrayList<LocationData>(savedLocations)
		combinedLocations!!.addAll(recentLocations)

		// Runs after the swap, so both slots are checked. If either entry is not editable, only
		// the camera is updated and the list is not refreshed.
		if (recentLocations[from].isNotEditable || recentLocations[to].isNotEditable) {
			updateMapCamera(false)
		} else {
			refreshLocationList()
		}
		SearchTracker.reset()
	}


	private fun showLocationMarker(data: LocationData) {
		if (mapController == null) return

		val options = MapOptionsBuilder()
		options.setLatLng(data.latLng)
		options.setClickable(true)
		options.setShowCircle(true)
		// A zero radius, unlike the 300 used for the plain marker, together with the visible
		// circle.
		options.setRadius(0)

		mapController!!.showAccuracy(options.build())
	}

	private fun setAnimatedLineView(view: MarkerMover?) {
		animatedLineView = view
	}

	private fun runWhenMapSettled(callback: CameraCallback?, state: MapMovedState?) {
		// Other movement states are ignored, so the callback runs only once the camera has
		// stopped.
		if ((state === MapMovedState.FINISHED || state === MapMovedState.CANCELED) && callback != null) {
			callback.execute()
		}
	}

	private fun scrollZoneTo(index: Int) {
		val count = locationPresenter?.itemCount ?: 0
		// Scroll one item past the selection, clamped to the last item
		val target = (if (index == 0) index else (if (index + 1 > count - 1) count - 1 else index + 1))
		zoneRecyclerView.g(target)
	}

	private fun refreshZoneDetails(zone: ZoneInfoHolder?) {
		if (zone != null) applyZone(zone, getLatLngForType("pickup"))
	}

	private fun onSearchEvent(event: MapEvent?) {
		handleMapEvent(event)
	}

	companion object

	private fun showPickupPin(pickupLoc: LatLng?, topPickup: LatLng?, bounds: ArrayList<LatLng>,
			config: ScreenConfig?, dropLatLng: LatLng?) {
		val controller = mapController
		// Without a map controller no marker is created, and the existing pickup pin is kept.
		val markerData = if (controller == null) null else {
			val markerOptions = MarkerOptions2()
			markerOptions.setLayout(R.layout.pickup_pin)
			markerOptions.setLatLng(pickupLoc)
			markerOptions.setAnchor(0.5f, 0.5f)
			markerOptions.setVisible(true)
			markerOptions.setFadeInDuration(100L)
			markerOptions.setFadeOutDuration(150L)
			markerOptions.setDraggable(false)
			markerOptions.setFlat(true)
			markerOptions.setInfoWindowState(InfoWindowState.BOTTOM_CENTER)
			// The selected marker is set only when the map reports it ready. Until then, clicks
			// cannot match it.
			markerOptions.setOnReady { markerObject -> selectedMarker2 = markerObject }
			controller.addMarker(markerOptions)
		}
		stopZoomAnimation()
		if (StringUtils.isNotNull(markerData)) {
			pickupPin = markerData?.value
		}
		if (StringUtils.isNotNull(pickupPin)) mapController?.attachMarker(pickupPin!!)
		// The route and ride service appear 1.5 s after the pin. Nothing here cancels this delay.
		handler.postDelayed({
			showRouteAndRideService(topPickup, bounds, pickupLoc, config,
					dropLatLng)
		},
		1500L
		)
	}

	private fun onZoneIndexChanged(newIndex: SearchModels.ZoneMatch) {
		locationPresenter?.selectItem(newIndex.index)
	}

	private fun onZoneMarkerClick(marker: SnapMarker?) {
		val mapMarker = marker?.marker
		if (mapMarker != null) {
			resetOverlays()
			// The first marker tap collapses the zone view and sets the title after the recycler's
			// next layout pass. Later taps set it at once.
			if (zoneState != "zone_collapsed") {
				setSearchState("zone_collapsed")
				locationSource?.screenStateMutable()?.b("zone_collapsed")
				zoneRecyclerView.post { locationPresenter?.setTitleText(mapMarker.title) }
			} else {
				if(locationPresenter!=null)
				locationPresenter!!.setTitleText(mapMarker.title)
			}
		}
	}

}
