package yoda.olaone.search

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.BitmapDescriptor
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.AppConfig
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.Place
import com.lorvinor.customer.ui.BackPressListener
import com.lorvinor.customer.utils.PolylineDecoder
import com.brasanix.ola_finance.utils.StateHelper
import common.location.LocationController
import common.text.StringUtils
import daltetia.olaone.OneUserInformationView
import daltetia.olaone.error.OneErrorView
import daltetia.olaone.location.OneLocationSearchBar
import java.util.ArrayList
import java.util.HashMap
import maps.core.OnMapReadyCallback
import yoda.olaone.rideservice.favourite.FavouriteType
import yoda.olaone.utils.WayPointUtils
import yoda.rearch.ErrorDialog
import yoda.rearch.category.core.ui.PolylineData
import yoda.rearch.core.HomeViewModel
import yoda.rearch.core.LiveDataHelper
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteActionListener
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.search.FavouritePlaceListener
import yoda.rearch.core.rideservice.search.KeypadView
import yoda.rearch.core.rideservice.search.SearchConfig
import yoda.rearch.core.rideservice.search.SearchInteractor
import yoda.rearch.core.rideservice.search.SearchItemListener
import yoda.rearch.core.rideservice.search.SearchListAdapter
import yoda.rearch.core.rideservice.search.SearchResultHandler
import yoda.rearch.core.rideservice.search.SearchTracker
import yoda.rearch.core.rideservice.snaplocation.SnapLocationViewModel
import yoda.rearch.map.MapController
import yoda.rearch.map.MapEvent
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerMover
import yoda.rearch.map.PolylineController
import yoda.rearch.utils.PolylineUtils
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.AppStringUtils

class OneSearchFragment : BaseFragment(), OnMapReadyCallback, LocationController.Listener, SearchItemListener,
        OneErrorView.ErrorActionHandler, FavouriteActionListener, BackPressListener, StateHelper.Listener {

    private var mapController: MapController? = null
    private var approxPickUpEt: AppCompatTextView? = null
    private var accuracyRadius: Float = 0f
    private var approxDropEt: AppCompatTextView? = null
    private var isMapReady: Boolean = false
    private var keypadView: KeypadView? = null
    private var discoveryEnabled: Boolean = false
    private var userInfoView: OneUserInformationView? = null
    private var searchSource: String? = null
    private var bottomPanelView: ConstraintLayout? = null
    private var dropAddress: String? = null
    private var errorDialog: ErrorDialog? = null
    private var dropScreenSource: String? = null
    private var dataLoaded: Boolean = false
    private var mapEvent: MapEvent? = null
    private var listChanged: Boolean = false
    private var locationProvider: String? = null
    private var pickupSnapThreshold: Double = 0.0
    private var selectedLocation: LocationData? = null
    private var minEmptyHeight: Int = 0
    private var locationHelper: StateHelper? = null
    private var geocodeService: SearchInteractor? = null
    private var dropSearch: SearchInteractor? = null
    private var isPickup: Boolean = false
    private lateinit var snapSelectedIcon: BitmapDescriptor
    private var waitTime: AppCompatTextView? = null
    private var snapNotSelectedIcon: BitmapDescriptor? = null
    private var clearButton: AppCompatImageView? = null
    private var selectedMarker: MapController.SnapPoint? = null
    private var backButtonIv: AppCompatImageView? = null
    private var rightDrawableImage: AppCompatImageView? = null
    private var pickupMarker: Marker? = null
    private var searchRecyclerView: RecyclerView? = null
    private var dropMarker: Marker? = null
    private var zoneRecyclerView: RecyclerView? = null
    private var addingStop: Boolean = false
    private var searchZoneAdapter: SearchZoneAdapter? = null
    private var addingWayPoints: Boolean = false
    private var mEmptyErrorView: OneErrorView? = null
    private var pickupMapMarker: MapMarker? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private var dropMapMarker: MapMarker? = null
    private var bottomOverlay: View? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var bookingId: String? = null
    private var pinDropView: View? = null
    private var routePolyline: PolylineController? = null
    private var dropInfoView: View? = null
    private var lastLatLng: LatLng? = null
    private var searchDivider: View? = null
    private var animatedLineView: MarkerMover? = null
    private var shadowView: View? = null
    private var wayPointsFtuxShown: Boolean = false
    private var emptyView: View? = null
    private var addWayPointsFtuxShown: Boolean = false
    private var zoneContainer: ViewGroup? = null
    private var mTitle: String? = null
    private var searchBarListener: OneLocationSearchBar.SearchBarListener? = null
    private var progressBar: ProgressBar? = null
    private var savedLocations: ArrayList<LocationData>? = null
    private var placeName: AppCompatTextView? = null
    private var placeDistance: String? = null
    private lateinit var zoneHeaderSmall: AppCompatTextView
    private lateinit var zoneHeaderBig: AppCompatTextView
    private var zoneSubHeader: AppCompatTextView? = null
    private var doFinish: Boolean = false
    private var zoneDescription: AppCompatTextView? = null
    private var editingWayPointIndex: Int = 0
    private var configurationResponse: ConfigurationResponse? = null
    private var locationSelectionContainer: ConstraintLayout? = null
    private var pendingSelection: IndexedLocation? = null
    private var customerProfile: UserProfile? = null
    private var searchLayoutManager: LinearLayoutManager? = null
    private var bottomOverlayGrp: FrameLayout? = null
    private var appConfig: AppConfig? = null
    private var recentHeader: View? = null
    private var searchResultHandler: SearchResultHandler? = null
    private var searchConfig: SearchConfig? = null
    private var historyHeader: View? = null
    private var animatedLineView2: MarkerMover? = null
    private var searchTracker: SearchTracker? = null
    private var searchListAdapter: SearchListAdapter? = null
    private var topBarView: View? = null
    private var mainActivity: NewMainActivity? = null
    private var overlayView: View? = null
    private var homeViewModel: HomeViewModel? = null
    private var locationCoverView: View? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var backButton: AppCompatImageView? = null
    private var searchViewModel: OneSearchViewModel? = null
    private var containerLayout: ConstraintLayout? = null
    private var snapLocationHelper: SnapLocationViewModel? = null
    private var locationController: LocationController? = null
    private var favouriteScreen = FavouriteFragment.FavouriteScreen.NONE
    private var launchSource: String? = ""
    private var backStackName = "pop_back_stack"
    private var maxStops: Int = 2
    private var animateTransition = true
    private var showKeyboard = true
    /**
     * The "unset" defaults differ from every real state, so the first real value always dispatches
     * a change.
     */
    private var searchState: String = "unset"
    private var searchMode: String = "unset"

    private val favouriteListener = object : FavouritePlaceListener {
        override fun onFavouriteClicked(favouritePlace: Place, position: Int, source: String) {
            onFavouritePlaceSelected(favouritePlace, position, source)
        }

        override fun onFavouritesChanged() {
            reloadSearchResults()
        }

        override fun getSourceScreen(): String {
            return ""
        }
    }

    private val markers: MutableList<Marker> = ArrayList()
    /**
     * Keyed by the numeric snap id parsed from the marker's snap id string.
     */
    private var markerCache = HashMap<Int, MapController.SnapPoint>()

    /**
     * Handler() with no Looper binds to the Looper of the thread that builds the fragment, so
     * handleMessage runs there. The anonymous class keeps a reference to the fragment while
     * messages are queued.
     */
    @SuppressLint("HandlerLeak")
    private val searchHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_QUERY_SEARCH -> {
                    OLog.d("Received MSG_QUERY_SEARCH")
                    // MSG_QUERY_SEARCH must carry a Pair of (previous mode, next mode) in obj. Any
                    // other payload fails this unchecked cast at delivery.
                    val result = (msg.obj as Pair<String, String>)
                    val prevMode = result.first
                    val nextMode = result.second
                    updateLabels(prevMode, nextMode)
                }
                MSG_QUERY_PLACE_INFO -> handleResumeAction()
                MSG_QUERY_PLACE_AUTO -> resumeSearchFlow()
                MSG_RECENT_MARKERS -> {
                    restoreSearchState()
                }
                else -> OLog.e("Unknown message on search handler. Ignoring!")
            }
        }
    }

    private var favouriteType = FavouriteType.NONE
    private val recentLocations = ArrayList<LocationData>()
    private var combinedLocations = ArrayList<LocationData>()
    private var switchedState: String = "unset"

    /**
     * Pairs a location with its position in the list it came from.
     */
    private class IndexedLocation(val index: Int, val location: LocationData)

    companion object {
        private const val MSG_QUERY_SEARCH: Int = 1001
        private const val MSG_QUERY_PLACE_INFO: Int = 1002
        private const val MSG_QUERY_PLACE_AUTO: Int = 1003
        private const val MSG_RECENT_MARKERS: Int = 1004
    }

    private fun isPickupOrDropSearch(): Boolean {
        return StringUtils.isEqual("pickup", searchMode) || StringUtils.isEqual("drop", searchMode)
    }

    private fun drawRoutePolyline(encodedPath: String?) {
        if (encodedPath != null) {
            val selectedColor = ContextCompat.getColor(requireContext(), R.color.new_polyline_color)
            val greyColor = ContextCompat.getColor(requireContext(), R.color.new_grey_polyline_color)
            val polylineOptions = PolylineUtils.createPolylineOptions(resources.getDimension(R.dimen.dk_margin_3_2), selectedColor, 2)
            val greyPolylineOptions = PolylineUtils.createPolylineOptions(resources.getDimension(R.dimen.dk_margin_3_2), greyColor, 2)
            val points = ArrayList<LatLng>()
            if (encodedPath.isNotEmpty()) {
                val path: List<LatLng> = PolylineDecoder.decode(encodedPath, 10)
                points.addAll(path)
                // A path that decodes to no points is ignored, so an existing route stays on the
                // map. A null or empty path is ignored the same way.
                if (points.size > 0) {
                    val polyline = routePolyline
                    if (polyline == null) {
                        // First route: add the polyline to the map and keep it once it is ready
                        val polylineData = mapController?.addPolyline(
                                PolylineData(encodedPath, selectedColor, greyColor, polylineOptions, greyPolylineOptions))
                        // routePolyline is set only when the LiveData emits. Until then it stays
                        // null, so another call in that window also takes the add branch.
                        LiveDataHelper.observe(polylineData) { addedPolyline -> routePolyline = addedPolyline }
                    } else {
                        polyline.updatePath(encodedPath)
                    }
                }
            }
        }
    }

    private fun isResumeFlowPending(): Boolean {
        // This is true only while a MSG_QUERY_PLACE_AUTO is still queued. It turns false once the
        // message is delivered or removed, so the queue itself serves as the pending flag.
        return searchHandler.hasMessages(MSG_QUERY_PLACE_AUTO)
    }

    private fun getLatLngForType(type: String?): LatLng? {
        // Any type other than exactly "pickup", null included, resolves to the drop point.
        return if ("pickup" == type) {
            searchViewModel?.getPickupLatLng()
        } else {
            searchViewModel?.getDropLatLng()
        }
    }

    private fun isRestorePending(): Boolean {
        // The same queue-as-flag rule applies here for MSG_RECENT_MARKERS.
        return searchHandler.hasMessages(MSG_RECENT_MARKERS)
    }

    private fun updateSearchPanelMargins(mode: String?) {
        var startMargin = resources.getDimension(R.dimen.dk_margin_5).toInt()
        var endMargin = resources.getDimension(R.dimen.dk_margin_5).toInt()
        // Way-point mode narrows the side margins from dk_margin_5 to dk_margin_1. Top and bottom
        // margins are kept, and the params are reassigned so the change is laid out.
        if (StringUtils.isEqual(mode, "pickup_way_points")) {
            startMargin = resources.getDimension(R.dimen.dk_margin_1).toInt()
            endMargin = resources.getDimension(R.dimen.dk_margin_1).toInt()
        }
        val layoutParams = searchPanel.layoutParams
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(startMargin, params.topMargin, endMargin, params.bottomMargin)
        searchPanel.layoutParams = layoutParams
    }

    private fun isZoneCollapsed(): Boolean {
        val zoneState = searchViewModel?.getZoneState()?.value
        // A null zone state gives false, because String?.equals on null matches only null.
        return zoneState.equals("zone_collapsed")
    }

    private fun showWayPointsFtux(mode: String?) {
        // Both flags are cleared on every call, so at most one of them is true afterwards, and
        // only if that FTUX was shown in this call.
        wayPointsFtuxShown = false
        addWayPointsFtuxShown = false
        if (appConfig != null && WayPointUtils.isWayPointsEnabled(launchSource, discoveryEnabled)) {
            if (appConfig?.wayPointsFlowFTUX == false && mode.equals("pickup_drop", true)) {
                wayPointsFtuxShown = true
                val ftuxData = configurationResponse?.ftuxMetadata?.searchFtuxData?.get("destination")?.get(0)
                // Config text is used only when present and non-empty; otherwise the bundled
                // string is used. Either way "@max_waypoints" is replaced, e.g. with the display
                // form of maxStops = 2.
                val ftuxText: String = if (ftuxData?.text?.isEmpty() == false) {
                    ftuxData.text
                } else {
                    getString(R.string.way_points_flow_ftue_text)
                }
                showFtuxInfo(ftuxText.replace("@max_waypoints", WayPointUtils.toDisplayString(maxStops)), ftuxData?.imgUrl)
                // Marking the FTUX as seen in appConfig stops the next call from showing it again.
                appConfig?.wayPointsFlowFTUX = true
                userInfoView?.visibility = View.VISIBLE
            } else if (appConfig?.addWayPointsFTUX == false && mode.equals("pickup_way_points", true)) {
                addWayPointsFtuxShown = true
                val ftuxData = configurationResponse?.ftuxMetadata?.searchFtuxData?.get("your_route")?.get(0)
                val ftuxText: String = if (ftuxData?.text?.isEmpty() == false) {
                    ftuxData.text
                } else {
                    getString(R.string.add_way_points_ftue_text)
                }
                val message = getWaitTimeText()?.let { waitTimeText ->
                    ftuxText.replace("@max_waypoints", WayPointUtils.toDisplayString(maxStops))
                            .replace("@wait_time", waitTimeText)
                }
                // If no wait-time text is available, no message is shown, but the FTUX is still
                // marked as seen below and the view is made visible.
                if (message != null) {
                    showFtuxInfo(message, ftuxData?.imgUrl)
                }
                appConfig?.addWayPointsFTUX = true
                userInfoView?.visibility = View.VISIBLE
            }
        } else {
            // When way points are enabled but neither FTUX applies, the visibility is left as it
            // was; it is hidden only here.
            userInfoView?.visibility = View.GONE
        }
    }

    private fun shouldShowPickupZone(): Boolean {
        // A pickup zone is shown only with the map ready, a pickup-type screen, zone data present,
        // and a launch source other than "low_gps" or "pickup_review_screen" (compared ignoring
        // case).
        if (isMapReady && isPickupScreen(switchedState) && !"low_gps".equals(launchSource, true)
                && !"pickup_review_screen".equals(launchSource, true)) {
            if (searchViewModel?.getPickupZoneData() != null) {
                return true
            }
        }
        return false
    }

    private fun updateZoneHeader(state: String?) {
        // The large header appears only in "zone_intro"; every other state, null included, gets
        // the small one.
        if (StringUtils.isEqual("zone_intro", state)) {
            zoneHeaderBig.visibility = View.VISIBLE
            zoneHeaderSmall.visibility = View.GONE
        } else {
            zoneHeaderBig.visibility = View.GONE
            zoneHeaderSmall.visibility = View.VISIBLE
        }
    }

    private fun isZoneContainerVisible(): Boolean {
        return zoneContainer?.visibility == View.VISIBLE
    }

    private fun isPickupScreen(screen: String?): Boolean {
        // "pickup_drop" counts as a pickup screen, so zone logic also applies on the combined
        // screen.
        return "pickup" == screen || "pickup_drop" == screen
    }

    private fun selectSnapMarker(snapId: String?) {
        if (snapId.isNullOrEmpty()) {
            return
        }
        // Overlays are reset even when the requested snap is already selected.
        resetOverlays()

        // Snap ids are numeric strings, and parseInt throws NumberFormatException on anything
        // else. The cache is keyed by the parsed value.
        val intSnapId = Integer.parseInt(snapId)
        selectedMarker?.let {
            if (it.id == intSnapId) {
                return // Already selected.
            }
        }

        markerCache[Integer.parseInt(snapId)]?.let { snapPoint ->
            val snapMarker = snapPoint.marker ?: return
            // The old marker is deselected before selectedMarker is reassigned; reversing the
            // order would deselect the new one.
            deselectMarker()

            selectedMarker = snapPoint
            val currentSnapMarker1 = selectedMarker?.marker ?: return
            snapLocationHelper?.selectSnap(currentSnapMarker1.title)
            snapLocationHelper?.getSnapLocation(currentSnapMarker1.title)?.apply {
                if (address != null) {
                    setPickupLocation(this)
                }
            }
            snapLocationHelper?.getSnapLocationLiveData()?.apply {
                observe(this@OneSearchFragment, Observer<LocationData> { locationData ->
                    onSnapLocation(locationData)
                    locationData.mLatLng?.let { showPickupPin(it) }
                })
            }
            showPickupPin(currentSnapMarker1.position)

            // The bottom sheet is hidden so the pin and the camera move to the marker are not
            // covered.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

            animateToMarker(currentSnapMarker1)
            try {
                snapMarker.setIcon(snapSelectedIcon)
            } catch (e: IllegalArgumentException) {
                (markerCache as MutableMap<Int?, MapController.SnapPoint>).remove(selectedMarker?.id)
            }
        }
    }

    private fun setSearchState(state: String) {
        // Repeating the current state is a no-op, so onSearchStateChanged only ever sees old !=
        // new.
        if (state == this.searchState)
            return
        val oldState = this.searchState
        this.searchState = state
        onSearchStateChanged(oldState, searchState)
    }

    private fun restorePickupLocation() {
        val data = searchViewModel?.getPickupLocation()
        // A stored pickup without coordinates is not redrawn.
        if (data?.mLatLng != null) {
            showPickupLocation(data)
        }
    }

    private fun setBookingState(state: String) {
        // An empty state is never treated as unchanged, so setting it always reaches
        // handleScreenStateChange.
        if (AppStringUtils.isNotEmpty(switchedState) && switchedState == state) {
            return
        }
        val oldState = switchedState
        switchedState = state
        handleScreenStateChange(oldState, switchedState)
    }

    private fun clearSearchTexts() {
        // Each state clears the field it edits; "pickup_drop" clears both. States not listed clear
        // nothing.
        when (switchedState) {
            "favourite", "edit_pickup" -> updateSearchText("", "pickup", true)
            "pickup" -> updateSearchText("", "pickup", true)
            "pickup_way_points" -> updateSearchText("", "drop", true)
            "drop" -> updateSearchText("", "drop", true)
            "pickup_drop" -> {
                updateSearchText("", "pickup", true)
                updateSearchText("", "drop", true)
            }
        }
    }

    private fun setSearchScreen(searchScreen: String) {
        // As in setBookingState, an empty mode always dispatches, even when it repeats.
        if (AppStringUtils.isNotEmpty(this.searchMode) && this.searchMode == searchScreen) {
            return
        }
        val oldSearchScreen = this.searchMode

        this.searchMode = searchScreen
        updateSearchBarState(oldSearchScreen, this.searchMode)
    }
}
