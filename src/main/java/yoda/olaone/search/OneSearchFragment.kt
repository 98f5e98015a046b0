/*
 * Runs the pickup, drop and way-point search screen over a shared map. The user can type into the
 * search bar, tap a result, drag the map pin or pick a zone pickup point, and the chosen location
 * is written into the activity-scoped view models before the screen slides out. String states
 * decide what is shown: searchMode picks the search bar layout, zoneState and the view model's
 * screen state pick the panel and bottom-sheet state, and lastScreenState says whether pickup or
 * drop is being edited. Typed text reaches the place search through a debouncing Handler, while a
 * second Handler carries 10-second timeouts for zone checks and the delayed steps of camera
 * animations. LiveData observers registered in onCreate feed results, zone answers and map
 * gestures back into these methods, and every exit runs through finishSearch, which animates out
 * once and then closes or navigates on.
 */
package yoda.olaone.search

import android.annotation.SuppressLint
import android.content.Context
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
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PlaceSuggestion as Place
import com.lorvinor.customer.ui.BackPressListener
import com.lorvinor.customer.utils.PolylineDecoder
import com.brasanix.ola_finance.utils.StateHelper
import yoda.location.LocationManager as LocationController
import yoda.utils.StringUtils
import daltetia.olaone.OneUserInformationView
import daltetia.olaone.error.OneErrorView
import daltetia.olaone.location.OneLocationSearchBar
import java.util.ArrayList
import java.util.HashMap
import yoda.olaone.rideservice.favourite.FavouriteType
import daltetia.utils.WayPointUtils
import yoda.rearch.ErrorDialog
import yoda.rearch.category.core.ui.PolylineData
import yoda.rearch.core.MainActivityViewModel as HomeViewModel
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteSelectListener
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.search.FavouritePlaceListener
import yoda.rearch.core.rideservice.search.KeypadView
import yoda.rearch.core.rideservice.search.SearchConstants as SearchConfig
import yoda.rearch.core.rideservice.search.SearchInteractor
import yoda.rearch.core.rideservice.search.SearchItemListener
import yoda.rearch.core.rideservice.search.SearchResultsAdapter as SearchListAdapter
import yoda.rearch.core.rideservice.search.SearchCallback as SearchResultHandler
import daltetia.zone.ZoneAdapter as SearchZoneAdapter
import yoda.rearch.core.rideservice.search.SearchTracker
import yoda.rearch.map.MapController
import yoda.rearch.map.MapEvent
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerMover
import yoda.rearch.map.PolylineController
import yoda.rearch.utils.PolylineUtils
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.AppStringUtils
import com.google.android.m4b.maps.model.BitmapDescriptorFactory
import com.google.android.m4b.maps.model.MarkerOptions
import com.lorvinor.customer.ui.search.SearchLocationType
import kotlin.math.roundToInt
import yoda.utils.TextUtil
import yoda.rearch.ConfirmationDialog
import yoda.rearch.core.RearchUtils
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.core.rideservice.search.PickupAnalytics
import yoda.rearch.core.rideservice.search.WayPointAnalytics
import yoda.rearch.map.MapLocationState
import yoda.rearch.map.utils.CameraParams
import android.os.Bundle
import java.util.Locale
import org.parceler.Parcels
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.WayPointTracker
import yoda.rearch.map.MapCameraController
import androidx.lifecycle.ViewModelProvider
import quanolor.clicklistener.DebounceClickListener
import yoda.olaone.utils.OneUtils
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.core.rideservice.search.ZoneLookup
import yoda.rearch.map.utils.MarkerAnimation
import yoda.utils.ValidationUtils
import android.text.Editable
import com.lorvinor.customer.utils.DefaultTextWatcher
import daltetia.olaone.location.OneLocationDropAddressBar
import daltetia.olaone.location.OneLocationPickupAddressBar
import daltetia.olaone.location.OneLocationWayPointsAddressBar
import yoda.olaone.utils.LocationHelper
import yoda.rearch.core.rideservice.search.SearchController
import yoda.rearch.core.rideservice.search.SearchPresenter
import yoda.rearch.map.utils.CameraOptions
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.lifecycle.ViewModel
import yoda.rearch.bfse.BfseContactSheet as ContactPicker
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.search.SearchNavigator
import com.lorvinor.customer.model.ConfigurationResponse as WaitingTimeConfig
import quanolor.functional.Action
import yoda.rearch.core.rideservice.search.SearchEventLogger
import yoda.rearch.core.rideservice.search.SearchSession
import daltetia.utils.WayPointUtils as WaypointUtils
import android.app.Activity
import android.content.Intent
import android.database.CursorIndexOutOfBoundsException
import android.location.Geocoder
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import com.lorvinor.customer.app.OlaApp
import yoda.rearch.core.BookingRepository
import yoda.extensions.ScreenTracker
import yoda.rearch.core.rideservice.search.DiscoveryArgs
import yoda.rearch.core.rideservice.search.LocationGeocoder
import yoda.rearch.core.rideservice.search.RideServiceView
import yoda.rearch.core.rideservice.search.WayPointSession
import yoda.rearch.core.rideservice.snaplocation.CameraViewModel
import yoda.rearch.map.MapOverlay
import daltetia.olaone.presenter.LocationPresenter
import quanolor.functional.Action as CameraCallback
import yoda.olaone.rideservice.favourite.OneFavouriteDialogFragment
import yoda.rearch.core.rideservice.search.results.SearchResults
import yoda.rearch.map.MarkerOptions2
import android.os.Build
import com.brasanix.ola_finance.utils.FinanceHelper
import daltetia.olaone.zone.ZoneAdapter
import yoda.olaone.utils.ListUtils
import yoda.rearch.map.wrappers.MapStateHolder
import yoda.rearch.map.utils.CameraUtils
import yoda.rearch.map.utils.MapMovedState
import yoda.ui.BouncingDotsDrawable as ProgressDrawable
import android.location.Location
import yoda.location.LocationManager
import yoda.rearch.core.rideservice.snaplocation.SnapLocationHelper
import yoda.rearch.models.ZoneResponse
import yoda.rearch.models.snaplocation.SnapLocationResult as FavoriteLocation
import com.lorvinor.customer.model.PlaceSuggestion as SearchPlace
import yoda.rearch.core.MainActivityViewModel as AppStateViewModel
import yoda.rearch.core.rideservice.search.RideSearchRepository as SearchResultsHelper
import yoda.rearch.map.utils.CameraUpdateModel
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import daltetia.search.WayPoint
import yoda.editpickup.listener.DefaultAnimatorListener as AnimatorAdapter
import yoda.olaone.utils.MarkerIcons
import yoda.rearch.core.arch.Resource
import yoda.rearch.models.ScreenInsets
import yoda.rearch.models.ZoneResponse as ZoneData
import yoda.rearch.models.PlaceFailureResponse as ZoneError
import com.lorvinor.customer.model.SearchResultResponse as DiscoveryState
import daltetia.olaone.pickup.OneLocationPresenter
import java.util.Collections
import yoda.olaone.utils.LocationMapper
import yoda.rearch.core.rideservice.search.SearchModels
import yoda.rearch.map.InfoWindowState
import yoda.rearch.map.RouteOptions
import yoda.rearch.map.SnapMarker
import yoda.rearch.map.utils.MapGeometry
import yoda.rearch.map.utils.MapOptions.MapOptionsBuilder
import yoda.rearch.models.ScreenConfig
import yoda.rearch.models.ZoneConfig as Zone
import yoda.rearch.models.ZoneResponse as ZoneInfoHolder
import androidx.core.widget.TextViewCompat
import com.squareup.phrase.Phrase
import yoda.rearch.map.InfoWindowAdapter
import yoda.rearch.map.MapController2
import yoda.rearch.map.utils.CameraUpdate
import yoda.utils.StringUtils as ZoneStringUtils
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.models.BasicResponse as ErrorDetails
import yoda.rearch.core.rideservice.search.state.FieldFocusState
import yoda.rearch.map.utils.MapUtils
import yoda.waypoints.model.DirectionsData as DirectionsResponse
import yoda.rearch.models.BasicResponse as PlaceActionResponse
import android.view.animation.DecelerateInterpolator
import yoda.editpickup.listener.DefaultAnimatorListener as SimpleAnimatorListener
import yoda.rearch.core.PickupReviewViewModel
import yoda.rearch.map.utils.CameraMove

/**
 * The fragment is its own click, result-row, error-action, favourite and back-press listener.
 * deBounceOnClick dispatches on view ids, and onBackPressed consumes every Back press.
 */
class OneSearchFragment : BaseFragment(), SearchItemListener,
        OneErrorView.ErrorActionHandler, FavouriteSelectListener, BackPressListener, StateHelper.Listener,
        DebounceClickListener {

    /**
     * Taken from the activity's ViewModelProvider in initViewModels, so other fragments of the
     * same activity get this same instance. Markers, padding and camera moves made through it land
     * on that shared object.
     */
    private var mapController: MapController? = null
    private var approxPickUpEt: AppCompatTextView? = null
    /**
     * Edit-pickup radius read from the customer session in onCreateView; it stays 0 when no
     * session is loaded. The drag and zoom handlers compare the pin's distance from the pickup
     * against it, and drawRouteLine uses it in place of 200 in edit-pickup mode.
     */
    private var accuracyRadius: Float = 0f
    private var approxDropEt: AppCompatTextView? = null
    /**
     * Read only by shouldShowPickupZone, which reports no zone while this is false.
     */
    private var isMapReady: Boolean = false
    private var keypadView: KeypadView? = null
    /**
     * Set by showConfirmLocation and cleared by resetOverlays. While it is true,
     * updatePickupLocation and the pickup booking state skip the route line, a drag start resets
     * the overlays, and onConfirmLocation tracks the discovery entry point.
     */
    private var discoveryEnabled: Boolean = false
    private var userInfoView: OneUserInformationView? = null
    private var searchSource: String? = null
    private var bottomPanelView: ConstraintLayout? = null
    /**
     * The search_query argument. showSearchListState writes it into the drop bar 600 ms after the
     * drop list opens, and showDropAddress runs it as a query at once.
     */
    private var dropAddress: String? = null
    private var errorDialog: ErrorDialog? = null
    /**
     * The service_type argument, sent with drop selections and with the search-open analytics
     * event.
     */
    private var dropScreenSource: String? = null
    private var dataLoaded: Boolean = false
    private var mapEvent: MapEvent? = null
    private var listChanged: Boolean = false
    private var locationProvider: String? = null
    /**
     * Maximum distance passed to SnapLocationHelper.findNearestSnap when a pickup point is
     * snapped. It is read from the configuration's pickupReviewSnapThreshold, and stays 0.0 when
     * no configuration is loaded.
     */
    private var pickupSnapThreshold: Double = 0.0
    private var selectedLocation: LocationData? = null
    private var minEmptyHeight: Int = 0
    private var locationHelper: StateHelper? = null
    /**
     * Geocoder that resolves pickup results arriving without coordinates. Its answers go to the
     * view model's PickupCallback. It is only created when searchViewModel exists at onCreateView.
     */
    private var geocodeService: SearchInteractor? = null
    /**
     * Works like geocodeService, but for drop results, answering through the view model's
     * DropCallback.
     */
    private var dropSearch: SearchInteractor? = null
    private var isPickup: Boolean = false
    private lateinit var snapSelectedIcon: BitmapDescriptor
    private var waitTime: AppCompatTextView? = null
    /**
     * Icon given back to a snap marker by deselectMarkerIfAny, and used by buildZoneMarkers for
     * every snap marker not at the pickup.
     */
    private var snapNotSelectedIcon: BitmapDescriptor? = null
    private var clearButton: AppCompatImageView? = null
    /**
     * Snap point whose marker carries the selected icon. selectSnapMarker returns early when asked
     * for its id again, and clearMarkers resets it to null.
     */
    private var selectedMarker: MapController.SnapPoint? = null
    private var backButtonIv: AppCompatImageView? = null
    private var rightDrawableImage: AppCompatImageView? = null
    private var pickupMarker: Marker? = null
    private lateinit var searchRecyclerView: RecyclerView
    private var dropMarker: Marker? = null
    private lateinit var zoneRecyclerView: RecyclerView
    /**
     * True in the way-point flow: it is set when search_flow_type is pickup_way_points or when
     * collapseWayPoints runs. A chosen drop then replaces a stop instead of ending the search, and
     * Back returns to the stop list.
     */
    private var addingStop: Boolean = false
    private var searchZoneAdapter: SearchZoneAdapter? = null
    private var addingWayPoints: Boolean = false
    private var mEmptyErrorView: OneErrorView? = null
    private var pickupMapMarker: MapMarker? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private var dropMapMarker: MapMarker? = null
    private var bottomOverlay: View? = null
    /**
     * Cast from the behavior of searchResultContainer in initViews, so the layout must declare a
     * LockableBottomSheetBehavior there or the cast throws. setLocked freezes the sheet while a
     * list selection waits for its zone check.
     */
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var bookingId: String? = null
    private var pinDropView: View? = null
    /**
     * Route polyline, added once by drawRoutePolyline and afterwards only given new paths.
     */
    private var routePolyline: PolylineController? = null
    private var dropInfoView: View? = null
    /**
     * Last position handed to updatePickupLocation. onLocationChanged redraws the route line and
     * re-centres the map from it, with zoom.
     */
    private var lastLatLng: LatLng? = null
    private var searchDivider: View? = null
    /**
     * Animated line from the device position to the pin. It is created on the first drawRouteLine
     * call and animated on later calls. resetOverlays dismisses it over 150 ms and drops it, so
     * the next call creates a new one.
     */
    private var animatedLineView: MarkerMover? = null
    private var shadowView: View? = null
    /**
     * Both first-run flags are reset and set again by every showWayPointsFtux call, so they only
     * tell whether the last call showed a banner.
     */
    private var wayPointsFtuxShown: Boolean = false
    private var emptyView: View? = null
    private var addWayPointsFtuxShown: Boolean = false
    private var zoneContainer: ViewGroup? = null
    private var mTitle: String? = null
    private var searchBarListener: OneLocationSearchBar.UiModel? = null
    private var progressBar: ProgressBar? = null
    private var placeName: AppCompatTextView? = null
    private var placeDistance: String? = null
    private lateinit var zoneHeaderSmall: AppCompatTextView
    private lateinit var zoneHeaderBig: AppCompatTextView
    private var zoneSubHeader: AppCompatTextView? = null
    private var doFinish: Boolean = false
    private var zoneDescription: AppCompatTextView? = null
    /**
     * Index into recentLocations that updateWayPoint replaces. configureSearchBar shows the
     * address at this index in the drop bar on the way-points screen.
     */
    private var editingWayPointIndex: Int = 0
    private var configurationResponse: ConfigurationResponse? = null
    private var locationSelectionContainer: ConstraintLayout? = null
    /**
     * A result row or location held while its zone check runs. Index -1 marks the device position,
     * which is not a row. cancelPendingSelection clears it and hides the row's progress.
     */
    private var pendingSelection: IndexedLocation? = null
    private var customerProfile: UserProfile? = null
    private var searchLayoutManager: LinearLayoutManager? = null
    private var bottomOverlayGrp: FrameLayout? = null
    private var appConfig: CustomerSession? = null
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
    private lateinit var backButton: AppCompatImageView
    private var searchViewModel: OneSearchViewModel? = null
    private var containerLayout: ConstraintLayout? = null
    private var snapLocationHelper: CameraViewModel? = null
    private var locationController: LocationController? = null
    /**
     * Where the favourites flow started. FROM_NAVIGATION turns the back button into a favourite
     * result instead of a plain Back.
     */
    private var favouriteScreen = FavouriteFragment.FavouriteSource.NONE
    /**
     * Compared with low_gps and pickup_review_screen by shouldShowPickupZone, and passed to
     * WayPointUtils.isWayPointsEnabled by the first-run banner.
     */
    private var launchSource: String? = ""
    /**
     * The next_screen argument. With trackride the skip button stays hidden and the drop search
     * always animates in; finishSearch hands it to SearchNavigator.
     */
    private var backStackName = "pop_back_stack"
    private var maxStops: Int = 2
    private var animateTransition = true
    private var showKeyboard = true
    /**
     * Last zone or sheet state applied by setSearchState. It starts as unset, so the first real
     * state always runs switchScreenState.
     */
    private var searchState: String = "unset"
    /**
     * Search bar mode, such as pickup, drop, pickup_drop, pickup_way_points, favourite or
     * edit_pickup. setSearchScreen changes it and rebuilds the bar; many branches compare against
     * it.
     */
    private var searchMode: String = "unset"

    /**
     * Turns favourite-place clicks into normal result selections, and shows the result list again
     * when the favourites change.
     */
    private val favouriteListener = object : FavouritePlaceListener {
        override fun onFavouriteClicked(favouritePlace: Place, position: Int, source: String) {
            selectLocation(favouritePlace, position, source)
        }

        override fun onFavouritesChanged() {
            showSearchResults()
        }

        override fun getSourceScreen(): String {
            return ""
        }
    }

    /**
     * Plain markers added through addMarker, kept in the order the map delivered them.
     * updateMarkerAt picks a marker from this list by stop position.
     */
    private val markers: MutableList<Marker> = ArrayList()
    /**
     * Snap points keyed by their integer id. onMarkersLoaded fills it through getMarkerMap, and
     * selectSnapMarker parses a marker title back into this key.
     */
    private var markerCache = HashMap<Int, MapController.SnapPoint>()

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment. Codes 1003 and 1004 are 10-second timeouts queued by
     * scheduleHandlerMessage. Code 1002 is the delayed camera move queued by the screen
     * animations. The postDelayed steps of the confirm-location sequence also run here, and
     * onDestroyView drops all of them.
     */
    @SuppressLint("HandlerLeak")
    private val searchHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_QUERY_SEARCH -> {
                    OLog.d("Received MSG_QUERY_SEARCH")
                    // The message object must be a Pair of the previous and the next search mode;
                    // any other object makes this cast throw.
                    val result = (msg.obj as Pair<String, String>)
                    val prevMode = result.first
                    val nextMode = result.second
                    updateSearchBarState(prevMode, nextMode)
                }
                // Queued 400 or 500 ms after a screen animation starts, and moves the map to the
                // point of lastScreenState without changing zoom. animateMapToLatLng only moves
                // the camera for the pickup state, so for drop this only clears the markers.
                MSG_QUERY_PLACE_INFO -> getLatLngForType(lastScreenState)?.let { moveMapToScreenLocation(it, false) }
                // Arrives only when no zone answer removed the message within 10 s of
                // scheduleHandlerMessage with code 1003. The confirm button then stops showing its
                // loader.
                MSG_QUERY_PLACE_AUTO -> enableConfirmLocation()
                // Timeout of a list selection queued with code 1004: the row, the list and the
                // sheet are released without a zone answer.
                MSG_RECENT_MARKERS -> {
                    cancelPendingSelection()
                }
                else -> OLog.e("Unknown message on search handler. Ignoring!")
            }
        }
    }

    /**
     * Runs the QUERY messages of sendQueryMessage: the field typed in becomes the selected location
     * type, the query goes to the place search of the search repository, and its answer becomes
     * the results of that field.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // sendQueryMessage removes any queued QUERY before queuing a new one, so at most one
            // query waits here at a time.
            if (msg.what != QUERY) return
            // First is the typed text, second the field it was typed in, pickup or drop.
            val query = msg.obj as Pair<String, String>
            // The field is set before searching, so lastScreenState already names this field when
            // the answer arrives and updateSearchResults agrees to bind it.
            selectLocationType(query.second)
            searchPlaces(query.first, query.second)
        }
    }

    /**
     * Builds the place-search parameters and routes the answer to the results LiveData of the
     * field. Example: query "mall" in the drop field with a pickup at 12.9, 77.6 sends lat=12.9,
     * lng=77.6, query=mall and user_id when known. The answer becomes SearchResults("drop",
     * "mall", data) on the drop results.
     */
    private fun searchPlaces(query: String, queryType: String) {
        val params = HashMap<String, String>()
        // The pickup position is sent for both fields. With no pickup, the search goes out without
        // lat and lng.
        getLatLngForType("pickup")?.let {
            params["lat"] = it.latitude.toString()
            params["lng"] = it.longitude.toString()
        }
        params["query"] = query
        userInfo?.userId?.let { params["user_id"] = it }
        // Each call observes the LiveData returned for that call, with the fragment as lifecycle
        // owner.
        servicesViewModel?.searchRepository?.search(params, "", queryType, query, false)?.observe(this, Observer { response ->
            val data = response?.data ?: return@Observer
            // Any query type other than pickup writes to the drop results.
            val results = if ("pickup" == queryType) searchViewModel?.getPickupResults() else searchViewModel?.getDropResults()
            results?.value = SearchResults(queryType, query, data)
        })
    }

    /**
     * The favourite_type argument, kept when it is not NONE, and sent to the favourite dialog.
     */
    private var favouriteType = FavouriteType.NONE
    /**
     * Way points of the trip, as passed in the way_points argument and rebuilt by swapLocations
     * and sendWayPoints. resetWayPoints copies it back into recentLocations.
     */
    private var combinedLocations: ArrayList<LocationData>? = ArrayList()
    /**
     * Booking state held by setBookingState; clearSearchTexts uses it to decide which bar to
     * empty.
     */
    private var switchedState: String = "unset"

    /**
     * A selection waiting for its zone check. index is the result row, or -1 for the device
     * position. location is null while the row's place is still being geocoded.
     */
    private class IndexedLocation(val index: Int, val location: LocationData?)

    /**
     * Constants and helpers that take the fragment as a parameter and reach its private members.
     */
    companion object {
        private const val MSG_QUERY_SEARCH: Int = 1001
        private const val MSG_QUERY_PLACE_INFO: Int = 1002
        private const val MSG_QUERY_PLACE_AUTO: Int = 1003
        private const val MSG_RECENT_MARKERS: Int = 1004
        /**
         * Argument keys whose values replace the header, message and button texts of the
         * no-location panel in showNoLocationState.
         */
        private const val EXTRA_PREFIX = "HEADER"
        private const val EXTRA_MESSAGE = "MESSAGE"
        private const val EXTRA_CTA = "CTA"

        /**
         * Refreshes the way-point list only while the fragment is attached. It is used as the
         * camera callback after Back and after a saved drop place.
         */
        private fun runDeferredRefresh(fragment: OneSearchFragment) {
            fragment.runIfAdded { fragment.refreshLocationList() }
        }
        /**
         * Proceeds only while the fragment is added, not being removed and still has a view.
         */
        private fun proceedWhenActive(fragment: OneSearchFragment) {
            fragment.executeWhenActive { proceed(fragment) }
        }

        private fun proceed(fragment: OneSearchFragment) {
            fragment.proceedToNextStep()
        }
        private const val DISCOVERY_SCREEN = "discovery_screen"
        private const val PICKUP_REVIEW_SCREEN = "pickup_review_screen"
        private const val LOW_GPS = "low_gps"
        private const val UNSET = "unset"
        private const val ZONE_INTRO = "zone_intro"
        private const val ZONE_COLLAPSED = "zone_collapsed"
        private const val PLACES_COLLAPSED = "places_collapsed"
        private const val PLACES_EXPANDED = "places_expanded"
        private const val CONFIRM_LOCATION = "confirm_location"
        private const val WAY_POINTS_COLLAPSED = "way_points_collapsed"
        private const val PICKUP = "pickup"
        private const val DROP = "drop"
        /**
         * Shares 1002 with MSG_QUERY_PLACE_INFO, so the delayed move queued by
         * animateScreenTransition runs that branch of searchHandler. QUERY shares 1001 with
         * MSG_QUERY_SEARCH, but goes to the other Handler.
         */
        private const val MOVE_TO_FINAL_POSITION = 1002
        /**
         * Peek height, in dp, of the collapsed result sheet. animateScreenTransition grows the
         * peek from 0 to this value.
         */
        private const val BOTTOM_SHEET_PEEK_HEIGHT = 180f
        /**
         * Code of the query message on the debouncing handler.
         */
        private const val QUERY = 1001

        /**
         * Click action of the pickup pin, set by resetOverlays. It opens the book-for-someone-else
         * sheet with the manual source.
         */
        private fun onManualPickupClicked(fragment: OneSearchFragment, view: View) {
            fragment.contactPicker?.showBfseSheet(true, "manual", "PickDrop")
        }
        /**
         * Empty primary callbacks for the zone transitions, which have nothing to run when their
         * animation starts.
         */
        private fun noOpPrimary() = Unit
        private fun noOpSecondary() = Unit
        private fun setAnimatedLineView(fragment: OneSearchFragment, animatedLineView: MarkerMover) {
            fragment.animatedLineView = animatedLineView
        }

        /**
         * Update-listener body of animateExit's discovery animator, which slides the map's
         * translationY back to 0.
         */
        private fun updateTranslation(
            mapController: MapController,
            animator: ValueAnimator
        ) {
            mapController.translationY = animator.animatedValue as Float
        }
        /**
         * Used by Back in edit-pickup mode after an unconfirmed drag: the map returns to the
         * original pickup. The action runs after the camera settles for the pickup state, or at
         * once for other states. Without a pickup nothing happens and the action never runs.
         */
        private fun moveMapAfterLoad(fragment: OneSearchFragment, moveMapAction: CameraCallback) {
            if (fragment.pickupLocation != null) {
                SearchAnalytics.logMoveMap()
                fragment.animateMapToLatLng(fragment.pickupLocation?.mLatLng, true, moveMapAction, fragment.lastScreenState)
            }
        }
        /**
         * Receives the snap markers once the map has added them. Each is stored by id, and the one
         * matching the helper's selected id becomes selectedMarker. Outside the pickup review
         * screen, the pickup is then snapped to the nearest zone 100 ms later.
         */
        private fun onMarkersLoaded(fragment: OneSearchFragment, markers: List<MapController.MapMarker>) {
            for (marker in markers) {
                fragment.getMarkerMap().put(marker.id, marker)
                if (marker != null) {
                    val id = marker.id
                    val currentId = fragment.snapLocationHelper?.selectedMarkerId()
                    if (id == currentId) {
                        fragment.selectedMarker = marker
                    }
                }
            }

            if (!"pickup_review_screen".equals(fragment.currentScreen, ignoreCase = true)) {
                Handler().postDelayed({
                    fragment.snapToNearestZone()
                }, 100L)
            }
        }
        /**
         * Forwards a location to the view model as the pickup, with the booking id. The confirm
         * button shows its loader until an answer re-enables it. Null data does nothing.
         */
        private fun centerMapOnLocation(
            locationData: LocationData?,
            fragment: OneSearchFragment
        ) {
            if (locationData != null) {
                SearchAnalytics.logPickupPointerClick()
                val latLng = locationData.mLatLng
                fragment.forwardLocationToPresenter(latLng.latitude, latLng.longitude, locationData.address, fragment.bookingId)
            }
        }
    }

    private fun isPickupOrDropSearch(): Boolean {
        return StringUtils.isEqual("pickup", searchMode) || StringUtils.isEqual("drop", searchMode)
    }

    /**
     * Draws the encoded route path, decoded by PolylineDecoder, with a highlighted and a grey
     * style of the same width. A null or empty path, or one that decodes to no points, draws
     * nothing.
     */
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
                if (points.size > 0) {
                    val polyline = routePolyline
                    if (polyline == null) {
                        // First route: add the polyline to the map and keep it once it is ready
                        val polylineData = mapController?.addPolyline(
                                PolylineData(encodedPath, selectedColor, greyColor, polylineOptions, greyPolylineOptions))
                        RearchUtils.observeOnce(polylineData) { addedPolyline -> routePolyline = addedPolyline }
                    } else {
                        // Later paths replace the points of the existing polyline instead of
                        // adding another one.
                        polyline.updatePath(encodedPath)
                    }
                }
            }
        }
    }

    /**
     * True while a zone check started with code 1003 (a map pan or the device position) has
     * neither answered nor timed out.
     */
    private fun isResumeFlowPending(): Boolean {
        return searchHandler.hasMessages(MSG_QUERY_PLACE_AUTO)
    }

    /**
     * Any type other than pickup, including null and unset, gives the drop position.
     */
    private fun getLatLngForType(type: String?): LatLng? {
        return if ("pickup" == type) {
            searchViewModel?.getPickupLatLng()
        } else {
            searchViewModel?.getDropLatLng()
        }
    }

    /**
     * True while a list selection queued with code 1004 is still waiting for its zone check.
     */
    private fun isRestorePending(): Boolean {
        return searchHandler.hasMessages(MSG_RECENT_MARKERS)
    }

    /**
     * The pickup_way_points bar gets the narrow dk_margin_1 side margins; every other mode uses
     * dk_margin_5. The top and bottom margins are kept as they are.
     */
    private fun updateSearchPanelMargins(mode: String?) {
        var startMargin = resources.getDimension(R.dimen.dk_margin_5).toInt()
        var endMargin = resources.getDimension(R.dimen.dk_margin_5).toInt()
        if (StringUtils.isEqual(mode, "pickup_way_points")) {
            startMargin = resources.getDimension(R.dimen.dk_margin_1).toInt()
            endMargin = resources.getDimension(R.dimen.dk_margin_1).toInt()
        }
        val layoutParams = searchPanel.layoutParams
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(startMargin, params.topMargin, endMargin, params.bottomMargin)
        searchPanel.layoutParams = layoutParams
    }

    /**
     * A null zone state compares unequal, so it reads as not collapsed.
     */
    private fun isZoneCollapsed(): Boolean {
        val zoneState = searchViewModel?.getZoneState()?.value
        return zoneState.equals("zone_collapsed")
    }

    /**
     * Each first-run banner is shown once: the matching flag in the session is set right after
     * showing it, so the next call finds it set. The pickup_drop mode shows the destination text
     * and pickup_way_points the your_route text, each taken from the configuration's first entry
     * or from a bundled string. Without way-point support the banner view is hidden.
     */
    private fun showWayPointsFtux(mode: String?) {
        wayPointsFtuxShown = false
        addWayPointsFtuxShown = false
        if (appConfig != null && WayPointUtils.isWayPointsEnabled(launchSource, discoveryEnabled)) {
            if (appConfig?.wayPointsFlowFTUX == false && mode.equals("pickup_drop", true)) {
                wayPointsFtuxShown = true
                val ftuxData = configurationResponse?.ftuxMetadata?.searchFtuxData?.get("destination")?.get(0)
                val ftuxText: String = if (ftuxData?.text?.isEmpty() == false) {
                    ftuxData.text
                } else {
                    getString(R.string.way_points_flow_ftue_text)
                }
                // @max_waypoints is filled from maxStops through WayPointUtils.toDisplayString.
                // The image URL comes from the same configuration entry.
                showInfoBanner(ftuxText.replace("@max_waypoints", WayPointUtils.toDisplayString(maxStops)), ftuxData?.imgUrl)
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
                // This text also fills @wait_time from getWaitingTime. The banner is skipped only
                // if that returns null.
                val message = getWaitingTime()?.let { waitTimeText ->
                    ftuxText.replace("@max_waypoints", WayPointUtils.toDisplayString(maxStops))
                            .replace("@wait_time", waitTimeText)
                }
                if (message != null) {
                    showInfoBanner(message, ftuxData?.imgUrl)
                }
                appConfig?.addWayPointsFTUX = true
                userInfoView?.visibility = View.VISIBLE
            }
        } else {
            userInfoView?.visibility = View.GONE
        }
    }

    /**
     * The pickup zone applies only when all of these hold: the map is ready, the booking state is
     * pickup or pickup_drop, the launch source is neither low_gps nor pickup_review_screen, and
     * the view model holds zone data for the pickup.
     */
    private fun shouldShowPickupZone(): Boolean {
        if (isMapReady && isPickupScreen(switchedState) && !"low_gps".equals(launchSource, true)
                && !"pickup_review_screen".equals(launchSource, true)) {
            if (searchViewModel?.getPickupZoneData() != null) {
                return true
            }
        }
        return false
    }

    /**
     * The intro state uses the large zone header; every other state uses the small one.
     */
    private fun updateZoneHeader(state: String?) {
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

    /**
     * pickup_drop counts as a pickup screen because its search bar includes the pickup field.
     */
    private fun isPickupScreen(screen: String?): Boolean {
        return "pickup" == screen || "pickup_drop" == screen
    }

    /**
     * Selects the snap point whose id is given as text. The previous selection loses its icon, the
     * snap location becomes the pickup, the pin moves there, the sheet hides and the camera
     * animates to it. An id that is not in markerCache stops after resetOverlays.
     */
    private fun selectSnapMarker(snapId: String?) {
        if (snapId.isNullOrEmpty()) {
            return
        }
        resetOverlays()

        // Integer.parseInt throws NumberFormatException for text that is not a whole number. The
        // titles set by buildZoneMarkers are ids written as text.
        val intSnapId = Integer.parseInt(snapId)
        selectedMarker?.let {
            if (it.id == intSnapId) {
                return // Already selected.
            }
        }

        markerCache[Integer.parseInt(snapId)]?.let { snapPoint ->
            val snapMarker = snapPoint.marker ?: return
            deselectMarkerIfAny()

            selectedMarker = snapPoint
            val currentSnapMarker1 = selectedMarker?.marker ?: return
            // The helper is told which snap is selected by the marker title, which is the same id
            // as text.
            snapLocationHelper?.selectSnap(currentSnapMarker1.title)
            snapLocationHelper?.getSnapLocation(currentSnapMarker1.title)?.apply {
                if (address != null) {
                    // Only a snap location with an address replaces the pickup here. One without
                    // an address is handled when the LiveData below answers.
                    setPickupLocation(this)
                }
            }
            // onSnapLocation removes this observer and clears the value after its first answer, so
            // each selection listens once.
            snapLocationHelper?.getSnapLocationLiveData()?.apply {
                observe(this@OneSearchFragment, Observer<LocationData> { locationData ->
                    onSnapLocation(locationData)
                    locationData.mLatLng?.let { showPickupPin(it) }
                })
            }
            showPickupPin(currentSnapMarker1.position)

            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

            animateToMarker(currentSnapMarker1)
            // setIcon throws IllegalArgumentException for a marker already removed from the map;
            // that snap point is then dropped from the cache.
            try {
                snapMarker.setIcon(snapSelectedIcon)
            } catch (e: IllegalArgumentException) {
                (markerCache as MutableMap<Int?, MapController.SnapPoint>).remove(selectedMarker?.id)
            }
        }
    }

    /**
     * Repeated states are ignored. A change runs switchScreenState with the old state and the new
     * one, and the new one decides what is shown.
     */
    private fun setSearchState(state: String) {
        if (state == this.searchState)
            return
        val oldState = this.searchState
        this.searchState = state
        switchScreenState(oldState, searchState)
    }

    /**
     * Puts back the pickup the view model holds. It is used when an edit is discarded or the pin
     * marker in selectedMarker2 is tapped. A pickup without coordinates changes nothing.
     */
    private fun restorePickupLocation() {
        val data = searchViewModel?.getPickupLocation()
        if (data?.mLatLng != null) {
            showPickupLocation(data)
        }
    }

    /**
     * A repeat of a non-empty state is ignored; otherwise handleScreenStateChange runs with the
     * old state and the new one.
     */
    private fun setBookingState(state: String) {
        if (AppStringUtils.isNotEmpty(switchedState) && switchedState == state) {
            return
        }
        val oldState = switchedState
        switchedState = state
        handleScreenStateChange(oldState, switchedState)
    }

    /**
     * Empties and focuses the bar or bars that belong to the booking state. favourite and
     * edit_pickup use the pickup bar, pickup_way_points the drop bar, pickup_drop both, and
     * unknown states none.
     */
    private fun clearSearchTexts() {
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

    /**
     * A repeat of a non-empty mode is ignored; otherwise the search bar is rebuilt for the new
     * mode.
     */
    private fun setSearchScreen(searchScreen: String) {
        if (AppStringUtils.isNotEmpty(this.searchMode) && this.searchMode == searchScreen) {
            return
        }
        val oldSearchScreen = this.searchMode

        this.searchMode = searchScreen
        updateSearchBarState(oldSearchScreen, this.searchMode)
    }
    private lateinit var confirmLocation: AppCompatTextView
    private var actionCallback: ConfirmationDialog? = null

    private var floatingView: View? = null
    private lateinit var locationButton: AppCompatImageView
    private lateinit var topBarLayout: ViewGroup
    private lateinit var title: AppCompatTextView
    private var locationStateHolder: MapLocationState? = null
    /**
     * Reads the lateinit skip view, so it throws until initViews has assigned it.
     */
    private val skipButton: AppCompatTextView get() = skip
    private var bottomBarView: View? = null
    private lateinit var scrimView: View
    /**
     * Local copy of the zone or sheet state. setZoneState and collapseWayPoints also publish it to
     * the view model, whose observer feeds setSearchState.
     */
    private var zoneState: String = "unset"
    /**
     * The source_screen argument. It is compared with discovery_screen, pickup_review_screen,
     * low_gps and trackride to pick branches throughout the screen.
     */
    private var currentScreen: String? = ""
    /**
     * Holds the encoded route path set by handleDirectionsResponse, and is cleared by
     * refreshLocationList. drawRoutePolyline reads it after the map moves and when the sheet
     * hides.
     */
    private var pendingScreenState: String? = null

    /**
     * Uses the device position for whichever field is active. The camera animates there at zoom 15
     * over 300 ms. Each camera state it reports hides the location button and label and moves the
     * pickup to the map centre. With no active field, only the camera moves.
     */
    fun selectCurrentLocation() {
        hideKeyboard()
        val latLng: LatLng? = searchViewModel?.currentLatLng()
        mapController?.run {
            val builder = CameraParams.Builder()
            builder.duration(300)
            builder.target(latLng)
            builder.zoom(15f)
            animateCamera(builder.build())?.observe(this@OneSearchFragment, Observer {
                onMapCameraMoved(this@OneSearchFragment, it)
            })
        }
        // The address starts empty; showLoadingAddress shows the loading text and
        // setAddressSubstitute fills the address by reverse geocoding.
        val locationData = LocationData("", latLng, SearchLocationType.CURRENT)
        val screenFor = searchViewModel?.activeField()?.value
        if(null != screenFor) {
            if ("pickup".equals(screenFor, true)) {
                searchViewModel?.setPickup(locationData)
                // On the pickup review screen the position goes straight back to the caller as a
                // changed pickup.
                if("pickup_review_screen".equals(currentScreen, true)) {
                    openPickupResult(locationData,true)
                } else {
                    PickupAnalytics.trackCurrentLocationPickup()
                    if(discoveryEnabled) {
                        DiscoveryAnalytics.trackCurrentLocation("discovery")
                    }
                    cancelSearchTasks()
                    // With zones on, the pickup waits for the zone check, and its 10-second
                    // timeout re-enables the button. Without zones, the loader shows and the
                    // pickup is published at once.
                    if(shouldShowPickupHint()) {
                        pendingSelection = IndexedLocation(-1, locationData)
                        // 1003 is the request code of the serviceability check
                        scheduleHandlerMessage(locationData, 1003)
                    } else {
                        showConfirmLocationLoader()
                        servicesViewModel?.getPickupLiveData()?.setValue(locationData)
                    }
                    showLoadingAddress("pickup")
                    setAddressSubstitute(locationData.mLatLng, "pickup")
                }
                showLoadingAddress("pickup")
                setAddressSubstitute(locationData.mLatLng, "pickup")
            } else if ("drop".equals(screenFor, true)) {
                searchViewModel?.setDrop(locationData)
                showLoadingAddress("drop")
                setAddressSubstitute(locationData.mLatLng, "drop")
            }
        }
    }

    /**
     * The zone list may grow to dk_margin_190 in the intro state and to dk_margin_132 otherwise.
     */
    private fun updateContainerMaxHeight(screen: String) {
        var maxHeight =  resources.getDimension(R.dimen.dk_margin_132).toInt()
        if (TextUtil.isEqual("zone_intro", screen)) {
            maxHeight =  resources.getDimension(R.dimen.dk_margin_190).toInt()
        }
        containerLayout?.maxHeight = maxHeight
    }

    /**
     * Replaces the map marker with one at the usual pickup; the new marker joins markers once the
     * map delivers it. Without a usual pickup, only the old marker is removed.
     */
    private fun showUsualPickupMarker() {
        val data = searchViewModel?.usualPickup()?.location()
        removeMapMarker()
        if(data != null) {
            val marker = mapController?.addMarker(MarkerOptions().position(data.latLng).a(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.one_pick_up_marker)))
            RearchUtils.observeOnce(marker) { addMarker(it) }
            mapController?.markerEvents()?.observe(this, Observer { onMarkerClickEvent(it) })
        }
    }

    /**
     * Applies the usual pickup. Pending requests stop, the camera moves there at zoom 16, the view
     * model and the pickup bar take it, and handleLocationSelected fills the address. An empty
     * address label is passed on as null.
     */
    private fun selectUsualPickup() {
        cancelSearchTasks()
        val data = searchViewModel?.usualPickup()?.location()
        if(data != null) {
            val usualPickup = LocationData(data.address, data.latLng, "", false,
                SearchLocationType.USUAL_PICKUP, if (data.addressLabel?.isNotEmpty() == true) data.addressLabel else null)
            moveCameraTo(usualPickup, 16F)
            searchViewModel?.setPickup(usualPickup)
            searchPanel.select("pickup")
            handleLocationSelected(usualPickup, "pickup")
        }
    }

    /**
     * Shows the loading text in the bar of the given field while its address is geocoded. Other
     * actions do nothing.
     */
    private fun showLoadingAddress(action: String) {
        when(action) {
            "pickup" -> {
                searchPanel.showLoading("pickup")
                searchBarListener?.pickupInfo?.setAddress(getString(R.string.loading_location))
                searchPanel.bindPickup(searchBarListener, false)
            }
            "drop" -> {
                searchPanel.showLoading("drop")
                searchBarListener?.dropInfo?.setAddress(getString(R.string.loading_location))
                searchPanel.bindDrop(searchBarListener, false)
            }
        }
    }

    /**
     * Enters the way-points view. The tracking call reads zoneState before it changes, so the
     * event records the state being left. Publishing the new state makes the view model's observer
     * call setSearchState, which shows the way-point panel.
     */
    private fun collapseWayPoints() {
        addingStop = true
        onScreenStateChanged("pickup_way_points")
        setSearchScreen("way_points")
        trackZoneStateChange(zoneState, "way_points_collapsed")
        zoneState = "way_points_collapsed"
        searchViewModel?.zoneState()?.setValue(zoneState)
    }

    private fun runDeferredAction() {
        runIfAdded { proceedWhenActive(this) }
    }

    /**
     * Shows the low-location panel with texts from the HEADER, MESSAGE and CTA arguments, falling
     * back to bundled strings. Its button goes through deBounceOnClick to onConfirmLocation. The
     * results and the sheet are hidden and the map's bottom padding drops to 0.
     */
    private fun showNoLocationState(screen: String) {
        hideConfirmPanel(searchMode)
        bottomBarView?.visibility = View.VISIBLE
        title.text = getString(R.string.verify_pickup_location)
        confirmLocation.visibility = View.GONE
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.setSkipCollapsed(true)
        bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
        setBottomPadding(0)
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
    /**
     * Registers every LiveData the screen reacts to, with the fragment as lifecycle owner; it is
     * called from onCreate after the view models exist. Results, zone state, active field and
     * screen state feed the state setters. The Event streams feed selections, favourites, zone
     * answers and errors.
     */
    private fun observeViewModels() {
        searchViewModel?.pickupResults()?.observe(this, Observer { updateSearchResults(it) })
        searchViewModel?.dropResults()?.observe(this, Observer { updateSearchResults(it) })
        searchViewModel?.suggestions()?.observe(this, Observer { onSuggestions(it) })
        searchViewModel?.zoneState()?.observe(this, Observer { setSearchState(it) })
        searchViewModel?.activeField()?.observe(this, Observer { setSearchScreen(it) })
        searchViewModel?.screenState()?.observe(this, Observer { onScreenStateChanged(it) })
        searchViewModel?.selectionEvents()?.observe(this, EventObserver(::updateFromLocationData))
        searchViewModel?.favouriteEvents()?.observe(this, EventObserver(::showFavouriteDialog))
        searchViewModel?.serviceabilityEvents()?.observe(this, EventObserver(::handleZoneUpdate))
        searchViewModel?.errorEvents()?.observe(this, EventObserver(::onErrorEvent))
        servicesViewModel?.getCurrentLocationLiveData()?.observe(this, Observer { onLocationChanged(it) })
        // Map gestures reach handleMapEvent from here.
        mapController?.mapEvents()?.observe(this, EventObserver(::handleMapEvent))
        servicesViewModel?.getPickupLiveData()?.observe(this, Observer { updateAddress(it) })
        searchViewModel?.pickupEvents()?.observe(this, Observer { updateLocationButton(it?.mLatLng) })
        servicesViewModel?.getPickupLiveData()?.observe(this, Observer { updateAddress(it) })

    }

    /**
     * Called for the unset state from hideBottomSheet. The adapter comes from locationPresenter,
     * which initViews sets.
     */
    private fun initZoneViews() {
        // The zone panel starts hidden, with no zone selected.
        zoneContainer?.visibility = View.GONE
        zoneRecyclerView.adapter = locationPresenter
    }

    /**
     * Runs when the result sheet becomes hidden outside discovery; a null path draws nothing.
     */
    private fun applyPendingUpdate() {
        // The route held back while the sheet moved is drawn now.
        drawRoutePolyline(pendingScreenState)
    }

    /**
     * Runs first in onViewSetup. With no device location known yet, nothing happens.
     */
    private fun pushCurrentLocation() {
        // The last known device location is handed to the screen before the arguments are read.
        servicesViewModel?.getCurrentLocationLiveData()?.value?.let { onLocationChanged(it) }
    }

    /**
     * Does nothing once the fragment has no view.
     */
    private fun postShowSearch(fragment: OneSearchFragment) {
        // The search results are shown once the current frame is laid out.
        fragment.view?.post { fragment.showSearchResults() }
    }

    /**
     * Hides every panel and the sheet for the confirm_location state and drops the map's bottom
     * padding to 0. The unset state first resets the zone panel.
     */
    private fun hideBottomSheet(screen: String?) {
        if("unset" == screen) {
            initZoneViews()
        }
        floatingView?.visibility = View.GONE
        clearButton?.visibility = View.GONE
        hideConfirmPanel(searchMode)
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.setSkipCollapsed(true)
        bottomSheetBehavior?.let { it.state = BottomSheetBehavior.STATE_HIDDEN }
        setBottomPadding(0)
    }

    /**
     * Old observers are removed first, so calling this again leaves exactly one observer.
     */
    private fun observeServiceResults() {
        searchViewModel?.serviceResults()?.removeObservers(this)
        searchViewModel?.serviceResults()?.observe(this, Observer { handleZoneUpdate(it) })
    }

    /**
     * True only with zones on and a pickup that has coordinates.
     */
    private fun canCheckPickupServiceability() : Boolean{
        return shouldShowPickupHint() && null != searchViewModel?.pickupLocation()
                && searchViewModel?.pickupLocation()?.mLatLng != null
    }

    // The stops go back to the list the screen was opened with; edits since then are dropped.
    private fun resetWayPoints() {
        // The ArrayList constructor copies the list, so later edits to recentLocations leave
        // combinedLocations as it was. A null list gives an empty one.
        recentLocations = ArrayList(combinedLocations.orEmpty())
        prepareLocationList()
    }

    /**
     * A null or empty suggestion list hides the results.
     */
    private fun onSuggestions(suggestions: List<Place>?) {
        showSuggestions(!suggestions.isNullOrEmpty())
    }

    private fun showSuggestions(show: Boolean) {
        searchRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * listChanged is cleared first, so canLeaveWayPoints will not ask again about the discarded
     * edits.
     */
    private fun closeWayPoints() {
        listChanged = false
        resetWayPoints()
        collapseWayPoints()
    }

    /**
     * Collapsed sheet with a 180 dp peek. The top bar, the confirm button and the location button
     * are hidden.
     */
    private fun showSearchList(screen: String?) {
        topBarLayout?.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.VISIBLE
        locationButton.visibility = View.GONE
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.peekHeight = com.lorvinor.customer.utils.StringUtils.dpToPx(180F).roundToInt()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    // Asks before discarding edited way points; returns true when nothing needs to be confirmed.
    private fun canLeaveWayPoints() : Boolean {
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
                        // The camera returns to the pickup, and Back runs only if the fragment is
                        // still added. The callback waits for the camera only when currentScreen
                        // is pickup, and runs at once otherwise. With no pickup position, nothing
                        // runs.
                        animateMapToLatLng(searchViewModel?.pickupLatLng(), true,
                                { runIfAdded { getNavigator().navigateBack(this@OneSearchFragment) } }, currentScreen)
                    }

                })
            }
            // false keeps onBackPressed from leaving; the dialog decides what happens next.
            return false
        }
        return true
    }

    private class PendingSelection(val position: Int, val locationData: LocationData)
    private var locationUpdateModel: CustomerSession? = null

    private var analyticsEnabled: Boolean = false
    private lateinit var skip: AppCompatTextView

    /**
     * Editable stops shown in the way-point bar. swapLocations reorders it and updateWayPoint
     * replaces entries in it.
     */
    private var recentLocations: ArrayList<LocationData> = ArrayList()
    /**
     * Stops shown as reached in the way-point bar; sendWayPoints and swapLocations add them to
     * combinedLocations.
     */
    private val savedLocations: ArrayList<LocationData> = ArrayList()

    /**
     * Map overlay built in onCreateView from mapController. It draws the pickup radius in
     * edit-pickup mode and is cleared in resetState.
     */
    private var mapController2: MapCameraController? = null

    /**
     * Expanded result sheet for the places_expanded state. Collapsing is allowed again, and the
     * field named by the view model's search state gets its search set up.
     */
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

        if ("pickup" == searchViewModel?.searchState()?.value) {
            showPickupSearch()
        } else if ("drop" == searchViewModel?.searchState()?.value) {
            setupDropSearch()
            if (dropAddress != null) {
                // The prefilled drop text is applied 600 ms later on searchHandler, so
                // onDestroyView cancels it along with the rest.
                searchHandler.postDelayed({ showDropAddress() }, 600L)
            }
        }
    }

    /**
     * Runs from onDestroyView. Markers, observers, padding, way points, the overlay and pending
     * searches are all reset on the shared map controller.
     */
    private fun resetState() {
        resetSearchBarState()
        clearMarkers()
        releaseObservers()
        resetBottomPadding()
        refreshLocationList()
        mapController2?.clear()
        removePickupMarker()
        removeDropMarker()
        cancelSearchTasks()
        clearMarkers()
    }

    /**
     * Puts the search bar on the drop field. The pickup bar goes inactive, the drop bar is
     * highlighted in drop mode and focused in every mode, the keypad shows when the last results
     * enabled it, and the title reads add a stop while adding a stop.
     */
    private fun setupDropSearch() {
        clearMarkers()
        searchPanel.getLocationPickupAddressBar()?.setActive(false)

        if (isDropMode()) {
            searchPanel.getLocationDropAddressBar()?.setHighlighted(true)
        } else {
            searchPanel.getLocationDropAddressBar()?.requestDropFocus(true)
        }

        searchPanel.getLocationDropAddressBar()?.requestDropFocus(true)

        searchPanel.showDropSearch()
        updateSkipVisibility()

        // trackride always animates the drop search in.
        if ("trackride".equals(backStackName, true)) {
            animateTransition = true
        }

        if (analyticsEnabled) {
            skip.visibility = View.GONE
            keypadView?.bind("drop", animateTransition)
        } else {
            keypadView?.clear()
        }

        title.setText(if (addingStop) R.string.add_a_stop else R.string.dest)
    }

    /**
     * Removes both kinds of markers from the map and empties markerCache, selectedMarker and
     * markers.
     */
    private fun clearMarkers() {
        if (!markerCache.isNullOrEmpty()) {
            for (markerInfo in markerCache.values) {
                markerInfo.marker?.remove()
            }
            markerCache.clear()
        }
        selectedMarker = null
        markers?.forEach { marker ->
            if (ValidationUtils.isValid(marker)) {
                marker.remove()
            }
        }
        markers?.clear()
    }

    /**
     * Puts the search bar on the pickup field. The favourite mode titles it as selecting a
     * location, and every other mode uses the pickup header.
     */
    private fun showPickupSearch() {
        skip.visibility = View.GONE
        searchPanel.getLocationPickupAddressBar()?.setActive(true)
        searchPanel.getLocationDropAddressBar()?.setHighlighted(false)
        searchPanel.showPickupSearch()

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

    /**
     * Restores the unselected icon of the selected snap marker and forgets it. Nothing happens
     * when no snap marker is selected.
     */
    private fun deselectMarkerIfAny() {
        if (selectedMarker?.marker != null) {
            selectedMarker?.marker?.setIcon(snapNotSelectedIcon)
            selectedMarker = null
        }
    }

    private fun finishWithTracking() {
        finishSearch()
        SearchTracker.trackSearchClosed()
    }

    /**
     * Hides the confirm button, the results, the zone panel and the location button, and hides the
     * sheet.
     */
    private fun hideConfirmPanel(screenState: String) {
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        zoneContainer?.visibility = View.GONE
        locationButton.visibility = View.GONE
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Sends the edited stops back and closes the screen. Example: recent stops A (locked), B and C
     * with no saved stops send the list B, C.
     */
    private fun sendWayPoints() {
        combinedLocations = ArrayList()
        combinedLocations?.addAll(recentLocations)
        combinedLocations?.addAll(savedLocations)

        // Locked stops are left out of the list sent back.
        val cleanLocations = ArrayList<LocationData>()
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
        // On the trackride screen the list is also delivered as an Event on the location list
        // result; elsewhere it is only stored.
        if (StringUtils.isEqual("trackride", currentScreen)) {
            bundle.putParcelable("way_points", Parcels.wrap(cleanLocations))
            servicesViewModel?.setLocationList(cleanLocations)
            servicesViewModel?.getLocationListResult()?.setValue(Event(cleanLocations))
        } else {
            servicesViewModel?.setLocationList(cleanLocations)
        }

        WayPointTracker.trackWayPointsUpdated()
        finishSearch()
    }

    /**
     * Handles the confirm button. Favourite mode opens the save dialog. Pickup and drop modes each
     * return the location to a caller that asked for it (result -1 is Activity.RESULT_OK), or
     * publish it and move on. Otherwise the view model's search state decides. Every branch
     * returns, and a confirm with no location set closes the screen.
     */
    private fun onConfirmLocation() {
        locationUpdateModel?.setIsUpdateLocationRequired(false)

        if (discoveryEnabled) {
            SearchAnalytics.trackEntryPoint("discovery")
            resetOverlays()
        }

        if ("favourite" == searchMode) {
            showFavouriteDialog(searchViewModel?.pickupLocation())
            return
        }

        if ("pickup" == searchMode && searchViewModel?.pickupLocation() != null) {
            // A caller that asked for a result gets the location back instead of the booking flow.
            if (isRequestCode(1001)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("pickup_location", Parcels.wrap(
                    searchViewModel?.pickupLocation()))
                completeTransactionWithData(-1, resultBundle)
                getNavigator().close(this)
                return
            }

            if ("pickup_review_screen".equals(currentScreen, true)) {
                openPickupResult(searchViewModel?.pickupLocation() ?: return, true)
                return
            }

            // The pickup is published both as a one-time event and as the live pickup value, so
            // observers of either see the change.
            servicesViewModel?.getPickupLocationResult()?.setValue(Event(searchViewModel?.pickupLocation()))
            refreshServices(true)
            servicesViewModel?.getPickupLiveData()?.setValue(searchViewModel?.pickupLocation())

            // On low_gps, with a device location known, the screen just closes.
            if (servicesViewModel?.getCurrentLocationLiveData()?.value != null && "low_gps".equals(currentScreen, true)) {
                finishSearch()
                return
            }

            // Within the book-for-someone-else radius the contact sheet opens; its listener
            // proceeds afterwards.
            if (shouldShowBookForSomeone(searchViewModel?.pickupLocation())) {
                onBfseContactLayoutClicked()
                return
            }

            executeWhenActive { proceed(this) }
            return
        }

        if ("drop" == searchMode && searchViewModel?.dropLocation() != null) {
            // Request code 1003 asks for the drop to be returned to the caller.
            if (isRequestCode(1003)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("drop_location", Parcels.wrap(
                    searchViewModel?.dropLocation()))
                completeTransactionWithData(-1, resultBundle)
                getNavigator().close(this)
                return
            }

            val chosenDrop = searchViewModel?.dropLocation()
            if (chosenDrop != null) {
                SearchTracker.trackDropSelected(dropScreenSource, chosenDrop.getBookingDropAddress(),
                    chosenDrop.type.name.lowercase(Locale.ROOT))

                // While adding a stop, the drop replaces the edited stop and the way-points view
                // comes back.
                if (addingStop) {
                    updateWayPoint(chosenDrop)
                    return
                }

                val dropList = ArrayList<LocationData>()
                dropList.add(chosenDrop)
                servicesViewModel?.getLocationListResult()?.setValue(Event(dropList))
                servicesViewModel?.updateLastLocation(chosenDrop)
                // The screen closes only if the fragment is still active when this runs.
                executeWhenActive { finishSearch() }
            }
            return
        }

        // From here the view model's search state decides, for a pin placed on the map.
        restoreSearchBarState()

        if ("pickup" == searchViewModel?.searchState()?.value && searchViewModel?.pickupLocation() != null) {
            // Request code 1002 asks for the map-picked pickup to be returned.
            if (isRequestCode(1002)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("pickup_location", Parcels.wrap(
                    searchViewModel?.pickupLocation()))
                completeTransactionWithData(-1, resultBundle)
                getNavigator().close(this)
                return
            }

            // A pin left on the user's own position counts as the current location.
            if (searchViewModel?.pickupLocation()?.getLatLng() == searchViewModel?.currentLatLng()) {
                searchViewModel?.pickupLocation()?.type = SearchLocationType.CURRENT
            } else {
                searchViewModel?.pickupLocation()?.type = SearchLocationType.MAP_PAN
            }

            refreshServices(true)
            servicesViewModel?.getPickupLiveData()?.setValue(searchViewModel?.pickupLocation())
            proceedToNextStep()
            return
        }

        if ("drop" == searchViewModel?.searchState()?.value && searchViewModel?.dropLocation() != null) {
            if (isRequestCode(1003)) {
                val resultBundle = Bundle()
                resultBundle.putParcelable("drop_location", Parcels.wrap(
                    searchViewModel?.dropLocation()))
                completeTransactionWithData(-1, resultBundle)
                getNavigator().close(this)
                return
            }

            val chosenDrop = searchViewModel?.dropLocation()
            // A drop confirmed from this branch was placed by panning the map.
            chosenDrop?.type = SearchLocationType.MAP_PAN

            val dropData = searchViewModel?.dropLocation()
            if (dropData != null) {
                SearchTracker.trackDropSelected(dropScreenSource, dropData.getBookingDropAddress(),
                    dropData.type.name.lowercase())
            }

            servicesViewModel?.updateLastLocation(dropData)
            finishSearch()
            return
        }

        // Neither the mode nor the search state had a location, so the screen just closes.
        OLog.log("Confirm location clicked without setting map center")
        finishSearch()
    }
    private var userInformationView: OneUserInformationView? = null
    private var trackingSource: String? = null
    private var trackingCategory: String? = null
    private var flowType: String? = null
    private var minEmptyViewHeight = 0
    /**
     * markerAnimation is stopped after 150 ms or 10 ms by the two stop helpers. pinAnimation is
     * stopped at once before a new pickup pin is added.
     */
    private var markerAnimation: MarkerAnimation? = null
    private var pinAnimation: MarkerAnimation? = null
    private var mapMarker: MapMarker? = null
    private var markerMover: MarkerMover? = null
    private var bottomSheetView: View? = null
    private var isInitialised = false
    private lateinit var confirmLocationLoader: ProgressBar
    /**
     * Stops the trip already has; prepareLocationList splits them into reachedStops and
     * remainingStops.
     */
    private var stops: ArrayList<LocationData>? = null
    private var locationTitle: AppCompatTextView? = null
    private var editStopPosition = 0
    /**
     * While this is set, focusDropSearch does nothing.
     */
    private var stopEdit: StopEdit? = null
    private lateinit var fullEmptyView: View
    private var zoneController: ZoneController? = null
    /**
     * Assigned in onCreate, before any view code reads it.
     */
    private lateinit var activity: NewMainActivity
    private var mainActivityVM: HomeViewModel? = null
    /**
     * The same object as searchViewModel, seen as a LocationSource; set in initViewModels.
     */
    private var locationSource: LocationSource? = null
    private var sourceScreen: String = ""
    private var screenState: String = "unset"
    private var currentLocationType: String = "unset"
    private val reachedStops = ArrayList<LocationData>()
    private var remainingStops: ArrayList<LocationData>? = ArrayList()
    /**
     * The search_flow_type argument. restoreSearchBarState and resetSearchBarState only act when
     * it is pickup_drop.
     */
    private var pickupDropFlowType: String = "unset"

    private class StopEdit(val position: Int, val location: LocationData?)

    private var pickupConfirmed = false

    private fun updatePickupConfirmed(confirmed: Boolean) {
        pickupConfirmed = confirmed
    }

    /**
     * Handles the zone confirm button. With a selected location, it either returns the pickup to
     * the pickup review caller, or publishes it as the pickup and re-enables the button. The zone
     * style is used when the location is a zone point.
     */
    private fun confirmPickupLocation() {
        resetSearchBarState()
        if (locationSource?.getSelectedLocation() != null) {
            appConfig?.setIsUpdateLocationRequired(false)
            if ("pickup_review_screen".equals(sourceScreen, ignoreCase = true)) {
                locationSource?.getPickupLocation()?.let { openPickupResult(it, true) }
            } else {
                updatePickupConfirmed(true)
                servicesViewModel?.getPickupLiveData()?.value = locationSource?.getSelectedLocation()
                val zonePickup = servicesViewModel?.getZonePickup()?.value
                if (zonePickup?.zonePointId != null) {
                    val zonePointId: String? = zonePickup.zonePointId
                    // A zone pickup point that belongs to the newly selected zone is no longer needed
                    if (zonePointId.equals(locationSource?.getSelectedLocation()?.zoneId)) {
                        servicesViewModel?.getZonePickup()?.value = null
                    }
                }
                if (isZonePickup(locationSource?.getSelectedLocation())) {
                    enableZoneConfirmLocation()
                } else {
                    enableConfirmLocation()
                }
            }
        }
    }

    /**
     * Opens the drop search for the stop at position. The search mode, hint and empty text switch
     * to drop, the panels hide, and places_expanded is published so observers redraw the list.
     */
    private fun editStop(position: Int) {
        userInformationView?.visibility = View.GONE
        editStopPosition = position
        setSearchScreen("drop")
        updateSearchHint("drop")
        updateSearchText("", "drop")
        locationSource?.getLocationType()?.value = "drop"
        hideConfirmPanel(screenState)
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
        // it (got the same way as in the other screens).
        return ViewModelProvider(requireActivity())[ServicesViewModel::class.java]
    }

    /**
     * Handles a tap on the read-only pickup bar. The location type is read before
     * selectLocationType overwrites it, because the branches below compare against the previous
     * field.
     */
    private fun switchToPickup() {
        val locationType = locationSource?.getLocationType()?.value
        selectLocationType("pickup")
        if (locationSource?.getSelectedLocation() != null && "pickup" != locationType) {
            val pickupLatLng = locationSource?.getPickupLocation()?.mLatLng
            // A pickup that lies on a pickup point of the current zone goes back to the collapsed
            // zone panel, selecting the zone again if it changed.
            if (ZoneLookup.findPickupPoint(pickupLatLng, zoneController?.getZone()) != null) {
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
        // Already on pickup: the list expands, the bar takes focus and the device location is
        // requested.
        if ("pickup" == locationType) {
            locationSource?.getScreenState()?.value = "places_expanded"
            searchPanel.focusPickup()
            locationHelper?.requestLocation(activity, this)
        } else {
            val selectedLocation = locationSource?.getSelectedLocation()
            // Coming from another field: a selected location with an address goes to
            // confirm_location, and one without an address goes to the collapsed list.
            if (selectedLocation != null && ValidationUtils.isValidString(selectedLocation.getAddress())) {
                locationSource?.getScreenState()?.value = "confirm_location"
                updateScreen()
            } else {
                locationSource?.getScreenState()?.value = "places_collapsed"
                updateScreen()
            }
        }
    }

    /**
     * position must be a valid index into remainingStops, or removeAt throws.
     */
    private fun removeStop(position: Int) {
        remainingStops?.removeAt(position)
        prepareLocationList()
        SearchTracker.trackStopRemoved()
    }

    /**
     * Disables the button, blanks its text and shows the loader. enableConfirmLocation,
     * enableZoneConfirmLocation and disableConfirmLocation hide the loader and restore the text.
     */
    private fun showConfirmLocationLoader() {
        confirmLocation.isEnabled = false
        confirmLocation.text = ""
        confirmLocationLoader.visibility = View.VISIBLE
    }

    private fun stopPinAnimation() {
        pinAnimation?.stop()
        pinAnimation = null
    }

    /**
     * Heights below minEmptyViewHeight are raised to it; with the default of 0, a negative height
     * becomes 0. The view is made visible even at height 0.
     */
    private fun setFullEmptyViewHeight(height: Int) {
        var viewHeight = height
        if (viewHeight < minEmptyViewHeight) {
            viewHeight = minEmptyViewHeight
        }
        fullEmptyView.visibility = View.VISIBLE
        val layoutParams = fullEmptyView.layoutParams
        layoutParams.height = viewHeight
        fullEmptyView.layoutParams = layoutParams
    }

    /**
     * Restores the text and the black background but leaves the button disabled.
     */
    private fun disableConfirmLocation() {
        confirmLocationLoader.visibility = View.GONE
        confirmLocation.text = "Confirm Location"
        confirmLocation.setBackgroundResource(R.drawable.bgr_black_action_button)
        confirmLocation.isEnabled = false
    }

    /**
     * Detaches the fragment's observers from the location source, the service streams and the
     * map-moved state.
     */
    private fun removeAllObservers() {
        locationSource?.getScreenState()?.removeObservers(this)
        locationSource?.getLocationType()?.removeObservers(this)
        servicesViewModel?.getCategoryInfo()?.removeObservers(this)
        servicesViewModel?.getDropLocationLiveData()?.removeObservers(this)
        locationSource?.getSuggestions()?.removeObservers(this)
        locationSource?.getRecentPlaces()?.removeObservers(this)
        locationSource?.getFavouritePlaces()?.removeObservers(this)
        locationSource?.getPlaceDetails()?.removeObservers(this)
        locationSource?.getGeocodedAddress()?.removeObservers(this)
        locationSource?.getZoneResult()?.removeObservers(this)
        servicesViewModel?.getCurrentLocationLiveData()?.removeObservers(this)
        mapController?.getMapMovedState()?.removeObservers(this)
        locationSource?.getZoneLoading()?.removeObservers(this)
    }

    /**
     * Only the pickup_drop flow switches the bar back to the field in currentLocationType; other
     * flows and other types leave it as it is.
     */
    private fun restoreSearchBarState() {
        if ("pickup_drop" != pickupDropFlowType) {
            return
        }
        if ("pickup" == currentLocationType) {
            searchPanel.setState(OneLocationSearchBar.State.Pickup)
        } else if ("drop" == currentLocationType) {
            searchPanel.setState(OneLocationSearchBar.State.Drop)
        }
    }

    /**
     * Stops the marker animation 150 ms later; stopMarkerAnimationQuickly uses 10 ms. Both drop
     * the reference, so the next animation starts fresh.
     */
    private fun stopMarkerAnimation() {
        markerAnimation?.stopAfter(150L)
        markerAnimation = null
    }

    /**
     * Ignored while a stop edit is held in stopEdit. Otherwise the drop field takes focus with the
     * list expanded.
     */
    private fun focusDropSearch() {
        if (stopEdit != null) {
            return
        }
        selectLocationType("drop")
        setupDropSearch()
        locationSource?.getScreenState()?.value = "places_expanded"
        searchPanel.focusDrop()
    }

    private fun stopMarkerAnimationQuickly() {
        markerAnimation?.stopAfter(10L)
        markerAnimation = null
    }

    /**
     * Keeps whatever background the button last had; the zone variant below sets the zone
     * background.
     */
    private fun enableConfirmLocation() {
        confirmLocationLoader.visibility = View.GONE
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
        reachedStops.clear()
        remainingStops?.clear()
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
        // Example: stops A (reached) and B with maxStops 2 give reachedStops A and remainingStops
        // B. Two stops is not below 2, so no empty stop is added. A null or empty stops list
        // always gives two empty stops.
        if (stops != null && stops?.size != 0) {
            if ((stops?.size ?: 0) < maxStops) {
                remainingStops?.add(OneUtils.createEmptyStop())
            }
            return
        }
        remainingStops?.add(OneUtils.createEmptyStop())
        remainingStops?.add(OneUtils.createEmptyStop())
    }

    private fun stopMarkerMover() {
        markerMover?.finish(150)
        markerMover = null
    }

    private fun getPickupDisplayAddress(): String? {
        return servicesViewModel?.getPickupLiveData()?.value?.getDisplayAddress()
    }
    private var allowDropEdit: Boolean = false
    private var contentView: View? = null
    private var isDropDisabled: Boolean = false
    private var isReorderEnabled: Boolean = false
    /**
     * Model behind the search bar, the same object as searchBarListener; configureSearchBar
     * refills it.
     */
    private var searchBarData: OneLocationSearchBar.UiModel? = null
    private var searchController: SearchController? = null
    private var searchPresenter: SearchPresenter? = null
    /**
     * pickup or drop after selectLocationType. Many handlers pick their pickup or drop branch from
     * it, and unset matches neither.
     */
    private var lastScreenState = "unset"

    private fun getTopBarBottom(): Float = topBarLayout.bottom.toFloat()

    /**
     * Stops the map events and the search controller's callbacks. It is called on exit and in
     * resetState.
     */
    private fun releaseObservers() {
        mapController?.getMapEvents()?.removeObservers(this)
        searchController?.clearCallbacks()
        searchController?.release()
    }

    /**
     * Throws ClassCastException if the host activity is not a NewMainActivity.
     */
    private fun getMainActivity(): NewMainActivity = requireActivity() as NewMainActivity

    // Centres the map on the current location and uses it for whichever field (pickup or drop) is active.
    private fun handlePendingLocation() {
        // The camera moves to the device position at zoom 15 over 300 ms; the code below does not
        // wait for it.
        val latLng = locationSource?.getCurrentLatLng()
        mapController?.moveCamera(CameraOptions.Builder().apply {
            duration(300)
            target(latLng)
            zoom(15.0f)
        }.build())
        val locationData = LocationData("", latLng, SearchLocationType.CURRENT)
        val activeField = locationSource?.getActiveField()?.value
        if (activeField != null) {
            com.lorvinor.customer.utils.StringUtils.checkConnection(activity)
            if ("pickup".equals(activeField, ignoreCase = true)) {
                SearchAnalytics.trackCurrentLocationSelected("pickup_review_screen".equals(currentScreen, ignoreCase = true))
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    openPickupResult(locationData, true)
                } else {
                    // With zones on, the position waits for the zone check with code 1004, which
                    // locks the list and the sheet for up to 10 s.
                    if (shouldShowPickupHint()) {
                        pendingSelection = IndexedLocation(-1, locationData)
                        scheduleHandlerMessage(locationData, 1004)
                    } else {
                        refreshServices(true)
                        servicesViewModel?.getPickupLiveData()?.setValue(locationData)
                    }
                    showLoadingAddress("pickup")
                    setAddressSubstitute(locationData.mLatLng, "pickup")
                }
            } else if ("drop".equals(activeField, ignoreCase = true)) {
                // For drop, the position becomes the last location and its address is geocoded.
                servicesViewModel?.updateLastLocation(locationData)
                showLoadingAddress("drop")
                setAddressSubstitute(locationData.mLatLng, "drop")
            }
        }
    }

    // Fills the search bar model: pickup and drop fields, the way-point list and their callbacks.
    private fun configureSearchBar(): OneLocationSearchBar.UiModel? {
        searchBarData?.pickupInfo = OneLocationSearchBar.UiModel.PickupInfo()
        searchBarData?.pickupInfo?.hint = getString(R.string.location_hint)
        val pickupAddress = getPickupAddress()
        // Without a pickup address, the bar shows the pickup substitute text.
        if (TextUtil.hasText(pickupAddress)) {
            searchBarData?.pickupInfo?.address = pickupAddress
        } else {
            searchBarData?.pickupInfo?.address = getString(R.string.pickup_address_substitute)
        }
        val isLowGps = StringUtils.isEqual("low_gps", currentScreen)
        // On low_gps and in edit_pickup mode the pickup bar cannot be edited.
        if (isLowGps || isEditPickupMode()) {
            searchBarData?.pickupInfo?.isDisabled = true
        }
        searchBarData?.pickupInfo?.crossClickListener = object : OneLocationPickupAddressBar.OnCrossClickListener {
            override fun onCrossClick() {
                locationSource?.getSheetState()?.setValue("places_expanded")
                searchPanel.resetPickupBar()
            }
        }
        searchBarData?.pickupInfo?.readOnlyInfo = object : OneLocationPickupAddressBar.OnReadOnlyClickListener {
            override fun onReadOnlyClick() {
                switchToPickup()
            }
        }
        searchBarData?.pickupInfo?.focusListener = object : OneLocationPickupAddressBar.FocusListener {
            override fun onFocus(text: CharSequence?) {
                // Focus runs an immediate query for the current text, but only while the bar has
                // no tag.
                if (searchPanel.locationPickupAddressBar?.pickupTag == null) {
                    searchPanel.focusTv("pickup")
                    sendQueryMessage(text.toString(), 0L, false, "pickup")
                }
            }
        }
        searchBarData?.pickupInfo?.textWatcher = object : DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                if (searchPanel.locationPickupAddressBar?.pickupTag == null) {
                    // Each change queues a query 500 ms later and removes the one queued before.
                    // Typing "abc" quickly therefore searches only "abc", 500 ms after the c.
                    sendQueryMessage(editable.toString(), 500L, false, "pickup")
                }
            }
        }

        searchBarData?.markChanged(true)
        searchBarData?.dropInfo = OneLocationSearchBar.UiModel.DropInfo()
        searchBarData?.dropInfo?.hint = activity.getString(R.string.enter_destination)
        val currentAddress = getCurrentAddress()
        // On the way-points screen the drop bar shows the stop being edited, unless that stop is
        // still the Add a stop placeholder.
        if (StringUtils.isEqual(lastScreenState, "way_points")) {
            if ("drop" == searchMode) {
                val address = recentLocations[editingWayPointIndex].address
                if (!StringUtils.isEqual(address, "Add a stop")) {
                    searchBarData?.dropInfo?.address = LocationHelper.getDisplayAddress(recentLocations[editingWayPointIndex])
                }
            }
        } else if (currentAddress != null) {
            searchBarData?.dropInfo?.address = currentAddress
        }
        searchBarData?.dropInfo?.crossClickListener = object : OneLocationDropAddressBar.CrossClickListener {
            override fun onCrossClick() {
                focusDropSearch()
            }
        }
        searchBarData?.dropInfo?.readOnlyInfo = object : OneLocationDropAddressBar.ReadOnlyClickListener {
            override fun onReadOnlyClick() {
                focusDropSearch()
            }
        }
        searchBarData?.dropInfo?.focusListener = object : OneLocationDropAddressBar.FocusListener {
            override fun onFocus(text: CharSequence?) {
                if (searchPanel.locationDropAddressBar?.getDropTag() == null) {
                    searchPanel.focusTv("drop")
                    sendQueryMessage(text.toString(), 0L, false, "drop")
                }
            }
        }
        searchBarData?.dropInfo?.textWatcher = object : DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                if (searchPanel.locationDropAddressBar?.getDropTag() == null) {
                    sendQueryMessage(editable.toString(), 500L, false, "drop")
                }
            }
        }
        // The add-stop button needs LocationHelper.isAddStopAllowed and is hidden on the
        // way-points screen itself.
        searchBarData?.dropInfo?.isAddWayPointsVisible =
                LocationHelper.isAddStopAllowed(currentScreen, allowDropEdit) && !StringUtils.isEqual(lastScreenState, "way_points")
        searchBarData?.dropInfo?.isEditable = !isDropDisabled
        searchBarData?.dropInfo?.onAddWayPointsClickListener = object : OneLocationDropAddressBar.AddWayPointsListener {
            override fun onAddWayPointsClick() {
                collapseWayPoints()
            }
        }

        searchBarData?.wayPointsInfo = OneLocationSearchBar.UiModel.WayPointsInfo()
        searchBarData?.wayPointsInfo?.maxWayPoints = maxStops
        searchBarData?.wayPointsInfo?.isReorderable = isReorderEnabled
        searchBarData?.wayPointsInfo?.addDropClickListener = object : OneLocationWayPointsAddressBar.AddDropClickListener {
            override fun onAddDropClicked(position: Int) {
                editStop(position)
            }
        }
        searchBarData?.wayPointsInfo?.deleteDropClickListener = object : OneLocationWayPointsAddressBar.DeleteDropClickListener {
            override fun onDeleteDropClicked(position: Int) {
                removeStop(position)
            }
        }
        searchBarData?.wayPointsInfo?.swapDropsClickListener = object : OneLocationWayPointsAddressBar.SwapDropsClickListener {
            override fun onSwapDropsClicked(from: Int, to: Int) {
                swapLocations(from, to)
            }
        }
        searchBarData?.wayPointsInfo?.swapAnimationListener = object : OneLocationWayPointsAddressBar.SwapAnimationListener {
            override fun onSwapAnimated(from: Int, to: Int) {
                updateMarkerAt(from, to)
            }
        }
        // All stops, editable stops and reached stops are converted for the bar.
        searchBarData?.wayPointsInfo?.wayPoints = LocationHelper.toWayPoints(combinedLocations)
        searchBarData?.wayPointsInfo?.dropStopPoints = LocationHelper.toWayPoints(recentLocations)
        searchBarData?.wayPointsInfo?.reachedStopPoints = LocationHelper.toWayPoints(savedLocations)
        return searchBarData
    }

    /**
     * The confirm button is hidden in the way-points mode. The location button shows only outside
     * drop, way-point and edit-pickup modes.
     */
    private fun updateConfirmAndLocationButtons() {
        if ("pickup_way_points" == searchMode) {
            confirmLocation.visibility = View.GONE
        } else {
            confirmLocation.visibility = View.VISIBLE
        }
        searchRecyclerView.visibility = View.VISIBLE
        zoneContainer?.visibility = View.GONE
        if ("drop" != searchMode && "drop" != lastScreenState
                && "pickup_way_points" != searchMode && !isEditPickupMode()) {
            locationButton.visibility = View.VISIBLE
        } else {
            locationButton.visibility = View.GONE
        }
    }
    private lateinit var toolbar: View
    private var fareConfig: WaitingTimeConfig? = null
    private var contactPicker: ContactPicker? = null
    private var userInfo: UserProfile? = null

    private var isPinChangeTooltipShown: Boolean = false
    private var searchAdapter : SearchAdapter?  = null
    private lateinit var bfseProfileText: AppCompatTextView
    private lateinit var bfseProfileImage: AppCompatTextView
    private var bfseContactLayout: ConstraintLayout? = null
    private var searchSession: SearchSession? = null

    /**
     * Builds the activity-scoped CameraViewModel around servicesViewModel. ViewModelProvider calls
     * the factory only when no instance exists yet.
     */
    private fun createSnapLocationViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val model = servicesViewModel
                // While servicesViewModel is unset this yields null instead of a
                // CameraViewModel; the unchecked cast lets that null through as T.
                return (if (model == null) null else CameraViewModel(model)) as T
            }
        }
    }

    /**
     * Publishes confirm_location and hides the spacer, lists, panels and buttons.
     */
    private fun clearSearchData() {
        searchViewModel?.getScreenState()?.setValue("confirm_location")
        fullEmptyView.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        zoneContainer?.visibility = View.GONE
        locationButton.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        floatingView?.visibility = View.GONE
        clearButton?.visibility = View.GONE
    }

    /**
     * Reads servicesViewModel, so it must run after createServicesViewModel. The search view model
     * gets the selected category, the user info and the default preferences.
     */
    private fun createSearchViewModelFactory(): OneSearchViewModelFactory {
        val services = servicesViewModel
        val selectedCategory = services?.getSelectedCategory()?.value as String?
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return OneSearchViewModelFactory(services, selectedCategory, userInfo, preferences)
    }

    // Adds a marker for every way point that has coordinates and an address; the last one is the drop.
    private fun showWayPointMarkers() {
        clearMarkers()
        if ((combinedLocations?.size ?: 0) > 0) {
            val indices = combinedLocations?.indices ?: return
            for (index in indices) {
                val latLng = combinedLocations?.get(index)?.latLng
                // A point with a zero latitude or longitude, or without an address, gets no
                // marker.
                if (latLng != null && latLng.latitude != 0.0 && latLng.longitude != 0.0) {
                    val address = combinedLocations?.get(index)?.address
                    if (ValidationUtils.isNotEmpty(address)) {
                        addMarker(latLng, if (WaypointUtils.isLastIndex(index, combinedLocations)) "DROP" else "STOP")
                    }
                }
            }
        }
    }

    /**
     * The configured waiting time when it is non-empty, else the bundled waiting_time string.
     */
    private fun getWaitingTime(): String? {
        return if (fareConfig != null && ValidationUtils.isNotEmpty(fareConfig?.waitingTime)) {
            fareConfig?.waitingTime
        } else {
            getString(R.string.waiting_time)
        }
    }

    /**
     * Shows the result list. When way points exist, the way-points view opens instead of the
     * suggestions.
     */
    private fun showSearchResults() {
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.VISIBLE
        zoneContainer?.visibility = View.GONE
        if ("drop" != screenState && "drop" != lastScreenState
            && "pickup_way_points" != screenState && !isEditPickupMode()) {
            locationButton.visibility = View.VISIBLE
        } else {
            locationButton.visibility = View.GONE
        }
        if (combinedLocations != null && (combinedLocations?.size ?: 0) > 0) {
            collapseWayPoints()
        } else {
            showSuggestions(true)
        }
    }

    // Replaces the "@wait_time" placeholder with the waiting time and makes that part bold.
    private fun getWaitingTimeText(): SpannableString {
        val template = if (fareConfig != null && ValidationUtils.isNotEmpty(fareConfig?.waitingTimeText)) {
            fareConfig?.waitingTimeText
        } else {
            getString(R.string.waiting_time_text)
        }
        val placeholderIndex = template?.indexOf("@wait_time")
        val waitingTime = if (fareConfig != null && ValidationUtils.isNotEmpty(fareConfig?.waitingTime)) {
            fareConfig?.waitingTime.toString()
        } else {
            getString(R.string.waiting_time)
        }
        val text = SpannableString(template?.replace("@wait_time", waitingTime))
        if (placeholderIndex != -1) {
            val span = StyleSpan(Typeface.BOLD)
            if (placeholderIndex != null) {
                // Example: template "Wait @wait_time free" with waiting time "3 mins" finds the
                // placeholder at 5. The text becomes "Wait 3 mins free" and characters 5 to 11 are
                // bold. A template without the placeholder gets no span.
                text.setSpan(span, placeholderIndex, waitingTime.length + placeholderIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }

    private fun showContactFetchFailedDialog() {
        ErrorDialog(requireContext()).show("Failed", "Failed to get contact details.", "Okay")
    }

    /**
     * The discovery screen adds dk_margin_90 to the floating view's height. Returns null without a
     * floating view.
     */
    private fun getFloatingViewOffset(): Int? {
        val height = floatingView?.height
        return if (currentScreen == "discovery_screen") {
            if (height != null) height + resources.getDimension(R.dimen.dk_margin_90).toInt() else null
        } else {
            height
        }
    }

    private fun showPinChangeTooltip() {
        if (!isPinChangeTooltipShown) {
            isPinChangeTooltipShown = true
            // The toast sits one and a half button heights plus the bottom padding above the
            // bottom edge; a 48 px button with 8 px padding gives 80. It shows once per fragment
            // instance.
            val offset = (confirmLocation.measuredHeight * 1.5f + confirmLocation.paddingBottom).toInt()
            val message = resources.getString(R.string.edit_pickup_pin_change)
            showCustomToast(message, offset)
        }
    }

    /**
     * Outside discovery, the toolbar height and dk_margin_20 are added to the panel height.
     * updateMapCamera uses the sum as the top map padding.
     */
    private fun getSearchPanelOffset(): Int {
        var height = searchPanel.height
        if (currentScreen != "discovery_screen") {
            height += toolbar.height + resources.getDimension(R.dimen.dk_margin_20).toInt()
        }
        return height
    }

    private fun refreshFavouriteMarkers() {
        if (servicesViewModel?.getSearchData()?.getFavourites() != null) {
            showFavouritesOnMap(servicesViewModel?.getSearchData()?.getFavourites())
        }
    }

    // Adds a marker for every saved place that has coordinates.
    private fun showFavouritesOnMap(favourites: List<yoda.rearch.models.Favourite>?) {
        clearMarkers()
        favourites?.forEach { favourite ->
            if (favourite.lat != 0.0 && favourite.lng != 0.0) {
                // A favourite without a type gets the empty marker type.
                addMarker(LatLng(favourite.lat, favourite.lng), favourite.type ?: "")
            }
        }
    }

    /**
     * Runs when the exit animation ends.
     */
    private fun dismissSearch() {
        if (isViewActive()) {
            // The map's bottom padding is only cleared while the view is active, but the search
            // session always ends.
            setBottomPadding(0)
        }
        searchSession?.end()
    }

    private fun logSearchExit() {
        SearchEventLogger.logSearchExit()
    }

    // Shows the book-for-someone-else intro until it was seen often enough, otherwise opens the contact picker.
    private fun onBfseContactLayoutClicked() {
        val bfseConfig = userInfo?.bookForSomeoneElse
        // The intro shows while the counter is below the display count: counter 1 of 3 shows it,
        // counter 3 of 3 opens the picker. A missing profile counts as 0 of 0, so the picker
        // opens.
        if ((userInfo?.bfseFtuxCounter ?: 0) < (bfseConfig?.ftuxDisplayCount ?: 0)) {
            hideKeyboard()
            servicesViewModel?.setBfseIntroShown(true)
            servicesViewModel?.getPickupLiveData()?.setValue(searchViewModel?.getPickupLocation())
            contactPicker?.showFtuxSheet()
        } else {
            servicesViewModel?.getPickupLiveData()?.setValue(searchViewModel?.getPickupLocation())
            contactPicker?.showBfseSheet(true, "auto", "PickDrop")
        }
    }

    private fun onBackClicked() {
        // Back closes the search to the screen that opened it; the caller's next screen is for a picked place.
        dialogController?.dismiss()
        finishSearch()
    }

    /**
     * Shows who the ride is for when book-for-someone-else is enabled, outside trackride and
     * edit-pickup mode. A chosen contact shows its name and initial; otherwise the view shows
     * myself with the personal icon.
     */
    private fun setupBfseContactView() {
        if (ValidationUtils.isNotNull(userInfo) && isBookingForSomeoneElse(userInfo) && currentScreen != "trackride" && !isEditPickupMode()) {
            bfseContactLayout?.visibility = View.VISIBLE
            skip.visibility = View.GONE
            if (context != null) {
                if (servicesViewModel?.getSelectedContacts()?.isEmpty() != true
                    && servicesViewModel?.getSelectedContactIndex() != 0) {
                    var contactName = servicesViewModel?.getContactName()
                    // Names over 10 characters are cut to 10 plus the three-dots string:
                    // abcdefghijkl becomes abcdefghij followed by it.
                    if ((contactName?.length ?: 0) > 10) {
                        contactName = contactName?.substring(0, 10) + getString(R.string.text_three_dots)
                    }
                    bfseProfileText.text = contactName
                    if (servicesViewModel?.getContactName()?.isEmpty() != true) {
                        val initial = servicesViewModel?.getContactName()?.get(0)
                        bfseProfileImage.text = initial.toString().uppercase(Locale.ROOT)
                    }
                    bfseProfileImage.setBackgroundResource(R.drawable.one_bg_shape_circle)
                } else {
                    bfseProfileText.setText(R.string.text_myself)
                    bfseProfileImage.text = ""
                    bfseProfileImage.setBackgroundResource(R.drawable.ic_personal)
                }
            }
            bfseContactLayout?.setOnClickListener { onBfseContactLayoutClicked() }
        } else {
            bfseContactLayout?.visibility = View.GONE
        }
    }

    /**
     * Undoes scheduleHandlerMessage with code 1004. The row's progress hides, the list and the
     * sheet unlock, and the timeout is removed.
     */
    private fun cancelPendingSelection() {
        if (pendingSelection != null) {
            pendingSelection?.let { selection ->
                searchAdapter?.hideItemProgress(selection.index)
            }
            pendingSelection = null
        }
        searchRecyclerView.isEnabled = true
        bottomSheetBehavior?.setLocked(false)
        searchHandler.removeMessages(1004)
    }

    // Moves on to the drop search when no drop is set yet, otherwise confirms the edit or the trip.
    private fun proceedToNextStep() {
        // Outside the pickup, drop and edit states, a missing drop sends the user to the drop
        // field first. The focus request is posted so it runs after the bar has switched.
        if (screenState != "pickup" && screenState != "drop" && !isEditPickupMode()) {
            if (searchViewModel?.getDropLocation() == null) {
                hideKeyboard()
                setSearchScreen("drop")
                searchHandler.post { searchPanel.requestFocus() }
                return
            }
        }
        if (isEditPickupMode()) {
            val editedLocation = searchViewModel?.getEditedLocation()
            // Without an edited location, edit mode does nothing here.
            if (editedLocation != null) {
                val onConfirm = Action { setPickupLocation(editedLocation) }
                val onDiscard = Action { restorePickupLocation() }
                // Accept sets the edited pickup. Cancel opens a discard dialog whose confirm
                // restores the old pickup.
                showEditPickupDialog(onConfirm, Action { showDiscardDialog(onDiscard) })
            }
        } else {
            finishSearch()
        }
    }
    private var zoneAvailability = false
    private var crn: String? = null
    private var bookingState: String? = null
    /**
     * Pickup pin marker, assigned when the map delivers it. After resetOverlays, clicking it opens
     * the manual book-for-someone-else sheet.
     */
    private var pickupPin: MapMarker? = null
    private var pickupLocation: LocationData? = null
    /**
     * Set on a drag start in edit-pickup mode; Back then returns the camera to the original
     * pickup.
     */
    private var hasPendingPickup = false
    private var confirmWayPointsButton: AppCompatTextView? = null
    private var overlayContainer: FrameLayout? = null
    private var overlayController: RideServiceView? = null
    /**
     * The inverse of the skip_enabled argument. skip_enabled true makes this false, and
     * updateSkipVisibility then shows the skip button.
     */
    private var shouldShowSkip = true
    private var bookingDetails: UserProfile? = null
    /**
     * Built in onViewCreated when servicesViewModel exists. finishSearch reads isActive and
     * getNextScreen from it, and Back dismisses it.
     */
    private var dialogController: DiscoveryArgs? = null
    private var waypointIndicator: View? = null
    private var selectedZoneIcon: BitmapDescriptor? = null
    private lateinit var zoneIntroPadding: View

    /**
     * With this flag false and outside trackride, the skip button shows unless the profile has
     * book-for-someone-else settings. Enabled settings show the contact view instead of skip;
     * disabled settings leave both views as they are.
     */
    private fun updateSkipVisibility() {
        if (!"trackride".equals(backStackName, ignoreCase = true) && !this.shouldShowSkip) {
            if (ValidationUtils.isValid(bookingDetails) &&
                ValidationUtils.isValid(bookingDetails?.getBookForSomeoneElse())
            ) {
                val bookForSomeoneElse = bookingDetails?.getBookForSomeoneElse()
                if (ValidationUtils.isValid(bookForSomeoneElse) && bookForSomeoneElse?.isBFSEEnabled == true) {
                    skipButton.visibility = View.GONE
                    bfseContactLayout?.visibility = View.VISIBLE
                }
                return
            }
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.GONE
        }
    }

    /**
     * On the discovery screen, the drop is cleared and the skip button takes its text from
     * skip_enabled_cta.
     */
    private fun setupDiscoveryScreen() {
        val args = arguments
        if ("discovery_screen" == currentScreen && args != null) {
            servicesViewModel?.getDropLocationLiveData()?.setValue(null as LocationData?)
            shouldShowSkip = !args.getBoolean("skip_enabled")
            animateTransition = true
            skipButton.text = args.getString("skip_enabled_cta")
        }
    }

    /**
     * Drops the route path and the pending searches. Without way points or a pickup the camera is
     * refit; otherwise the way points go to the view model.
     */
    private fun refreshLocationList() {
        pendingScreenState = null
        cancelSearchTasks()
        val pickup = servicesViewModel?.getPickupLiveData()?.value
        if (combinedLocations == null || pickup == null) {
            updateMapCamera(true)
        } else {
            searchViewModel?.setWayPoints(combinedLocations!!)
        }
    }

    /**
     * Called from animateExit. When finishSearch started that exit, exiting is already true and
     * this finishSearch call returns at once.
     */
    private fun handleDropState() {
        if ("drop" == searchMode) {
            finishSearch()
        }
    }

    /**
     * Hides the keyboard of whichever view holds focus in the activity; with no focus there is
     * nothing to hide.
     */
    private fun hideKeyboard() {
        val focus = activity.currentFocus
        if (focus != null) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                focus.windowToken,
                0
            )
        }
    }

    /**
     * Clears the discovery overlays. The pin gets its manual click action back, the ride-service
     * view and the bottom label go, the line view is dismissed, and discoveryEnabled turns off.
     */
    private fun resetOverlays() {
        pickupPin?.setClickListener { view -> onManualPickupClicked(this, view) }
        overlayContainer?.removeAllViews()
        overlayContainer?.visibility = View.GONE

        animatedLineView?.let {
            it.dismiss(150)
            animatedLineView = null
        }

        discoveryEnabled = false
        bottomOverlay?.visibility = View.GONE
        overlayController?.reset()
    }

    private fun cancelSearchTasks() {
        searchController?.cancelRequests()
        searchController?.clear()
    }

    private fun updateMapPadding() {
        // Top padding adds a fixed margin to mapPaddingTop; bottom padding subtracts one from
        // mapPaddingBottom. Left and right are fixed at 20.
        val padding = mapPaddingTop + resources.getDimension(R.dimen.dk_margin_70).toInt()
        val padding2 = mapPaddingBottom - resources.getDimension(R.dimen.dk_margin_80).toInt()
        mapController?.setMapPadding(20, padding, 20, padding2)
    }

    // Selects the zone the pickup snaps to, if one lies within the snap threshold.
    private fun snapToNearestZone() {
        val pickup = pickupLocation
        if (pickup != null) {
            val zones = servicesViewModel?.searchRepository?.snapLocations
            val zone = SnapLocationHelper.findNearestSnap(pickup.getLatLng(), zones, pickupSnapThreshold)
            if (zone != null) {
                searchViewModel?.clearSuggestions()
                selectSnapMarker(zone.id.toString())
            }
        }
    }

    private fun isDropMode(): Boolean {
        return "drop" == searchMode
    }

    /**
     * Sizes the spacer to the bottom edge of the top bar.
     */
    private fun pushSelectedLocation() {
        setFullEmptyViewHeight(getTopBarBottom().roundToInt())
    }

    private fun isEditPickupMode(): Boolean {
        return StringUtils.isEqual("edit_pickup", searchMode)
    }

    fun setScreenValue(value: String) {
        searchViewModel?.getScreenValue()?.setValue(value)
    }

    override fun onResolveLocationRequested() {
        proceedToNextStep()
    }

    override fun onLocateOnMapClicked() {
        searchViewModel?.getConfirmEvent()?.setValue("confirm_location")
        if (analyticsEnabled) {
            SearchAnalytics.trackClick(lastScreenState, "locate_on_map")
        }
    }

    override fun onUserInformationConfirmed() {
        servicesViewModel?.setUserInformationConfirmed(true)
        setupBfseContactView()
    }

    /**
     * The screen starts closing first; the click is tracked afterwards if analytics are on.
     */
    override fun onSkipDestinationClicked() {
        finishSearch()
        if (analyticsEnabled) {
            SearchAnalytics.trackClick(lastScreenState, "skip_destination")
        }
    }

    /**
     * Order matters: servicesViewModel comes first, because both factories read it. The search
     * view model is scoped to this fragment; the map controller and the snap helper are scoped to
     * the activity.
     */
    fun initViewModels() {
        servicesViewModel = createServicesViewModel()
        searchViewModel = ViewModelProvider(this, createSearchViewModelFactory()).get(LocationSource::class.java)
        // The location source is the same view model, under the name the search field code uses.
        locationSource = searchViewModel as LocationSource?
        mapController = ViewModelProvider(activity).get(MapController::class.java)
        snapLocationHelper = ViewModelProvider(
            activity,
            createSnapLocationViewModelFactory()
        ).get(CameraViewModel::class.java)
    }

    /**
     * Outside pickup review, returns the live pickup's display address, or null. On pickup review,
     * returns the address of the search_req_loc argument.
     */
    fun getPickupAddress(): String? {
        if (!StringUtils.isEqual("pickup_review_screen", currentScreen)) {
            val pickup = servicesViewModel?.getPickupLiveData()?.value
            if (pickup != null) {
                return pickup.getDisplayAddress()
            }
            return null
        }

        val args = arguments
        val location: LocationData = Parcels.unwrap(
            args?.getParcelable<Parcelable>("search_req_loc")
        )

        return location.getDisplayAddress()
    }

    fun getMarkerMap(): HashMap<Int, MapController.SnapPoint> {
        return markerCache
    }

    /**
     * Dispatches debounced clicks by view id; unknown ids are ignored.
     */
    override fun deBounceOnClick(view: View) {
        when (view.id) {
            R.id.back_button, R.id.back_button_rounded -> {
                if (FavouriteFragment.FavouriteSource.FROM_NAVIGATION === favouriteScreen) {
                    onFavouriteSelected(favouriteScreen)
                } else {
                    onBackPressed()
                }
            }

            R.id.btn_confirm_way_points -> sendWayPoints()
            R.id.confirm_btn -> confirmPickupLocation()
            R.id.confirm_location, R.id.confirm_location_gps -> onConfirmLocation()
            R.id.current_btn, R.id.current_location_label -> handlePendingLocation()
            R.id.reset_way_points -> {
                // Refits the camera to the route without redrawing it, and hides the reset button.
                updateMapCamera(false)
                clearButton?.let { it.visibility = View.GONE }
            }

            R.id.zone_current_btn -> {
                // The selected zone id is cleared before the device position is used.
                searchController?.setSelectedZoneId("")
                handlePendingLocation()
            }
        }
    }

    override fun onCurrentLocationClicked() {
        selectCurrentLocation()
        SearchAnalytics.trackClick(lastScreenState, "current_location")
    }

    /**
     * Request code 110 with RESULT_OK hands the picked contact to the contact picker. Permission
     * errors and empty-cursor errors show the failure dialog and are logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try {
            if (requestCode == 110 && resultCode == Activity.RESULT_OK && ValidationUtils.isValid(intent)) {
                contactPicker?.onContactPicked(intent?.data)
            }
        } catch (e: SecurityException) {
            showContactFetchFailedDialog()
            OLog.logException(e, "BookingProfileSelectionFragmentContactsException")
        } catch (e: CursorIndexOutOfBoundsException) {
            showContactFetchFailedDialog()
            OLog.logException(e, "BookingProfileSelectionFragmentContactsException")
        }
    }

    /**
     * Always consumes Back. While adding a stop, Back from the drop field returns to the stop
     * list, and elsewhere it asks before leaving edited stops. In edit-pickup mode it returns the
     * camera after an unconfirmed drag, or releases a pending selection. Otherwise the search
     * closes.
     */
    override fun onBackPressed(): Boolean {
        resetOverlays()

        val refreshCallback = Action {
            runDeferredRefresh(this)
        }

        if (addingStop) {
            if ("drop" == lastScreenState) {
                collapseWayPoints()
            } else {
                WayPointSession.reset()
                if (canLeaveWayPoints()) {
                    animateMapToLatLng(searchViewModel?.getMapCenter(), true, refreshCallback, lastScreenState)
                }
            }
        } else if (isEditPickupMode()) {
            if (hasPendingPickup && pickupLocation != null) {
                moveMapAfterLoad(this, refreshCallback)
            } else {
                cancelPendingSelection()
            }
        } else {
            onBackClicked()
        }

        return true
    }

    /**
     * Order matters: the view models, then the observers that need them, then ZoneController,
     * which needs mapController. Arguments are read last, with defaults such as pop_back_stack for
     * next_screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenTracker.track(savedInstanceState, "search")

        activity = getMainActivity()
        homeViewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)

        initViewModels()
        observeViewModels()
        searchController = ZoneController(activity, mapController)
        zoneController = searchController as ZoneController?
        LayoutInflater.from(context)

        val args = arguments
        if (args != null) {
            zoneAvailability = args.getBoolean("zone_availability", false)
            allowDropEdit = args.getBoolean("is_way_points_supported", false)
            searchSource = args.getString("selected_category", "")
            crn = args.getString("crn", "")
            bookingState = args.getString("booking_state", "")
            backStackName = args.getString("next_screen", "pop_back_stack")
            bookingId = args.getString("booking_id", null)
            currentScreen = args.getString("source_screen", "")
        }
    }

    /**
     * Inflates the layout and reads the repository's current profile, session and configuration.
     * Missing values keep the defaults: radius 0, two stops and threshold 0.0. initViews must run
     * before setupDiscoveryScreen and applyInsets, which use views it assigns.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.one_fragment_new_search, parent, false)

        bookingDetails = BookingRepository.getInstance().getUserProfile().value
        locationUpdateModel = BookingRepository.getInstance().getCustomerSession().value

        if (locationUpdateModel != null) {
            accuracyRadius = locationUpdateModel!!.getEditPickupRadius()
        }

        fareConfig = BookingRepository.getInstance().getConfigurationLive().value
        if (fareConfig != null) {
            maxStops = fareConfig!!.getMaxWayPoints()
            pickupSnapThreshold = fareConfig!!.pickupReviewSnapThreshold
        }

        val appComponent = (requireActivity().application as OlaApp).getAppComponent()

        val geocoder = Geocoder(context, Locale.getDefault())
        searchViewModel?.let {
            geocodeService = LocationGeocoder(
                "pickup",
                geocoder,
                appComponent,
                it.PickupCallback()
            )
            dropSearch = LocationGeocoder(
                "drop",
                geocoder,
                appComponent,
                it.DropCallback()
            )
        }

        initViews(view)
        mapController2 = MapOverlay(mapController, context)
        setupDiscoveryScreen()
        applyInsets(servicesViewModel?.getNearbyLiveData()?.value)

        mapController?.let { applyMapPadding(it) }

        selectedZoneIcon = BitmapDescriptorFactory.fromResource(R.drawable.icr_zone_selected)
        snapNotSelectedIcon = BitmapDescriptorFactory.fromResource(R.drawable.icr_zone_not_selected)

        setupBfseContactView()
        return view
    }

    /**
     * All queued messages and delayed runnables of searchHandler are removed, so the timeouts and
     * the confirm-location steps cannot run against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchHandler.removeCallbacksAndMessages(null)
        hideKeyboard()
        resetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        servicesViewModel?.let {
            this.dialogController = DiscoveryArgs(this.backStackName, this, it)
        }
    }
    private lateinit var titleText: AppCompatTextView
    private lateinit var backButtonRounded: AppCompatImageView
    private var locationPresenter: LocationPresenter? = null

    /**
     * Way-points view. The floating panel shows only when combinedLocations is valid, the sheet
     * hides, and the waiting-time text and the confirm-stops button are set up.
     */
    private fun showWayPointsState(transition: String) {
        if (!StringUtils.isValid(combinedLocations)) {
            floatingView?.visibility = View.GONE
            clearButton?.visibility = View.GONE
        } else floatingView?.visibility = View.VISIBLE
        zoneContainer?.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        bottomSheetBehavior?.run {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        setFullEmptyViewHeight(0)
        val time = floatingView?.findViewById<AppCompatTextView>(R.id.waiting_time_text)
        confirmWayPointsButton = floatingView?.findViewById(R.id.btn_confirm_way_points)
        time?.text = getWaitingTimeText()
        confirmWayPointsButton?.visibility = View.VISIBLE
        confirmWayPointsButton?.setOnClickListener(this)
    }

    /**
     * Collapsed zone panel with the small header and the dk_margin_132 height limit.
     */
    private fun showZoneCollapsedState(transition: String) {
        restoreSearchBarState()
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        locationButton.visibility = View.GONE
        zoneContainer?.visibility = View.VISIBLE
        backButton.visibility = View.VISIBLE
        bottomSheetBehavior?.run {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        updateContainerMaxHeight("zone_collapsed")
        updateZoneHeader("zone_collapsed")
    }

    /**
     * Zone intro: the large header, the dk_margin_190 height limit, and an inactive pickup bar
     * marked as zone intro.
     */
    private fun showZoneIntroState(transition: String) {
        scrimView.visibility = View.GONE
        confirmLocation.visibility = View.GONE
        searchRecyclerView.visibility = View.GONE
        locationButton.visibility = View.GONE
        backButtonRounded.visibility = View.VISIBLE
        zoneContainer?.visibility = View.VISIBLE
        bottomSheetBehavior?.run {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        searchBarListener?.pickupInfo?.setZoneIntro(true)
        searchBarListener?.let {
            searchPanel.applyStateWithModel(
                OneLocationSearchBar.State.Pickup,
                it
            )
        }
        searchPanel.locationPickupAddressBar?.setInactive()
        updateContainerMaxHeight("zone_intro")
        updateZoneHeader("zone_intro")
    }

    /**
     * The first call asks the map for a pin and stores it when delivered; later calls move the
     * stored pin. The location button is updated either way.
     */
    private fun showPickupPin(latLng: LatLng) {
        val pin = pickupPin
        if (pin == null) {
            val markerData = mapController?.addMarker(MarkerOptions2().apply {
                layout(R.layout.pickup_pin)
                position(latLng)
                anchor(0.5f, 0.5f)
            })
            markerData?.observe(this) { pickupPin = it }
        } else {
            pin.setPosition(latLng)
        }
        updateLocationButton(latLng)
    }

    // Selects the zone containing the given point and uses it as pickup; clears the zone otherwise.
    private fun resolvePickupZone(
        latLng: LatLng?
    ): Boolean {
        val pickupLocationData = ZoneLookup.findZone(latLng, searchController?.getZones())
        val matchedZone = pickupLocationData?.zone
        return if (StringUtils.isValid(matchedZone)) {
            searchController?.selectZone(matchedZone?.id)
            // The zone's name and coordinates become the pickup. false means no zone contains the
            // point, and the zone selection is cleared.
            applyLocation(
                LocationData(
                    matchedZone?.name, matchedZone?.let {
                        LatLng(
                            it.lat,
                            matchedZone.lng
                        )
                    }
                ), "pickup"
            )
            true
        } else {
            searchController?.clearZone()
            false
        }
    }

    /**
     * Does nothing while the zone panel is collapsed.
     */
    private fun showPickupLocation(location: LocationData) {
        if ("zone_collapsed" != zoneState) {
            searchViewModel?.setPickupLocation(location)
            searchPanel.clearSelectedBar("pickup")
            applyLocation(location, "pickup")
            updateLocationButton(location.latLng)
        }
    }

    /**
     * Opens the save-favourite dialog with the favourite screen and type, and this fragment as its
     * listener. A null location does nothing.
     */
    private fun showFavouriteDialog(location: LocationData?) {
        if (location != null) {
            val dialogFragment = OneFavouriteDialogFragment()
            val args = Bundle()
            args.putSerializable("favourite_screen", favouriteScreen)
            args.putSerializable("favourite_type", favouriteType)
            dialogFragment.arguments = args
            dialogFragment.setLocationData(location, servicesViewModel)
            dialogFragment.setListener(this)
            dialogFragment.show(childFragmentManager, null)
        }
    }

    /**
     * In edit-pickup mode, the screen change carries a camera move to the target at zoom 16;
     * otherwise there is no extra action.
     */
    private fun requestRoute(
        transition: String, fromScreen: String
    ) {
        var mapAction: CameraCallback? = null
        if (isEditPickupMode()) {
            val boundsPoints = ArrayList<LatLng>()
            searchViewModel?.getCurrentLatLng()?.let { boundsPoints.add(it) }
            searchViewModel?.getTargetLatLng()?.let { boundsPoints.add(it) }
            if (searchViewModel != null) {
                val destination = searchViewModel?.getTargetLatLng()
                if (destination != null) {
                    mapAction = CameraCallback {
                        animateToLocation(destination)
                    }
                }
            }
        }
        applyScreenState(transition, fromScreen, mapAction)
    }

    private fun showMessageDialog(message: String, source: String) {
        notifyController(message, source, false)
    }

    /**
     * Any dialog already showing is dismissed first; OK dismisses this one.
     */
    private fun showOkDialog(title: String?, message: String?) {
        if (actionCallback != null && actionCallback?.isShowing() == true) actionCallback?.dismiss()
        actionCallback?.show(title, message, getString(R.string.text_ok_caps))
        actionCallback?.setOnOkClickListener {
            dismissCallback()
        }
    }

    /**
     * The new state in source picks the view, and screenState is the state being left. Unknown
     * states do nothing.
     */
    private fun switchScreenState(screenState: String, source: String) {
        when (source) {
            "way_points_collapsed" -> showWayPointsState(screenState)
            "places_expanded" -> showSearchListState(screenState)
            "unset" -> hideConfirmPanel(screenState)
            "zone_collapsed" -> showZoneCollapsedState(screenState)
            "confirm_location" -> hideBottomSheet(screenState)
            "places_collapsed" -> showSearchList(screenState)
        }
    }

    /**
     * Shows the first-run banner, sets the margins, rebuilds the bar model and applies the layout
     * of the new mode. Modes with no layout of their own, such as way_points and favourite, get
     * the pickup layout.
     */
    private fun updateSearchBarState(
        screenState: String, transition: String
    ) {
        showWayPointsFtux(transition)
        updateSearchPanelMargins(transition)
        val ui: OneLocationSearchBar.UiModel? = configureSearchBar()
        if (ui != null) {
            when (transition) {
                "pickup" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.Pickup, ui)
                "pickup_way_points" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.PickupAndWayPoints, ui)
                "drop" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.Drop, ui)
                "pickup_drop" -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.PickupAndDrop, ui)
                else -> searchPanel.applyStateWithModel(OneLocationSearchBar.State.Pickup, ui)
            }
        }
    }

    /**
     * Redraws for the new booking state held in screenState. pickup shows the pickup search, zone
     * and route line; drop shows the drop search and marker; way_points shows the stop markers.
     */
    private fun handleScreenStateChange(
        transition: String, screenState: String
    ) {
        val pickup = searchViewModel?.getPickupLocation()
        when (screenState) {
            "pickup" -> {
                // Edit-pickup mode turns on the overlay's pickup mode instead of refreshing the
                // stops.
                if (isEditPickupMode()) mapController2?.setPickupMode(true) else refreshLocationList()
                pickup?.mLatLng?.let { showPickupPin(it) }
                val results = searchViewModel?.getPickupResults()?.value as SearchResults?
                showSearchResults(results)
                showPickupSearch()
                val matchedZone = searchController?.getSelectedZone()
                if (StringUtils.isValid(matchedZone)) {
                    searchController?.setZoneQuery("")
                    matchedZone?.let {
                        applyZone(
                            it,
                            getLatLngForType("pickup")
                        )
                    }
                    // When the last map position lies inside a zone, the zone panel is published
                    // as collapsed.
                    if (resolvePickupZone(searchViewModel?.getLastMapLatLng()))
                        searchViewModel?.getScreenState()?.setValue("zone_collapsed")
                }
                val pickupLatLng: LatLng? = searchViewModel?.getCurrentLatLng()
                if (pickup != null && pickupLatLng != null) {
                    if (!discoveryEnabled) drawRouteLine(
                        pickupLatLng,
                        pickup.mLatLng
                    )
                    showLocationOnMap(pickup, "pickup")
                }
            }
            "drop" -> {
                // The drop state turns off the overlay's pickup mode and removes the pickup
                // marker.
                mapController2?.setPickupMode(false)
                removePickupMarker()
                val results = searchViewModel?.getDropResults()?.value as SearchResults?
                showSearchResults(results)
                setupDropSearch()
                // While adding a stop, pending searches and all markers are removed.
                if (addingStop) {
                    cancelSearchTasks()
                    removeDropMarker()
                    clearMarkers()
                }
                searchViewModel?.getDropLocation()?.let { showLocationOnMap(it, "drop") }
            }
            "way_points" -> {
                // The pickup gets a marker here; the stops with an address then get theirs before
                // the route title is set.
                pickup?.let { showMarker(it.latLng) }
                stopMarkerAnimation()
                showWayPointMarkers()
                titleText.setText(R.string.your_route)
            }
        }
    }

    private fun showInfoBanner(
        title: String, message: String?
    ) {
        // No banner is set without a context.
        val context = context
        if (context != null) {
            val color = ContextCompat.getColor(context, R.color.dk_black_21)
            userInfoView?.setContentWithImage(R.drawable.ico_error_outline_plain, title, color, message)
        }
    }
    private lateinit var confirmPickupZone: View
    private var polyLinePath: String? = null
    private lateinit var searchResultContainer: View
    private lateinit var searchBar: View
    private lateinit var notch: View

    /**
     * Frames the trip. The points are the combined pickup and every way point with non-zero
     * coordinates, plus the decoded route when one is known. The top padding clears the search
     * panel and the bottom padding the sheet peek.
     */
    private fun updateMapCamera(fadeIn: Boolean) {
        val latLngs = ArrayList<LatLng>()
        var currentLatLng: LatLng? = null
        val pickupLocation: LocationData? = servicesViewModel?.getCombinedLocation()?.getValue()
        if (pickupLocation?.latLng != null) {
            currentLatLng = pickupLocation.latLng
        }
        if (currentLatLng != null) {
            latLngs.add(pickupLocation!!.latLng)
        }
        if ((combinedLocations?.size ?: 0) > 0) {
            combinedLocations?.forEach { wayPoints ->
                if (wayPoints.latLng != null && wayPoints.latLng.latitude != 0.0 && wayPoints.latLng.longitude != 0.0) {
                    latLngs.add(wayPoints.latLng)
                    if (!polyLinePath.isNullOrEmpty()) {
                        latLngs.addAll(PolylineDecoder.decode(polyLinePath, 10))
                    }
                }
            }
        }

        val peekHeight = computeSheetPeek()
        if (peekHeight != null) {
            mapController?.setPadding(20, getSearchPanelOffset(), 20, peekHeight)
        }

        // Fit the camera to all route points, otherwise centre it on the pickup.
        if (ListUtils.count(recentLocations) != 0) {
            // With fadeIn, the move is also observed, so the held route is drawn when the move
            // ends.
            if (fadeIn) {
                mapController?.let {
                    val builder = CameraUtils.Builder()
                    builder.setDuration(300)
                    builder.setPoints(latLngs)
                    builder.setPadding(10)
                    it.moveCamera(builder.build())?.observe(this, Observer { state: MapMovedState? ->
                        onMapMoved(state)
                    })
                }
            } else {
                mapController?.let {
                    val builder = CameraUtils.Builder()
                    builder.setDuration(300)
                    builder.setPoints(latLngs)
                    builder.setPadding(10)
                    it.moveCamera(builder.build())
                }
            }
        } else {
            val pickupLatLng = if (currentLatLng != null) currentLatLng else null
            // A pickup at zero latitude or longitude is not centred on.
            if (pickupLatLng != null && pickupLatLng.latitude != 0.0 && pickupLatLng.longitude != 0.0) {
                mapController?.let {
                    val builder = CameraUtils.Builder()
                    builder.setDuration(300)
                    builder.setCenter(pickupLatLng)
                    builder.setZoom(15f)
                    it.moveCamera(builder.build())?.observe(this, Observer { state: MapMovedState? ->
                        onMapMoved(state)
                    })
                }
            }
        }
    }

    /**
     * Tracks the drop screen source and passes the flag on to setSurgeShown.
     */
    private fun refreshServices(source: Boolean) {
        SearchAnalytics.trackSource(com.lorvinor.customer.utils.StringUtils.normalize(dropScreenSource))
        servicesViewModel?.setSurgeShown(source)
    }

    /**
     * Binds every view and listener, and must run before any method that uses the lateinit views.
     * Clicks go to deBounceOnClick, result rows to searchItemListener, and zone rows to this
     * fragment through ZoneAdapter.
     */
    fun initViews(view: View) {
        this.locationHelper = FinanceHelper()
        this.locationButton = view.findViewById(R.id.current_btn)
        this.bottomOverlay = view.findViewById(R.id.current_location_label)
        this.titleText = view.findViewById(com.visa.R.id.title)
        this.skip = view.findViewById(R.id.skip)
        this.skip.setOnClickListener(this)
        // The contact picker exists only when servicesViewModel does.
        contactPicker = servicesViewModel?.let { ContactPicker(requireActivity(), ViewModelProvider(requireActivity()).get(RideServiceViewModel::class.java), requireActivity().activityResultRegistry) }
        contactPicker?.setUpdateListener(bfseSheetListener)
        this.bfseContactLayout = view.findViewById(R.id.bfse_contact_layout)
        this.bfseProfileText = view.findViewById(R.id.bfse_text)
        this.bfseProfileImage = view.findViewById(R.id.contact_image)
        bfseProfileImage.setBackgroundResource(R.drawable.ic_personal)
        this.backButton = view.findViewById(R.id.back_button)
        this.confirmLocationLoader = view.findViewById(R.id.progressbar_confirm_location)
        this.confirmLocation = view.findViewById(R.id.confirm_location)
        this.zoneContainer = view.findViewById(R.id.zone_panel)
        this.zoneIntroPadding = view.findViewById(R.id.zone_intro_padding)
        this.backButtonRounded = view.findViewById(R.id.back_button_rounded)
        this.searchRecyclerView = view.findViewById(R.id.searchList)
        this.toolbar = view.findViewById(R.id.toolbar)
        this.topBarLayout = view.findViewById(R.id.top_bar)
        this.searchBar = view.findViewById(R.id.top_bar)
        this.notch = view.findViewById<View>(R.id.notch)
        this.searchPresenter = SearchPresenter(view, this)
        this.confirmPickupZone = view.findViewById<View>(R.id.confirm_btn)

        locationButton.setOnClickListener(this)
        bottomOverlay?.setOnClickListener(this)
        backButton.setOnClickListener(this)
        backButtonRounded.setOnClickListener(this)
        confirmLocation.setOnClickListener(this)
        confirmPickupZone.setOnClickListener(this)
        view.findViewById<View>(R.id.zone_current_btn).setOnClickListener(this)
        actionCallback = ErrorDialog(getContext())
        searchAdapter = OneSearchAdapter(requireContext(), "")
        searchAdapter?.setItemListener(searchItemListener)
        this.containerLayout = view.findViewById(R.id.zone_layout)
        this.zoneRecyclerView = view.findViewById(R.id.rv_zone)
        this.locationPresenter =
            ZoneAdapter(
                this
            )
        zoneAdapter = locationPresenter as ZoneAdapter?
        zoneRecyclerView.setAdapter(locationPresenter)
        zoneRecyclerView.setItemAnimator(null)

        this.zoneHeaderSmall = view.findViewById(R.id.zone_header_small)
        this.zoneHeaderBig = view.findViewById(R.id.zone_header_big)
        this.searchLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        searchRecyclerView.setLayoutManager(searchLayoutManager)
        searchRecyclerView.setAdapter(searchAdapter)
        this.searchPanel = view.findViewById(R.id.search_panel)
        this.userInfoView = view.findViewById(R.id.one_ftux_info_view)
        this.scrimView = view.findViewById(R.id.scrim_view)
        this.fullEmptyView = view.findViewById(R.id.full_empty_view)
        this.searchResultContainer = view.findViewById(R.id.result_container)
        this.bottomPanelView = view.findViewById<ConstraintLayout>(R.id.low_gps_layout)
        this.bottomBarView = view.findViewById(R.id.way_points_bottom_panel)
        clearButton = view.findViewById(R.id.reset_way_points)
        clearButton?.setOnClickListener(this)
        searchBarListener = OneLocationSearchBar.UiModel()
        searchBarData = searchBarListener
        this.overlayContainer = view.findViewById(R.id.pickup_confirm_notifier)
        this.keypadView = KeypadView(view, this)
        this.bottomSheetBehavior = BottomSheetBehavior.from(searchResultContainer) as LockableBottomSheetBehavior<*>?
        bottomSheetBehavior?.setHideable(true)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            private var isExpanded = false
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // These are BottomSheetBehavior's state constants: 1 dragging, 3 expanded, 4
                // collapsed and 5 hidden. 2, settling, falls into the empty else branch.
                when (newState) {
                    // Dragging resets the bar, and shows the notch again if the sheet had been
                    // expanded.
                    1 -> {
                        resetSearchBarState()
                        if (this.isExpanded) {
                            this.isExpanded = false
                            notch.animate().alpha(1f).start()
                        }
                    }
                    // Expanded: the notch fades, places_expanded is published, and the spacer
                    // takes the sheet's full height.
                    3 -> {
                        searchRecyclerView.setNestedScrollingEnabled(true)
                        notch.animate().alpha(0f).start()
                        setZoneState("places_expanded")
                        bottomSheetBehavior?.setHideable(true)
                        bottomSheetBehavior?.setSkipCollapsed(false)
                        isExpanded = true
                        setFullEmptyViewHeight(Math.round(getSheetRatio()))
                    }
                    // Collapsed: the pickup review screen treats it as Back; elsewhere
                    // places_collapsed is published with a 180 dp peek.
                    4 -> {
                        if ("pickup_review_screen".equals(currentScreen, true)) {
                            onBackPressed()
                            return
                        }
                        searchRecyclerView.setNestedScrollingEnabled(true)
                        notch.animate().alpha(1f).start()
                        setZoneState("places_collapsed")
                        bottomSheetBehavior?.setHideable(true)
                        if (getContext() != null) {
                            bottomSheetBehavior?.setPeekHeight(com.lorvinor.customer.utils.StringUtils.dpToPx(180f).roundToInt())
                        }
                        setFullEmptyViewHeight(0)
                    }
                    // Hidden: the pickup review screen treats it as Back. Elsewhere the confirm
                    // button returns and, unless the fragment is being removed or is on discovery,
                    // confirm_location is published and the held route is drawn.
                    5 -> {
                        resetSearchBarState()
                        if (StringUtils.isEqual("pickup_review_screen", currentScreen)) {
                            onBackPressed()
                        } else {
                            confirmLocation.setVisibility(View.VISIBLE)
                            if (!isRemoving && !isInDiscovery()) {
                                setZoneState("confirm_location")
                                applyPendingUpdate()
                            }
                            setFullEmptyViewHeight(0)
                        }
                    }
                    else -> {
                    }
                }
            }

            // The spacer follows the sheet: with a 600 px sheet, an offset of 0.5 gives 300 px.
            // Offsets are clamped to 0..1, and a NaN product is skipped.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                var offset: Float = slideOffset
                if (offset > 1f) {
                    offset = 1f
                }
                if (offset < 0f) {
                    offset = 0f
                }
                if (!(getSheetRatio() * offset).isNaN()) {
                    setFullEmptyViewHeight((offset * getSheetRatio()).roundToInt())
                }
            }
        })

        // The sheet starts hidden.
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
        confirmLocationLoader.setIndeterminateDrawable(
            ProgressDrawable(
                resources.getDimensionPixelSize(R.dimen.margin_3),
                resources.getColor(`in`.dortarix.hypersdk.R.color.white)
            )
        )
        // LayoutTransition.enableTransitionType needs API 16. Size changes
        // inside the zone panel animate over 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            zoneContainer?.layoutTransition?.let {
                it.getAnimator(LayoutTransition.CHANGING).duration = 200
                it.enableTransitionType(LayoutTransition.CHANGING)
            }
        }
    }
    private var dropMarker2: MapMarker? = null
    private var selectedMarker2: Marker? = null

    /**
     * The first call asks the map for the drop pin and keeps it through setDropMarker; later calls
     * move it.
     */
    private fun showDropPin(location: LatLng?) {
        if (dropMarker2 == null) {
            val mapController27 = mapController
            val markerLiveData = mapController27?.addMarker(
                MarkerOptions2().apply {
                    setLayout(R.layout.new_drop_pin)
                    setPosition(location)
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

    /**
     * A null location or an empty address shows the pickup substitute text.
     */
    private fun updateAddress(locationData: LocationData?) {
        if (locationData == null || locationData.mAddress == null || locationData.mAddress.length == 0) {
            searchBarListener?.pickupInfo?.setAddress(getString(R.string.pickup_address_substitute))
        } else {
            searchBarListener?.pickupInfo?.setAddress(locationData.displayAddress)
        }
        searchPanel.bindPickupInfo(searchBarListener, false)
    }

    /**
     * Stores the pickup in the view model, clears the bar's selection and updates the bar.
     */
    private fun setPickupLocation(pickupLocationData: LocationData?) {
        searchViewModel?.setPickupData(pickupLocationData)
        searchPanel.clearSelectedBar("pickup")
        applyLocation(pickupLocationData, "pickup")
    }

    /**
     * Sets the text without focusing; the three-argument form can also focus the bar.
     */
    fun updateSearchText(string: String, bar: String) {
        applySearchText(string, bar)
    }

    private fun dismissCallback() {
        actionCallback?.dismiss()
    }

    private fun addMarker(marker1: Marker?) {
        if (marker1 != null) {
            markers.add(marker1)
        }
    }

    /**
     * Builds one marker per snap location, titled with its id as text. No marker is built while
     * the pickup has no coordinates. The marker exactly at the pickup gets the selected icon.
     */
    private fun buildZoneMarkers(zones: List<FavoriteLocation>?): List<MapController.MarkerData> {
        val markers: MutableList<MapController.MarkerData> = java.util.ArrayList()
        if (zones != null && !zones.isEmpty()) {
            // Destructured as key, lng, lat, in the component order of FavoriteLocation.
            for ((key, lng, lat) in zones) {
                if (pickupLocation?.mLatLng != null) {
                    val representer = MarkerOptions()
                        .a(0.5f, 0.5f)
                    val icon = if (pickupLocation?.mLatLng == LatLng(lat, lng)) snapSelectedIcon else snapNotSelectedIcon
                    val data = MapController.MapMarker(
                        key.toString(),
                        representer
                            .icon(icon)
                            .title(key.toString())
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

    /**
     * Click observers are removed before a new one is added, so one remains per call.
     */
    private fun showZoneMarkers(zones: List<FavoriteLocation>?) {
        mapController?.markerClickEvents?.removeObservers(this)
        clearMarkers()
        mapController?.addMarkers(
            buildZoneMarkers(zones)
        )?.observe(this) { list: List<MapController.MarkerData>? ->
            onMarkersLoaded(
                this, list.orEmpty().filterIsInstance<MapController.MapMarker>()
            )
        }
        mapController?.markerClickEvents?.observe(this) { event: Event<SnapMarker?> ->
            onMarkerClickEvent(
                event
            )
        }
    }

    /**
     * The button shows only with a known device position, a target, a selected location, and that
     * location not being the device position.
     */
    private fun updateLocationButton(location: LatLng?) {
        val locationSource2 = searchViewModel
        val selectedSearchLocation = locationSource2?.selectedLocation

        if ((LocationManager.INSTANCE.currentLocation().value as Location?) != null && location != null && selectedSearchLocation != null && SearchLocationType.CURRENT != selectedSearchLocation.type) {
            locationButton.setVisibility(View.VISIBLE)
        } else {
            locationButton.setVisibility(View.GONE)
        }
    }

    /**
     * Handles the end of a drag. On drop, the pin becomes the drop and its address is geocoded. On
     * pickup, a point inside a zone opens or updates the zone panel, and a point near a snap
     * location selects it. Any other point becomes the pickup, with a zone check when zones are
     * on.
     */
    private fun onMapLocationChanged(location: LatLng?) {
        deselectMarkerIfAny()
        if ("pickup" != lastScreenState) {
            if ("drop" == lastScreenState) {
                setLocationFromMap(location, lastScreenState)
                showLoadingAddress("drop")
                setAddressSubstitute(location, "drop")
            }
        } else {
            // Inside a zone the zone list is shown; otherwise the pin snaps to a nearby point if there is one
            val data = ZoneLookup.findZone(location, searchController?.zones)
            if (data != null) {
                resetOverlays()
                if ("zone_collapsed" != zoneState) {
                    setSearchState("zone_collapsed")
                    searchViewModel?.screenState?.setValue("zone_collapsed")
                    // The matching zone row is selected 200 ms later, through the zone list.
                    zoneRecyclerView.postDelayed({ onZoneIndexChanged(data) }, 200L)
                } else {
                    locationPresenter?.selectZone(data.position)
                }
            } else {
                val snapLocation: FavoriteLocation? = SnapLocationHelper.findNearestSnap(
                    location,
                    servicesViewModel?.searchRepository?.snapLocations,
                    pickupSnapThreshold
                )
                if (snapLocation != null) {
                    selectSnapMarker(snapLocation.id.toString())
                } else {
                    setLocationFromMap(location, lastScreenState)
                    showLoadingAddress("pickup")
                    setAddressSubstitute(location, "pickup")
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

    /**
     * Writes the search_query text into the drop bar, focuses it and searches for it at once.
     */
    private fun showDropAddress() {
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

    /**
     * Stores the zone id and the response, shows the zone's pickup points, and makes marker clicks
     * select snap markers. A response without a valid zone only clears the markers.
     */
    private fun applyZone(zoneResponse: ZoneResponse, location: LatLng?) {
        clearMarkers()
        if (StringUtils.isValid(zoneResponse.zone)) {
            val zoneId: Number? = zoneResponse.zone?.zoneInfo?.id
            if (zoneId != null) {
                searchViewModel?.setZoneId(zoneId.toInt())
            }
            searchController?.setZoneResponse(zoneResponse)
            showZoneDetails(zoneResponse, location)
            mapController?.markerClickEvents?.removeObservers(this)
            mapController?.markerClickEvents?.observe(this) { event: Event<SnapMarker?> ->
                showMarkerTitle(
                    event
                )
            }
        }
    }

    /**
     * After the camera move, pending searches stop and the held route path is drawn.
     */
    private fun onMapMoved(state: MapMovedState?) {
        cancelSearchTasks()
        drawRoutePolyline(pendingScreenState)
    }

    /**
     * Only in drop mode is the location posted as a one-stop list.
     */
    private fun addDropLocation(locationData: LocationData?) {
        if (searchMode == "drop") {
            val data: java.util.ArrayList<LocationData?> = java.util.ArrayList()
            data.add(locationData)
            servicesViewModel
                ?.locationListResult
                ?.setValue(Event(data))
        }
    }

    /**
     * With zones on and a pickup that has coordinates, starts the zone check with the given code.
     */
    private fun requestZoneSnap(pickupRequestCode: Int) {
        if (shouldShowPickupHint()) {
            val query: LocationData? = searchViewModel?.currentPickup
            if (query?.mLatLng != null) {
                scheduleHandlerMessage(query, pickupRequestCode)
            }
        }
    }
    private var isFirstLaunch = false
    private var titleTextView: AppCompatTextView? = null
    private var searchHelper: SearchResultsHelper? = null
    private var mainViewModel: AppStateViewModel? = null
    private var footerView: View? = null
    private val wayPoints = ArrayList<LocationData>()

    /**
     * Reads the arguments in order: device location, drop query, favourite type, way points, flow
     * type and search focus, then applies the screen state.
     */
    override fun onViewSetup(mode: Int) {
        super.onViewSetup(mode)
        pushCurrentLocation()
        val arguments = arguments
        if (arguments != null) {
            dropAddress = arguments.getString("search_query")
            val type = arguments.get("favourite_type") as FavouriteType?
            if (type != null && type != FavouriteType.NONE) {
                favouriteType = type
            }
            combinedLocations = Parcels.unwrap(arguments.getParcelable("way_points"))
            dropScreenSource = arguments.getString("service_type")
            // prepareLocationList runs after combinedLocations is set from way_points.
            prepareLocationList()
            val searchFlowType = arguments.getString("search_flow_type")
            if (searchFlowType != null) {
                setSearchScreen(searchFlowType)
                pickupDropFlowType = searchFlowType
                // The pickup_way_points flow starts in stop-adding mode.
                addingStop = "pickup_way_points" == searchFlowType
                pushSelectedLocation()
            }
            locationSource?.getSearchFlowType()?.setValue(searchFlowType)
            val searchFocus = arguments.getString("search_focus")
            // The search bar is reset to the flow before the requested location is handled.
            resetSearchBarState()
            if (searchFocus != null) {
                handleLocationSelected(Parcels.unwrap(arguments.getParcelable("search_req_loc")), searchFocus)
            }
            locationSource?.getSearchFocus()?.setValue(searchFocus)
            SearchAnalytics.trackSearchScreenOpened(
                searchFocus,
                currentScreen,
                com.lorvinor.customer.utils.StringUtils.normalize(dropScreenSource),
                bookingId
            )
            val screen = arguments.get("favourite_screen") as FavouriteFragment.FavouriteSource?
            if (screen != null) {
                favouriteScreen = screen
            }
        }
        ScreenTracker.trackScreen("search screen")
        val stateName = getArguments()?.getString("search_screen_state")
        if (stateName?.isNotEmpty() == true && "way_points_collapsed" == stateName) {
            searchSession?.end()
        }
        // The panel for the requested state is shown before zoneState takes it, because
        // switchScreenState needs the old state first.
        stateName?.let { switchScreenState(zoneState, it) }
        zoneState = if (stateName == null) zoneState else stateName
        locationSource?.getScreenState()?.setValue(zoneState)
        // A pickup with coordinates starts with the confirm loader showing.
        if (hasPickupLatLng()) {
            showConfirmLocationLoader()
        }
        // Pickup screens listen for place answers. With a pickup and a map location, they centre
        // the camera at zoom 16.5 and show the pickup radius.
        if (isPickupScreenFlow()) {
            locationSource?.getPlaceResult()?.observe(this, Observer { place -> handlePlaceResponse(place) })
            if (locationSource?.getPickupData() != null && locationSource?.getMapLocation() != null && pickupLocation != null) {
                locationSource?.getMapLocation()?.mLatLng?.let { animateCamera(it, 16.5f, 300) }
                mapController2?.apply {
                    setVisible(true)
                    val location = pickupLocation?.mLatLng
                    update(location, getStyle(), accuracyRadius)
                    enableConfirmLocation()
                }
            }
        }
    }

    /**
     * Handles a tapped result. Tracking runs first. Results at 0, 0 are geocoded and come back
     * through the geocode callbacks.
     */
    private fun selectLocation(place: SearchPlace, index: Int, source: String?) {
        hideKeyboard()
        SearchAnalytics.trackLocationSelected(
            lastScreenState,
            place.locationType.name.lowercase(Locale.getDefault()),
            place.placeId,
            activity.javaClass.simpleName,
            searchPanel.pickupText,
            index,
            currentScreen,
            dropScreenSource,
            bookingId,
            locationSource?.let {
                it.getSearchText(lastScreenState, searchPanel)
            },
            source
        )
        // Results without coordinates are resolved before use
        if (place.lat == 0.0 && place.lng == 0.0) {
            if ("pickup".equals(locationSource?.getSearchFocus()?.value, ignoreCase = true)) {
                pendingSelection = IndexedLocation(index, null)
                pendingSelection?.index?.let { searchAdapter?.setSelectedPosition(it) }
                requestPickupGeocode(place)
            } else if ("drop".equals(locationSource?.getSearchFocus()?.value, ignoreCase = true)) {
                pendingSelection = IndexedLocation(index, null)
                pendingSelection?.index?.let { searchAdapter?.setSelectedPosition(it) }
                geocodeDrop(place)
            }
            return
        }
        val latLng = LatLng(place.lat, place.lng)
        val location = LocationData(
            place.address,
            latLng,
            place.name,
            place.itemType.equals("FavouriteList", ignoreCase = true),
            SnapLocationHelper.parsePickupType(place.locationType?.name),
            place.resultType,
            place.type,
            place.placeId
        )
        // Pickup: favourite mode saves it and pickup review returns it. Edit-pickup mode waits for
        // the zone check with code 1004. Otherwise the pickup is published to both view models and
        // the screen closes.
        if ("pickup".equals(lastScreenState, ignoreCase = true)) {
            if ("favourite" == searchMode) {
                setPickupLocation(location)
                showFavouriteDialog(location)
            } else {
                locationSource?.setPickup(location)
                moveMapToScreenLocation(latLng, false)
                applyLocation(location, "pickup")
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    openPickupResult(location, true)
                } else if (isEditPickupMode()) {
                    pendingSelection = IndexedLocation(index, location)
                    pendingSelection?.index?.let { searchAdapter?.setSelectedPosition(it) }
                    scheduleHandlerMessage(location, 1004)
                } else {
                    refreshServices(true)
                    servicesViewModel?.getPickupLiveData()?.setValue(location)
                    // the ride's pickup, which the categories read, is the chosen one
                    ViewModelProvider(requireActivity()).get(RideServiceViewModel::class.java).getPickupLocationLive().value = location
                    finishSearch()
                }
            }
        } else if ("drop".equals(lastScreenState, ignoreCase = true)) {
            SearchAnalytics.trackDropSelected(
                dropScreenSource,
                place.fullAddress,
                if (place.locationType.name.isNullOrEmpty()) "" else place.locationType.name.lowercase()
            )
            // Drop: while adding a stop it is posted as a list. Otherwise it is stored in every
            // model, saved as a recent drop with the pickup position, and the screen closes.
            if (addingStop) {
                addDropLocation(location)
            } else {
                updateAddress(location)
                locationSource?.setDrop(location)
                servicesViewModel?.getDropLocationLiveData()?.setValue(location)
                // the ride's way points hold the drop that the categories read
                ViewModelProvider(requireActivity()).get(RideServiceViewModel::class.java).getWayPointsLive().value = arrayListOf(location)
                animateMapToLatLng(latLng, false, null, "drop")
                showLocationMarker(location)
                applyLocation(location, "drop")
                locationSource?.saveRecentDrop(
                    PreferenceManager.getDefaultSharedPreferences(context),
                    place,
                    servicesViewModel?.getPickupLiveData()?.value?.mLatLng
                )
                finishSearch()
            }
        }
    }

    /**
     * updates the search bar for the selected location
     *
     * @param data   [LocationData]
     * @param source drop/ pickup
     */
    private fun applyLocation(data: LocationData?, source: String) {
        if ("pickup" == source) {
            updateAddress(data)
            // The pickup bar resets only in favourite mode and on pickup screens; the drop bar
            // always resets.
            if ("favourite" == searchMode || isPickupScreenFlow()) {
                resetSearchBarState()
            }
        } else if ("drop" == source) {
            updateSearchBar(data, false)
            resetSearchBarState()
        }
    }

    /**
     * Returns the search_req_loc argument to the caller as an unchanged pickup.
     */
    private fun restoreLocationEvent() {
        val arguments = arguments
        if (arguments != null) {
            val data: LocationData? = Parcels.unwrap(arguments.getParcelable("search_req_loc"))
            data?.let { openPickupResult(it, false) }
        }
    }

    private fun moveToScreen(resultType: String) {
        val latLng = getLatLngForType(lastScreenState)
        if (latLng != null) {
            moveMapToScreenLocation(latLng, false)
        }
        setScreenValue(resultType)
    }

    /**
     * Starts a zone check with code 1003, which shows the confirm loader.
     */
    private fun onLocationPicked(location: LocationData?) {
        scheduleHandlerMessage(location, 1003)
    }

    private fun onMapMovement(state: MapMovedState?) {
        onLocationPicked(locationSource?.getPickupData())
    }

    private fun onLocationEvent(location: LocationData) {
        handleLocationSelected(location, lastScreenState)
    }

    /**
     * updates content and ui of search bar
     *
     * @param location [LocationData]
     */
    private fun updateSearchBar(location: LocationData?, isFixed: Boolean) {
        if (location != null && location.mAddress?.isEmpty() == false) {
            searchBarListener?.dropInfo?.setAddress(location.displayAddress)
        } else {
            searchBarListener?.dropInfo?.setAddress("")
        }
        // isFixed is passed through to the panel.
        searchPanel.updateState(searchBarListener, isFixed)
    }

    private fun collapseSheet() {
        dialogController?.refresh()
    }

    private fun expandSheet() {
        dialogController?.refresh()
    }

    /**
     * Removes the drop marker and adds a new marker at location, animating the camera to it once
     * the map delivers it.
     */
    private fun showMarker(location: LatLng) {
        removeDropMarker()
        val options = MarkerOptions().position(location).a(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(2131232916))
        RearchUtils.observeOnce(mapController?.addMarker(options)) { marker -> animateToMarker(marker) }
    }

    /**
     * Centres the camera on the marker over 500 ms; a null marker or a missing map does nothing.
     */
    private fun animateToMarker(marker: Marker?) {
        if (marker != null && mapController != null) {
            val position = CameraUpdateModel.Builder().apply {
                setTarget(marker.position)
                setAnimate(true)
                setDuration(500)
            }.build()
            mapController?.moveCamera(position)
        }
    }

    private fun onFragmentResumed() {
        finishSearch()
    }

    /**
     * The camera moves only when lastScreenState is pickup. On drop, the markers are cleared and
     * nothing else happens.
     */
    private fun moveMapToScreenLocation(latLng: LatLng?, updateZoom: Boolean) {
        animateMapToLatLng(latLng, updateZoom, null, lastScreenState)
    }

    private fun onScreenStateChanged(newScreenState: String) {
        val latLng = getLatLngForType(lastScreenState)
        if (latLng != null) {
            moveMapToScreenLocation(latLng, false)
        }
        setScreenValue(newScreenState)
    }

    /**
     * Center map to specified {@param location}
     *
     * @param location
     * @param source
     */
    private fun showLocationOnMap(location: LocationData, source: String?) {
        followMapMovement(location.latLng, source)
    }

    /**
     * updates address substitute
     *
     * @param position [LatLng]
     */
    private fun setAddressSubstitute(position: LatLng?, source: String?) {
        // A Geocoder is created on every call. A pickup lookup in a pickup flow first releases any
        // pending selection.
        val geoCoder = Geocoder(context, Locale.getDefault())
        if ("pickup" == source) {
            if (isPickupScreenFlow()) cancelPendingSelection()
            locationSource?.reverseGeocodePickup(position, geoCoder, getString(R.string.pickup_address_substitute))
        } else if ("drop" == source) {
            locationSource?.reverseGeocodeDrop(position, geoCoder, getString(R.string.drop_address_substitute))
        }
    }

    /**
     * Every camera state reported for the move starts a reverse geocode of the target.
     */
    private fun followMapMovement(position: LatLng, source: String?) {
        val cameraUpdate = CameraUpdateModel.Builder().apply {
            setTarget(position)
            setAnimate(true)
            setDuration(300)
        }.build()
        val discoveryPlace = mapController?.moveCamera(cameraUpdate)
        discoveryPlace?.observe(this, Observer<MapMovedState> { setAddressSubstitute(position, source) })
    }

    /**
     * Is search results are being shown under discovery screen
     */
    private fun isGoogleDiscoveryResult(location: LocationData?, searchType: Boolean): Boolean {
        return ("discovery_screen".equals(currentScreen, ignoreCase = true)
                && SearchLocationType.GOOGLE == location?.type) && searchType
    }

    /**
     * Builds a snap location from the answer, stores it and marks it on the map. The LiveData and
     * its observers are then cleared, so the next selection starts empty.
     */
    private fun onSnapLocation(location: LocationData?) {
        location?.let {
            val snapLocation = snapLocationHelper?.run {
                createSnapLocation(it.mLatLng, it.address, it.address)
            }
            snapLocation?.let {
                snapLocationHelper?.setSnapLocation(it)
                updateFromLocationData(it)
            }
            snapLocationHelper?.getSnapLocationLiveData()?.removeObservers(this)
            snapLocationHelper?.getSnapLocationLiveData()?.setValue(null)
        }
    }

    /**
     * Set custom margin to zone list
     */
    private fun setZoneRecyclerMargin(zoneCount: Int) {
        val layoutParams = zoneRecyclerView.getLayoutParams() as ConstraintLayout.LayoutParams
        val zeroDp: Int = resources.getDimension(R.dimen.dk_margin_0).toInt()
        val eightDp: Int = resources.getDimension(R.dimen.dk_margin_8).toInt()
        // Two or fewer points get an 8 dp bottom margin; three or more get 0.
        val bottomMargin: Int = if (zoneCount <= 2) eightDp else zeroDp
        layoutParams.setMargins(
            layoutParams.leftMargin,
            layoutParams.topMargin,
            layoutParams.rightMargin,
            bottomMargin
        )
        zoneRecyclerView.setLayoutParams(layoutParams)
    }

    private fun onOldScreenRestored(oldScreenState: String) {
        setSearchScreen(oldScreenState)
    }

    /**
     * Replaces the stop at editingWayPointIndex with the chosen place and shows the way-points
     * view again. Outside stop-adding mode it does nothing.
     */
    private fun updateWayPoint(data: LocationData) {
        if (addingStop) {
            recentLocations.removeAt(editingWayPointIndex)
            recentLocations.add(editingWayPointIndex, data)
            prepareLocationList()
            val wayPoint = WayPoint()
            wayPoint.notEditable = data.isNotEditable
            wayPoint.address = data.address
            wayPoint.name = data.name
            wayPoint.favourite = data.isFavourite
            searchPanel.wayPointsAddressBar?.replaceWayPoint(wayPoint)
            collapseWayPoints()
        }
    }

    private fun onSearchResultChanged(fragment: OneSearchFragment, resource: Resource<ZoneData, ZoneError>?) {
        fragment.handleSearchResult(resource)
    }

    private fun onPlaceChosen(fragment: OneSearchFragment, place: Place?) {
        fragment.onLocationSelected(place)
    }

    /**
     * Handles a geocoded pickup. With zones on, the pending row keeps its index and gets the
     * location before the 1004 check. Without zones, the row is updated and the pickup is
     * published. The camera follows the place in every case.
     */
    private fun onLocationSelected(place: Place?) {
        if (place != null) {
            val lng =
                LatLng(place.lat, place.lng)
            val location = LocationData(
                place.address,
                lng,
                place.name,
                place.itemType.equals("FavouriteList", ignoreCase = true),
                SnapLocationHelper.parsePickupType(place.locationType?.name),
                place.resultType,
                place.type,
                place.placeId
            )
            if ("favourite" == searchMode) {
                setPickupLocation(location)
                showFavouriteDialog(location)
            } else {
                searchViewModel?.setPickupLocation(location)
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    openPickupResult(location, true)
                } else if (shouldShowPickupHint()) {
                    // A pending selection exists only when a row started the geocode.
                    if (pendingSelection != null) {
                        pendingSelection =
                            IndexedLocation(
                                pendingSelection!!.index,
                                location
                            )
                    }
                    scheduleHandlerMessage(location, 1004)
                } else {
                    if (pendingSelection != null) {
                        searchAdapter?.updateItem(pendingSelection!!.index)
                        pendingSelection = null
                    }
                    refreshServices(true)
                    servicesViewModel?.getPickupLiveData()?.setValue(location)
                    // the ride's pickup, which the categories read, is the chosen one
                    ViewModelProvider(requireActivity()).get(RideServiceViewModel::class.java).getPickupLocationLive().value = location
                    proceedToNextStep()
                }
            }
            showLocationOnMap(location, "pickup")
        }
    }

    /**
     * Handles the zone check answer. The loader or the lock waiting on the timeout is released,
     * and the confirm button is enabled after both SUCCESS and FAILURE.
     */
    private fun handleSearchResult(resource: Resource<ZoneData, ZoneError>?) {
        updateSearchBar(searchViewModel?.getDropLocation(), false)
        // On pickup the answered zone replaces the panel's zone; on drop it is added to the
        // controller's list unless already there.
        if ("SUCCESS" == resource?.state) {
            if (isResumeFlowPending()) {
                searchHandler.removeMessages(1003)
            } else if (isRestorePending()) {
                cancelPendingSelection()
            }
            val zone = resource?.data
            if (ValidationUtils.isValid(zone)) {
                if ("pickup" == lastScreenState) {
                    handleZoneUpdate(zone)
                } else if (searchController != null && !searchController!!.contains(zone)) {
                    searchController!!.add(zone)
                }
            }
            enableConfirmLocation()
        } else if ("FAILURE" == resource?.state) {
            if (zoneContainer?.visibility == View.VISIBLE && "zone_intro" != searchViewModel?.screenState()?.value) {
                searchViewModel?.screenState()?.setValue("confirm_location")
            }
            if (isResumeFlowPending()) {
                searchHandler.removeMessages(1003)
            } else if (isRestorePending()) {
                if ("pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
                    val location = pendingSelection?.location
                    if (location != null) {
                        openPickupResult(location, true)
                    }
                } else if (pendingSelection?.location != null) {
                    val config = resource?.error
                    // A SearchLocationType.GOOGLE result on the discovery screen, with the new
                    // pickup UI on, opens the confirm-location view.
                    if (config != null && (
                            isGoogleDiscoveryResult(
                                pendingSelection?.location,
                                config.newPickupUiEnabled
                            ))
                    ) {
                        showConfirmLocation(config.screenConfig, pendingSelection?.location?.mLatLng)
                    } else if (shouldShowBookForSomeone(pendingSelection?.location)) {
                        val bookForSomeoneElse = customerProfile?.bookForSomeoneElse
                        // The intro sheet shows while the counter is below the display count and
                        // the flow is not already active.
                        if (customerProfile != null && bookForSomeoneElse != null &&
                            (customerProfile?.bfseFtuxCounter ?: 0) < bookForSomeoneElse.ftuxDisplayCount &&
                            servicesViewModel?.isBfseActive() != true
                        ) {
                            hideKeyboard()
                            servicesViewModel?.setBfseActive(true)
                            servicesViewModel?.getPickupLiveData()?.setValue(pendingSelection?.location)
                            contactPicker?.showFtuxSheet()
                        } else {
                            servicesViewModel?.getPickupLiveData()?.setValue(pendingSelection?.location)
                            contactPicker?.showBfseSheet(true, "auto", "PickDrop")
                        }
                    } else {
                        refreshServices(true)
                        servicesViewModel?.getPickupLiveData()?.setValue(pendingSelection?.location)
                        proceedToNextStep()
                    }
                } else {
                    proceedToNextStep()
                }
                cancelPendingSelection()
            }
            enableConfirmLocation()
        }
    }

    /**
     * When the pin has moved, pickup resolves the zone at the final point and drop moves the drop
     * pin.
     */
    private fun onMapMoved(newState: String, fragment: OneSearchFragment, finalLatLng: LatLng, state: MapMovedState) {
        if ("pickup" == newState) {
            fragment.stopMarkerAnimation()
            fragment.resolvePickupZone(finalLatLng)
        } else if ("drop" == newState) {
            fragment.stopMarkerAnimationQuickly()
            fragment.showDropPin(finalLatLng)
        }
    }

    /**
     * True when book-for-someone-else is enabled, the location has coordinates within the picker's
     * radius, and the flow is not already active.
     */
    private fun shouldShowBookForSomeone(data: LocationData?): Boolean {
        return if (customerProfile != null && customerProfile?.bookForSomeoneElse != null && data != null && data.mLatLng != null &&
            customerProfile?.bookForSomeoneElse?.isBFSEEnabled == true &&
            contactPicker?.isWithinBfseRadius(data.mLatLng) == true &&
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
        it.setAnimationProgress((animatedValue as Float))
    }

    /**
     * Slides the search views in: the top bar and spacer from above, and the low-GPS panel or the
     * result list from below. Example: a 120 px top bar with a 40 px inset gives height 80, so the
     * map gets top padding 80 and bottom padding dpToPx(312) minus 80.
     */
    private fun animateSearchLayout(targetScreen: String?, primaryCallback: CameraCallback?, secondaryCallback: CameraCallback?) {
        val slideDistance: Float = (topBarLayout.measuredHeight + minEmptyHeight).toFloat()
        val height = (topBarLayout.measuredHeight + minEmptyHeight) / 2
        val resultsHeight: Float = searchResultContainer.height.toFloat()

        // translation animators for the top bar and the result views
        val animators: ArrayList<Animator> = ArrayList<Animator>()
        animators.add(ObjectAnimator.ofFloat(topBarLayout, "translationY", -slideDistance, 0f))
        animators.add(ObjectAnimator.ofFloat(fullEmptyView, "translationY", -slideDistance, 0f))

        if ("low_gps".equals(currentScreen, ignoreCase = true)) {
            bottomPanelView?.let {
                it.visibility = View.VISIBLE
                animators.add(ObjectAnimator.ofFloat(it, "translationY", it.measuredHeight.toFloat(), 0f))
            }
        } else if ("places_expanded".equals(targetScreen, ignoreCase = true)) {
             animators.add(ObjectAnimator.ofFloat(searchResultContainer, "translationY", resultsHeight, 0f))}
        ValueAnimator.ofFloat(0f, 100f)

        // map padding
        val topOffset = (height - mapPaddingTop)
        val panelHeight: Int = dpToPx(312f)
        val bottomPadding = mapPaddingBottom
        val bottomOffset = (panelHeight - bottomPadding - height)
        mapController?.setPadding(0,
            mapPaddingTop + topOffset,
            0,
            bottomPadding + bottomOffset)
        // A marker is placed for the field being edited; the way-points screen refits the stops
        // instead.
        val pickupLocation = searchViewModel?.currentPickup()
        val dropLocation = searchViewModel?.currentDrop()
        if ("pickup" == lastScreenState && pickupLocation != null) {
            showLocationMarker(pickupLocation)
        } else if ("drop" == lastScreenState && dropLocation != null) {
            showLocationMarker(dropLocation)
        } else if ("way_points" == lastScreenState) {
            if (combinedLocations != null && combinedLocations!!.size > 0) {
                refreshLocationList()
            } else {
                updateMapCamera(true)
            }
        }
        // 400 ms later the delayed camera move (1002) runs on searchHandler.
        searchHandler.sendEmptyMessageDelayed(1002, 400)

        // sets animator to animator set
        val set = AnimatorSet()
        set.setInterpolator(AccelerateInterpolator())
        set.setDuration(200)
        set.playTogether(animators)
        set.addListener(object : AnimatorAdapter() {
            // When the animation starts, the sheet peek becomes 180 dp and the primary callback
            // runs.
            public override fun onAnimationStart(animation: Animator) {
                val bottomSheetBehavior1 =
                    this@OneSearchFragment.bottomSheetBehavior
                bottomSheetBehavior1?.setPeekHeight(
                    Math.round(com.lorvinor.customer.utils.StringUtils.dpToPx(180.0f, this@OneSearchFragment.context))
                )
                primaryCallback?.execute()
            }
        })
        set.start()
    }

    override fun setSearchFocus(focus: Boolean) {
        if (lastScreenState == "pickup") {
            searchPanel.setPickupFocus(focus)
        } else if (lastScreenState == "drop") {
            searchPanel.setDropFocus(focus)
        }
    }

    /**
     * The address starts empty; callers geocode it afterwards.
     */
    private fun setLocationFromMap(latLng: LatLng?, screenState: String?) {
        if ("pickup" == screenState) {
            searchViewModel?.setPickupLocation(LocationData("", latLng))
        } else if ("drop" == screenState) {
            searchViewModel?.setDropLocation(LocationData("", latLng))
        }
    }

    /**
     * Each camera state from selectCurrentLocation's move hides the location views and moves the
     * pickup to the map centre without zoom.
     */
    private fun onMapCameraMoved(fragment: OneSearchFragment, state: MapMovedState) {
        fragment.locationButton.visibility = View.GONE
        fragment.bottomOverlay?.visibility = View.GONE
        fragment.updatePickupLocation(fragment.searchViewModel?.mapCenter(), false)
    }

    /**
     * Returns the pickup, and whether it changed, with RESULT_OK, then pops this fragment.
     */
    private fun openPickupResult(data: LocationData, pickupChanged: Boolean) {
        val result = Bundle()
        result.putParcelable("pickup_location", Parcels.wrap(data))
        result.putBoolean("is_pickup_changed", pickupChanged)
        completeTransactionWithData(Activity.RESULT_OK, result)
        getNavigator().popFragment(this)
    }

    // The confirm panel is shown: the pickup moves to the point of the last screen state and the
    // new screen is reported, as on the measured-panel path.
    private fun onConfirmLocationShown(fragment: OneSearchFragment, screen: String) {
        fragment.getLatLngForType(fragment.lastScreenState)?.let { pointVal ->
            fragment.updatePickupLocation(pointVal, false)
        }
        fragment.setScreenValue(screen)
    }

    private fun onDialogCancelled(fragment: OneSearchFragment) {
        fragment.dialogController?.dismiss()
    }

    private fun geocodeDrop(place: Place) {
        OLog.log("ola_one: call to get geocode drop")
        dropSearch?.geocode(place, "drop", 2)
    }

    /**
     * The top inset pads the search bar and sets minEmptyHeight, which animateSearchLayout adds to
     * its slide distance.
     */
    private fun applyInsets(insets: ScreenInsets?) {
        if (insets != null) {
            minEmptyHeight = insets.top
            searchBar.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }
    }

    /**
     * Needs a context. The marker joins markers once the map delivers it.
     */
    private fun addMarker(latLng: LatLng, markerType: String) {
        val context = getContext() ?: return
        val liveData =
            mapController?.addMarker(MarkerOptions()
                .a(MarkerIcons.getIcon(context, markerType))
                .position(latLng).a(0.5f, 0.5f))

        if (ValidationUtils.isValid(liveData)) {
            RearchUtils.observeOnce(liveData!!) { addMarker(it) }
        }
    }

    private fun dpToPx(dp: Float): Int {

        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }

    private fun onLocationSelectedCallback(
        fragment: OneSearchFragment,
        place: Place?
    ) {
        fragment.onLocationSelected(place)
    }
	private var autoFocus = true
	private var showHints = true
	private var headerView: View? = null
	private var barListener: OneLocationSearchBar.UiModel? = null

	@SuppressLint("WrongConstant")
	private fun showSearchResults(result: SearchModels.SearchResult?) {
		if (result != null) {
			searchPresenter?.reset()
			searchRecyclerView.visibility = View.VISIBLE

			// Keypad control
			analyticsEnabled =	if (StringUtils.isNotNull<DiscoveryState?>(result.discoveryState)
					&& result.discoveryState?.searchKeypadEnabled == true) true else false
			searchAdapter?.bind(result.discoveryState, result.barType)
		}
	}

	/**
	 * Shows a zone's pickup points. The preferred point is selected, unless the current position
	 * lies inside the zone; then the point that ZoneLookup matches there wins.
	 */
	private fun showZoneDetails(zoneInfo: ZoneInfoHolder, pickup: LatLng?) {
		val zone = zoneInfo.zone ?: return
		if (!StringUtils.isNotNull(zone)) return

		// Title
		val name = zone.zoneInfo?.name
		zoneHeaderBig.text = name
		zoneHeaderSmall.text = name

		val points = zone.pickupPoints
		setZoneRecyclerMargin(if (points != null) points!!.size else 0)

		val items = ArrayList<OneLocationPresenter.Item>()
		val current = pickup ?: locationSource?.currentLatLng()

		var index = 0
		if (points != null) {
			for (i in points!!.indices) {
				if (points!![i]!!.id == zone.prefPickupPoint!!.id) index = i
			}
		}
		if (current != null && ZoneLookup.isInZone(current, zone)) {
			val match = ZoneLookup.findZone(current, zone)
			if (match != null) index = match!!.index
		}

		if (points != null) {
			for (i in points!!.indices) {
				items.add(LocationMapper.toItem(points!![i]))
			}
		}
		items[index].selected = true
		locationPresenter?.showItems(items, index)
		fitZoneBounds(zone, index)
	}

	/**
	 * Inside the zone, the frame is the zone's points plus the current position; otherwise it is
	 * the controller's points. A total distance above 200 fits the camera to all points, and a
	 * shorter one zooms to 18 on the selected point.
	 */
	private fun fitZoneBounds(zone: Zone, selected: Int) {
		val current = locationSource?.currentLatLng()
		var points: List<LatLng>?
		if (current != null && ZoneLookup.isInZone(current, zone)) {
			points = ArrayList()
			for (p in zone.pickupPoints.orEmpty()) {
				(points as ArrayList<LatLng>).add(LatLng(p.lat, p.lng))
			}
			(points as ArrayList<LatLng>).add(current)
		} else {
			points = searchController?.latLngs() as ArrayList<LatLng>
		}

		val selectedPoint = zone.pickupPoints!![selected]
		val center = LatLng(selectedPoint.lat, selectedPoint.lng)
		val distance = MapGeometry.totalDistance(points)
		if (distance > 200.0) animateCameraToBounds(center, points, 300)
		else animateCamera(center, 18.0f, 300)
	}

	// ==========================================================================
	// Location Updates
	// ==========================================================================

	private fun updatePickupLocation(loc: LatLng?, isZoom: Boolean) {
		lastLatLng = loc
		val source = locationSource?.currentLatLng()
		if (loc != null && source != null) {
			if (!discoveryEnabled) {
				drawRouteLine(source, loc)
			}
			moveMapToScreenLocation(loc, isZoom)
		}
	}

	private fun drawRouteLine(from: LatLng, to: LatLng) {
		// Lines are drawn only while the view model's screen state is pickup.
		val screenState = locationSource?.screenState()?.value
		if (screenState != null && screenState == "pickup") {
			val distance = MapGeometry.distance(from, to)
			val lineView = animatedLineView
			if (lineView == null) {
				val lineData = mapController?.drawAnimatedLine(RouteOptions(from, to, true, distance,
					if (isEditPickupMode()) accuracyRadius else 200.0f, isEditPickupMode()))
				lineData?.observe(this, Observer { setAnimatedLineView(it) })
			} else {
				lineView.animate(from, to, distance)
			}
		}
	}

	/**
	 * Shows an accuracy circle of radius 300 at the point; without a map nothing happens.
	 */
	private fun showMarkerAt(latLng: LatLng?) {
		if (mapController == null) return
		val options = MapOptionsBuilder()
		options.setLatLng(latLng)
		options.setClickable(true)
		options.setRadius(300)
		mapController!!.showAccuracy(options.build())
	}

	private fun moveCameraTo(data: LocationData?, zoom: Float) {
		// data must not be null.
		val latLng = data!!.latLng
		animateCamera(latLng, zoom, 300)
	}

	/**
	 * Tapping the pin marker kept in selectedMarker2 restores the view model's pickup.
	 */
	private fun onMarkerClickEvent(event: Event<SnapMarker?>?) {
		val snapMarker = event!!.content
		if (snapMarker != null) {
			val marker = snapMarker!!.marker
			if (selectedMarker2 != null && selectedMarker2 == marker) restorePickupLocation()
		}
	}

	private fun showMarkerTitle(event: Event<SnapMarker?>) {

		val markerEvent = event.content
		if (markerEvent != null) {
			selectSnapMarker(markerEvent!!.marker.title)
		}

	}

	/**
	 * Applies a saved place as the drop or, while adding a stop, as the edited stop. The pending
	 * row becomes the adapter's selected index.
	 */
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
				place.itemType.equals("FavouriteList", true), SnapLocationHelper.parsePickupType(place.locationType?.name),
				place.resultType, place.type, place.placeId)
			val placeType = place.locationType.name
			val type = if (!placeType.isEmpty()) placeType.lowercase(Locale.ROOT) else ""
			SearchAnalytics.trackSelection(dropScreenSource, place.fullAddress, type)
			if (addingStop) {
				updateWayPoint(location)
			} else {
				locationSource?.setLocation(location)
				showDropPin(latLng)
				showLocationMarker(location)
				servicesViewModel?.updateLastLocation(location)
				addDropLocation(location)
				applyLocation(location, "drop")
				// The coordinates are written back to the place before it is saved.
				place.lat = latLng.latitude
				place.lng = latLng.longitude
				locationSource?.saveLocation(PreferenceManager.getDefaultSharedPreferences(context),
					place, servicesViewModel?.combinedLocation?.value?.mLatLng)
				runDeferredRefresh(this)
			}
		}
	}

	// ==========================================================================
	// Search Results
	// ==========================================================================

	@SuppressLint("WrongConstant")
	private fun updateSearchResults(result: SearchModels.SearchResult) {

		val state = result.discoveryState
		analyticsEnabled = StringUtils.isNotNull(state) && result.discoveryState?.searchKeypadEnabled == true

		// Show/Hide Keypad
		if (analyticsEnabled && isPickupOrDropSearch()) {
			keypadView?.show(lastScreenState, autoFocus)
		} else {
			keypadView?.hide()
		}

		// Empty state handling
		if (countPlaces(state) == 0 && !result.searchText.isNullOrEmpty()) {
			// Zero places with typed text shows the empty state; zero places with no text still
			// binds the list.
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
		// Results bind only if they belong to the field being edited, or if no field is set yet.
		// Pickup results arriving while the drop field is active are not bound.
		if (isEmptySearch) {
			searchAdapter?.bind(result.discoveryState, lastScreenState)
		}
	}

	/**
	 * Swapping stops marks the list as changed and shows the confirm button. If either stop is
	 * locked the camera is refit; otherwise the stops go to the view model.
	 */
	private fun swapLocations(from: Int, to: Int) {
		Collections.swap(recentLocations, from, to)
		if (confirmWayPointsButton != null) {
			confirmWayPointsButton!!.visibility = View.VISIBLE
		}
		listChanged = true
		combinedLocations = ArrayList<LocationData>(savedLocations)
		combinedLocations!!.addAll(recentLocations)

		if (recentLocations[from].isNotEditable || recentLocations[to].isNotEditable) {
			updateMapCamera(false)
		} else {
			refreshLocationList()
		}
		SearchTracker.reset()
	}

	/**
	 * Accuracy marker with a circle of radius 0 at the location.
	 */
	private fun showLocationMarker(data: LocationData) {
		if (mapController == null) return

		val options = MapOptionsBuilder()
		options.setLatLng(data.latLng)
		options.setClickable(true)
		options.setShowCircle(true)
		options.setRadius(0)

		mapController!!.showAccuracy(options.build())
	}

	private fun setAnimatedLineView(view: MarkerMover?) {
		animatedLineView = view
	}

	/**
	 * Runs the callback once the camera move has finished or been cancelled; other states are
	 * ignored.
	 */
	private fun runWhenMapSettled(callback: CameraCallback?, state: MapMovedState?) {
		if ((state === MapMovedState.FINISHED || state === MapMovedState.CANCELED) && callback != null) {
			callback.execute()
		}
	}

	private fun scrollZoneTo(index: Int) {
		val count = locationPresenter?.itemCount ?: 0
		// Scroll one item past the selection, clamped to the last item
		val target = (if (index == 0) index else (if (index + 1 > count - 1) count - 1 else index + 1))
		// Example with 5 items: index 0 stays 0, index 2 scrolls to 3, and index 4 stays 4,
		// because 5 is past the last item.
		zoneRecyclerView.smoothScrollToPosition(target)
	}

	private fun refreshZoneDetails(zone: ZoneInfoHolder?) {
		if (zone != null) applyZone(zone, getLatLngForType("pickup"))
	}

	private fun onSearchEvent(event: MapEvent?) {
		handleMapEvent(event)
	}

	/**
	 * Adds the confirm-location pin and, 1500 ms later, starts the route and ride-service steps.
	 */
	private fun showPickupPin(pickupLoc: LatLng?, topPickup: LatLng?, bounds: ArrayList<LatLng>,
			config: ScreenConfig?, dropLatLng: LatLng?) {
		val controller = mapController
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
			markerOptions.setOnReady { markerObject -> selectedMarker2 = markerObject }
			controller.addMarker(markerOptions)
		}
		stopPinAnimation()
		if (StringUtils.isNotNull(markerData)) {
			pickupPin = markerData?.value
		}
		if (StringUtils.isNotNull(pickupPin)) mapController?.attachMarker(pickupPin!!)
		searchHandler.postDelayed({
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
			if (zoneState != "zone_collapsed") {
				setSearchState("zone_collapsed")
				locationSource?.screenStateMutable()?.setValue("zone_collapsed")
				zoneRecyclerView.post { locationPresenter?.setTitleText(mapMarker.title) }
			} else {
				if(locationPresenter!=null)
				locationPresenter!!.setTitleText(mapMarker.title)
			}
		}
	}

    private fun buildCurrentLocationTooltip(e: InfoWindowAdapter): View = layoutInflater.inflate(
            R.layout.snap_location_tooltip_template,
            null
    ).apply {
        (this.findViewById<View>(R.id.linear_root) as ConstraintLayout).setPadding(0, -8, 0, 0)
        this.findViewById<View>(R.id.tooltip_message).let { textView ->
            (textView as AppCompatTextView).run {
                text = requireContext().getString(R.string.current_location_tooltip)
                TextViewCompat.setTextAppearance(this, R.style.body_medium_14_black)
                text = requireContext().getString(R.string.current_location_tooltip)
                setTextColor(ContextCompat.getColor(requireContext(), `in`.dortarix.hypersdk.R.color.white))
                setPadding(
                        resources.getDimension(R.dimen.dk_margin_8).toInt(),
                        resources.getDimension(R.dimen.dk_margin_3).toInt(),
                        resources.getDimension(R.dimen.dk_margin_9).toInt(),
                        resources.getDimension(R.dimen.dk_margin_5).toInt()
                )
            }
        }
    }

    private fun setDropMarker(view: MapMarker?) {
        dropMarker2 = view
    }

    private fun animateToLocation(lng: LatLng) {
        animateCamera(lng, 16f, 300)
    }

    private fun animateCamera(latLng: LatLng, zoom: Float, duration: Int) {
        mapController?.let { controller ->
            controller.updateCamera(CameraUpdate.Builder().apply {
                this.setTarget(latLng)
                this.setAnimate(true)
                this.setDuration(duration)
                this.setZoom(zoom)
            }.build())
        }
    }

    private fun animateCameraToBounds(position: LatLng, boundsList: List<LatLng>, duration: Int) {
        mapController?.let { controller ->
            controller.updateCamera(CameraUpdate.Builder().apply {
                this.setTarget(position)
                this.setBounds(boundsList)
                this.setPadding(com.lorvinor.customer.utils.StringUtils.convertDpToPixel(20f).toInt())
                this.setAnimate(true)
                this.setDuration(duration)
            }.build())
        }
    }

    /**
     * Hides the current pin view, fits the camera to the bounds over 1000 ms, and shows the
     * ride-service view 1000 ms later. Counted from showConfirmLocation, the steps run at 1000,
     * 2500, 3500 and 3800 ms.
     */
    private fun showRouteAndRideService(
            location: LatLng?,
            boundsList: ArrayList<LatLng>,
            loc: LatLng?,
            screenConfig: ScreenConfig?,
            position: LatLng?
    ) {
        // The existing pin view is hidden before the camera moves.
        if (ZoneStringUtils.isValid(pickupPin)) {
            pickupPin?.applyToView { view ->
                hideView(view)
            }
        }
        location?.let {
            animateCameraToBounds(it, boundsList, 1000)
        }
        searchHandler.postDelayed({
            showRideServiceView(loc, screenConfig, this, position)
        }, 1000L)
    }

    /**
     * Places a marker at position, shows the ride-service overlay built from the screen config,
     * and adds the pickup marker 300 ms later.
     */
    private fun showRideServiceView(
            position: LatLng?,
            screenConfig: ScreenConfig?,
            fragment: OneSearchFragment,
            location: LatLng?
    ) {
        position?.run { showMarker(this) }

        screenConfig?.run {
            overlayController = RideServiceView(requireContext(), this)
            overlayController?.getView()?.run {
                overlayContainer?.removeAllViews()
                overlayContainer?.addView(this)
                overlayContainer?.visibility = View.VISIBLE
            }
        }

        searchHandler.postDelayed({
            fragment.showPickupMarker(location, position, screenConfig)
        }, 300L)
    }

    /**
     * Draws the route line, adds the pickup pin with the ETA tooltip, makes it the active marker
     * and posts that the bounds are ready.
     */
    private fun showPickupMarker(location: LatLng?, position: LatLng?, screenConfig: ScreenConfig?) {
        if (ZoneStringUtils.isValid(location) && location != null && position != null) {
            drawRouteLine(location, position)
        }
        stopPinAnimation()
        val data = mapController?.addMarker(MarkerOptions2().apply {
            setLayout(R.layout.pickup_pin)
            setPosition(position)
            setAnchor(0.5f, 0.5f)
            setMarkerVisible(true)
            setAnimationDuration(100L)
            setDelay(150L)
            setRemoveTooltipOnClick(false)
            setOnCenter(true)
            setInfoWindowState(InfoWindowState.BOTTOM_CENTER)
            setTooltipViewProvider { e ->
                buildEtaTooltip(e, screenConfig)
            }
        })
        if (ZoneStringUtils.isValid(data)) {
            pickupPin = data?.value
        }
        if (ZoneStringUtils.isValid(pickupPin)) {
            mapController?.setActiveMarker(pickupPin)
        }
        mapController?.getBoundsReady()?.apply {
            postValue(Event(true))
        }
    }

    /**
     * The discovery screen uses animateScreenTransition; every other screen uses
     * animateSearchLayout.
     */
    private fun transitionToScreen(
            currentScreen: String,
            primaryCallback: CameraCallback,
            secondaryCallback: CameraCallback?
    ) {
        if (DISCOVERY_SCREEN == this.currentScreen) {
            animateScreenTransition(currentScreen, primaryCallback)
        } else {
            animateSearchLayout(currentScreen, primaryCallback, secondaryCallback)
        }
    }

    /**
     * Builds the discovery entry animation for the target screen. The top bar and spacer slide
     * down unless the target is the zone intro, zone panels rise from 312 dp, collapsed lists grow
     * their peek and expanded lists slide up. All animations play together over 300 ms, and the
     * delayed camera move is queued for 500 ms.
     */
    private fun animateScreenTransition(currentScreen: String, callback: CameraCallback?) {
        val ypos = searchResultContainer.height.toFloat()
        val titleYPos = topBarLayout.bottom.toFloat()
        // Caps the map padding at mapPaddingBottom. For example, a toolbar bottom of 240 px with a
        // limit of 200 gives 200.
        var mapBottomPadding = toolbar.bottom.takeIf { it < mapPaddingBottom }
                ?: mapPaddingBottom

        val intentAnimationList = ArrayList<Animator>()
        if (!StringUtils.isEqual(ZONE_INTRO, currentScreen)) {
            intentAnimationList.apply {
                add(ObjectAnimator.ofFloat(topBarLayout, "translationY", -titleYPos, 0f))
                add(ObjectAnimator.ofFloat(fullEmptyView, "translationY", -titleYPos, 0f))

                // map bottom padding
                mapController?.let {
                    val paddingAnimator = ValueAnimator.ofFloat(0f, mapBottomPadding.toFloat()).apply {
                        addUpdateListener { valueAnimator ->
                            val value = valueAnimator.animatedValue as Float
                            it.setPadding(0, 0, 0, value.toInt())
                        }
                    }
                    add(paddingAnimator)
                }
            }
        }

        // Both zone states slide the zone panel up from 312 dp.
        if (StringUtils.isEqual(ZONE_COLLAPSED, currentScreen) || StringUtils.isEqual(ZONE_INTRO, currentScreen)) {
            intentAnimationList.apply {
                zoneContainer?.let {
                    add(ObjectAnimator.ofFloat(
                            it,
                            "translationY",
                            com.lorvinor.customer.utils.StringUtils.convertDpToPixel(312f),
                            0f
                    ))
                }
            }
        }

        // The sheet collapses with peek 0, and the peek grows to 180 dp during the animation.
        if (StringUtils.isEqual(PLACES_COLLAPSED, currentScreen)) {
            bottomSheetBehavior?.apply {
                peekHeight = 0
                state = BottomSheetBehavior.STATE_COLLAPSED
            }
            intentAnimationList.apply {
                ValueAnimator.ofInt(0, com.lorvinor.customer.utils.StringUtils.convertDpToPixel(BOTTOM_SHEET_PEEK_HEIGHT).roundToInt()).run {
                    addUpdateListener { valueAnimator ->
                        bottomSheetBehavior?.let {
                            it.peekHeight = valueAnimator.animatedValue as Int
                        }
                    }
                    add(this)
                }
            }
        }

        if (StringUtils.isEqual(PLACES_EXPANDED, currentScreen)) {
            bottomSheetBehavior?.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
            }

            intentAnimationList.apply {
                add(ObjectAnimator.ofFloat(searchResultContainer, "translationY", ypos, 0f))
            }
        }

        searchHandler.sendEmptyMessageDelayed(MOVE_TO_FINAL_POSITION, 500L)
        AnimatorSet().apply {
            interpolator = AccelerateInterpolator()
            duration = 300L
            playTogether(intentAnimationList)
            addListener(SearchAnimationEndCallback(callback))
            start()
        }
    }

    /**
     * An ETA below the threshold gives the ETA and walking text with the walking icon; otherwise
     * the default far-away text is shown.
     */
    private fun buildEtaTooltip(e: InfoWindowAdapter, screenConfig: ScreenConfig?): View = layoutInflater.inflate(
            R.layout.snap_location_tooltip_template,
            null
    ).apply {
        (this.findViewById<View>(R.id.linear_root) as ConstraintLayout).setPadding(0, -8, 0, 0)
        this.findViewById<View>(R.id.tooltip_message).let { textView ->
            (textView as AppCompatTextView).run {
                setTextAppearance(this@OneSearchFragment.context, R.style.one_body_medium_14_black)
                setTextColor(ContextCompat
                        .getColor(requireContext(), android.R.color.white)
                )

                if (ZoneStringUtils.isValid(screenConfig) &&
                        ZoneStringUtils.isValid(screenConfig?.eta) &&
                        ZoneStringUtils.isValid(screenConfig?.etaThreshold) &&
                        (screenConfig?.eta ?: 0) <
                        (screenConfig?.etaThreshold ?: 0)
                ) {
                    text = Phrase.from(getString(R.string.string_space_string)).apply {
                        put("arg_one", screenConfig?.eta ?: 0)
                        put("arg_two", requireContext().getString(R.string.faraway_location_tooltip_walk))
                    }.format()
                    setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(),
                            R.drawable.ic_walking_man_white_small), null, null, null)

                    setPadding(
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_8).toInt(),
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_5).toInt(),
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_11).toInt(),
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_5).toInt()
                    )

                } else {
                    text = getString(R.string.faraway_location_tooltip_default)
                    setPadding(
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_8).toInt(),
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_3).toInt(),
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_9).toInt(),
                            this@OneSearchFragment.resources.getDimension(R.dimen.dk_margin_5).toInt()
                    )
                }
            }
        }
    }

    private fun setLocationStateHolder(line: MapController2) {
        locationStateHolder = line
    }

    /**
     * Pickup moves the pickup pin; drop moves the drop pin only when no transition follows.
     */
    private fun onPinLocationChanged(
            latLng: LatLng?,
            shouldTransit: Boolean,
            pinType: String
    ) {
        when (pinType) {
            PICKUP -> {
                stopMarkerAnimation()
                latLng?.let { showPickupPin(it) }
            }
            DROP -> {
                if (!shouldTransit) {
                    stopMarkerAnimationQuickly()
                    showDropPin(latLng)
                }
            }
        }
    }

    /**
     * Applies the transition for the new screen state and passes the camera action on.
     */
    private fun applyScreenState(oldScreenState: String, currentScreen: String, secondaryCallback: CameraCallback?) {
        when (currentScreen) {
            WAY_POINTS_COLLAPSED -> {
                hideKeyboard()
                showWayPointsState(currentScreen)
                showSearchList(currentScreen)
            }
            ZONE_INTRO -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                confirmLocation.visibility = View.GONE
                toolbar.visibility = View.GONE
                searchPanel.visibility = View.VISIBLE
                zoneIntroPadding.visibility = View.VISIBLE
                val location = getLatLngForType(lastScreenState)
                val zoneData = searchViewModel?.getZoneData()
                // The zone states do nothing without zone data.
                if (ZoneStringUtils.isValid(zoneData)) {
                    showZoneIntroState(oldScreenState)
                    zoneData?.let { applyZone(it, location) }
                    transitionToScreen(
                            ZONE_INTRO,
                            CameraCallback(::noOpPrimary),
                            secondaryCallback
                    )
                }
            }
            PLACES_EXPANDED -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                confirmLocation.visibility = View.GONE
                // On pickup review the old mode returns without animation.
                if (PICKUP_REVIEW_SCREEN.equals(this.currentScreen, ignoreCase = true)) {
                    onOldScreenRestored(oldScreenState)
                } else {
                    transitionToScreen(
                            PLACES_EXPANDED,
                            CameraCallback { this.onOldScreenRestored(oldScreenState) },
                            secondaryCallback
                    )
                }
            }
            UNSET -> hideConfirmPanel(oldScreenState)
            ZONE_COLLAPSED -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                confirmLocation.visibility = View.GONE
                val location = getLatLngForType(lastScreenState)
                val zoneData = searchViewModel?.getZoneData()
                if (ZoneStringUtils.isValid(zoneData)) {
                    showZoneCollapsedState(oldScreenState)
                    zoneData?.let { applyZone(it, location) }
                    transitionToScreen(
                            ZONE_COLLAPSED,
                            CameraCallback(::noOpSecondary),
                            secondaryCallback
                    )
                }
            }
            CONFIRM_LOCATION -> {
                // On low_gps the panel is made invisible so that it gets measured, and the
                // transition starts on the first layout pass that gives it a height.
                if (LOW_GPS.equals(this.currentScreen, ignoreCase = true)) {
                    if (bottomPanelView?.visibility == View.GONE) {
                        bottomPanelView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                    v: View?,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int
                            ) {
                                // wait until the bottom panel has been measured
                                if ((bottomPanelView?.measuredHeight ?: 0) > 0) {
                                    bottomPanelView?.removeOnLayoutChangeListener(this)

                                    transitionToScreen(CONFIRM_LOCATION, CameraCallback {
                                        getLatLngForType(lastScreenState)?.let { pointVal ->
                                            updatePickupLocation(pointVal, false)
                                        }
                                        setScreenValue(currentScreen)
                                    }, secondaryCallback)
                                }
                            }
                        })
                    }
                    bottomPanelView?.visibility = View.INVISIBLE
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    transitionToScreen(
                            CONFIRM_LOCATION,
                            CameraCallback { onConfirmLocationShown(this, currentScreen) },
                            secondaryCallback
                    )
                }
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            PLACES_COLLAPSED -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                confirmLocation.visibility = View.GONE
                transitionToScreen(
                        PLACES_COLLAPSED,
                        CameraCallback { moveToScreen(currentScreen) },
                        secondaryCallback
                )
            }
        }
    }

    /**
     * A route answer stores the path for drawing and refits the camera; a failure refits it
     * without a path.
     */
    private fun handleDirectionsResponse(resource: Resource<DirectionsResponse, HttpsErrorCodes>?) {
        when (resource?.state) {
            "SUCCESS" -> {
                resource?.data?.let { directionData ->
                    directionData.overViewPolyline()?.let { overViewPolyline ->
                        if (StringUtils.isNonEmpty(overViewPolyline.points)) {
                            pendingScreenState = overViewPolyline.points
                            polyLinePath = overViewPolyline.points
                            updateMapCamera(true)
                        }
                    }
                }
            }
            "FAILURE" -> updateMapCamera(true)
        }
    }

    /**
     * After a swap animation, moves the marker of stop polylineIndex to the position of stop
     * index. Locked stops and zero positions are left alone. The marker index shifts up one when
     * saved stops exist and down one when the first stop is locked; index 2 with both stays 2.
     */
    private fun updateMarkerAt(polylineIndex: Int, index: Int) {
        if (recentLocations[polylineIndex].isNotEditable) {
            return
        }
        if (recentLocations[index].isNotEditable) {
            return
        }
        recentLocations[index].latLng?.takeIf { it.longitude != 0.0 && it.latitude != 0.0 }?.let { latLng ->
            var markerIndex = polylineIndex
            if (StringUtils.isValid(savedLocations)) {
                markerIndex += 1
            }
            if (polylineIndex != 0 && recentLocations[0].mIsNoteEditable) {
                markerIndex--
            }
            markers?.let { MapUtils.animateMarker(it[markerIndex], latLng) }
        }
    }

    /**
     * Sets the discard dialog's texts and listener; confirm dismisses the dialog and runs the
     * callback.
     */
    private fun showDiscardDialog(callback: Action) {
        if (actionCallback?.isShowing() == true) {
            actionCallback?.dismiss()
        }
        actionCallback?.setContent(getString(R.string.edit_pickup_dismiss_header), getString(R.string.edit_pickup_dismiss_msg), getString(R.string.text_continue), getString(R.string.edit_pickup_text))
        actionCallback?.setListener(object : ConfirmationDialog.Listener {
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
     * Shows a long, full-width toast at the bottom, yOffset above the edge.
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
     * Queues a QUERY for the debouncing handler. Earlier queued queries are removed, so only the
     * last text within the delay is searched. Focus uses 0 ms and typing uses 500 ms.
     */
    private fun sendQueryMessage(query: String, delay: Long, fetchAllPlaces: Boolean, queryType: String) {
        handler.removeMessages(QUERY)
        val queryMessage = handler.obtainMessage(QUERY)
        queryMessage.obj = Pair(query, queryType)
        handler.sendMessageDelayed(queryMessage, delay)
    }

    /**
     * Any answer re-enables the confirm button. A SUCCESS status returns the selected position,
     * the pickup address and the request_forwarded state to the caller, and refreshes the stops.
     * Failures show their header and text.
     */
    private fun handlePlaceResponse(response: Resource<PlaceActionResponse, ErrorDetails>?) {
        if (response == null) {
            return
        }
        enableConfirmLocation()
        when (response.state) {
            "SUCCESS" -> {
                response.data?.let { placeData ->
                    when (placeData.status) {
                        "SUCCESS" -> {
                            if (searchViewModel?.selectedLocation() != null && searchViewModel?.selectedLocation()?.mLatLng != null) {
                                val latLng = searchViewModel?.selectedLocation()?.mLatLng
                                val data = Bundle()
                                latLng?.latitude?.run {
                                    data.putDouble("lat", this)
                                }
                                latLng?.longitude?.run {
                                    data.putDouble("lng", this)
                                }
                                data.putString("address", getPickupAddress())
                                data.putString("state", "request_forwarded")
                                completeTransactionWithData(Activity.RESULT_OK, data)
                            }
                            runDeferredRefresh(this)
                        }
                        "FAILURE" -> showOkDialog(placeData.header, placeData.text)
                    }
                }
            }
            "FAILURE" -> {
                response.error?.let { failureData ->
                    showOkDialog(failureData.header, failureData.text)
                }
            }
        }
    }

    /**
     * Resets the view model's pickup to the current location and its drop to the saved or current
     * one, then applies the given location to its field. An empty address is geocoded.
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
                if (this.displayAddress.isNullOrEmpty()) {
                    showLoadingAddress("pickup")
                    setAddressSubstitute(this.mLatLng, "pickup")
                }
                return
            }
            if ("drop" == locationType) {
                if (this.displayAddress.isNullOrEmpty())
                {
                    showLoadingAddress("drop")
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

    /**
     * An invalid answer clears the zone and collapses the list. A valid one opens the collapsed
     * zone panel; when the panel was hidden, the zone is applied after the list's next layout.
     */
    private fun handleZoneUpdate(zone: ZoneData?) {
        if (!StringUtils.isValid(zone) || !StringUtils.isValid(zone?.zone)) {
            searchController?.clearZone()
            searchViewModel?.sheetState()?.setValue("places_collapsed")
            return
        }
        val latLng = searchViewModel?.pickupLatLng()
        if (latLng != null && StringUtils.isValid(searchController?.zones()) && ZoneLookup.findZone(latLng, searchController?.zones()) != null) {
            searchViewModel?.onZoneMatched()
        }
        if (zoneContainer?.visibility != View.VISIBLE) {
            setSearchState("zone_collapsed")
            searchViewModel?.sheetState()?.setValue("zone_collapsed")
            zoneRecyclerView.post { applyZone(zone!!, getLatLngForType("pickup")) }
        } else zone?.let { applyZone(it, getLatLngForType("pickup")) }
    }

    /**
     * Starts a zone check for the location. Code 1003 shows the confirm loader and code 1004 locks
     * the list and sheet. Either way the code is queued as a 10-second timeout, replacing any
     * earlier one.
     */
    private fun scheduleHandlerMessage(
        locationData: LocationData?,
        messageCode: Int
    ) {
        if (1003 == messageCode) {
            showConfirmLocationLoader()
        } else if (1004 == messageCode) {
            searchRecyclerView.isEnabled = false
            bottomSheetBehavior?.setLocked(true)
        }
        searchHandler.removeMessages(messageCode)
        searchHandler.sendEmptyMessageDelayed(messageCode, 10000L)
        searchViewModel?.sendRequest(locationData, searchViewModel?.requestParams())
    }

    /**
     * Example: sections with 3 and 0 places give 3; null gives 0.
     */
    private fun countPlaces(discovery: DiscoveryState?): Int {
        var total = 0
        discovery?.results?.forEach { section ->
            total += section.places.size
        }
        return total
    }

    /**
     * A consumed state is ignored, so each focus request is applied once.
     */
    private fun handleSearchBarState(state: FieldFocusState) {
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

    /**
     * The new location itself is not read; the route and the camera are redrawn from lastLatLng,
     * with zoom.
     */
    private fun onLocationChanged(location: Location) {
        updatePickupLocation(lastLatLng, true)
    }

    /**
     * Handles map gestures. Dragging moves the pickup and checks zones, and programmatic moves
     * follow with zoom. A drag start hides the sheet when the confirm button is hidden, and a drag
     * end resolves the new point. A zoom end in edit-pickup mode shows the radius when the pin has
     * left it.
     */
    private fun handleMapEvent(event: MapEvent?) {
        event?.type?.run {
            when (this) {
                "dragging_gesture" -> {

                    if (!isSearchPanelVisible() && "confirm_location" != searchMode) {
                        if ("way_points_collapsed" == searchMode) {
                            searchViewModel?.sheetState()?.setValue(searchMode)
                        }
                    }
                    restoreSearchBarState()

                    updatePickupLocation(event.latLng, false)
                    // In edit-pickup mode, the radius shows whether the pin is still within
                    // accuracyRadius of the pickup.
                    if (isEditPickupMode()) {
                        if ("pickup".equals(
                                searchViewModel?.activeField()?.value as String?,
                                ignoreCase = true
                            )
                        ) {
                            pickupLocation?.run {
                                val inRange = MapUtils.isWithinDistance(
                                    event.latLng,
                                    pickupLocation?.mLatLng,
                                    accuracyRadius.toDouble()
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
                        if (mapController2?.isEnabled() == true) {
                            if ("pickup".equals(
                                    searchViewModel?.activeField()?.value as String?,
                                    ignoreCase = true
                                )
                            ) {
                                // A drag on the pickup in edit mode marks an unconfirmed change
                                // and enables the zone-style confirm button.
                                hasPendingPickup = true
                                enableZoneConfirmLocation()
                            }
                        }
                    }

                    updatePickupLocation(event.latLng, false)
                    if (confirmLocation.visibility == View.GONE) {
                        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
                    }
                    if (discoveryEnabled) {
                        resetOverlays()
                    }
                }
                "drag_end" -> {
                    // An event without a position ends the handling here.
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
                                // A pin dragged beyond accuracyRadius hides the location views and
                                // marks the original pickup.
                                if (pickupLocation != null && !MapUtils.isWithinDistance(
                                        event.latLng,
                                        pickupLocation?.mLatLng,
                                        accuracyRadius.toDouble()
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
                                if (pickupLocation != null && !MapUtils.isWithinDistance(
                                        event.latLng,
                                        pickupLocation?.mLatLng,
                                        accuracyRadius.toDouble()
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

                    // In the pickup_way_points zone state, the first zoom end shows the reset
                    // button.
                    if (zoneState.equals("pickup_way_points", ignoreCase = true)) {
                        if (clearButton?.visibility == View.GONE) {
                            clearButton?.visibility = View.VISIBLE
                        } else return
                    }
                }
            }
        }
    }
    private var isEditingPickup: Boolean = false
    private var zoneAdapter: ZoneAdapter? = null
    private var selectedLatLng: LatLng? = null
    private var confirmPickupBar: AppCompatTextView? = null
    private var bannerView: View? = null

    private fun isBookingForSomeoneElse(profile: UserProfile?) =
        StringUtils.isValid(profile) && StringUtils.isValid(profile?.bookForSomeoneElse)
                && profile?.bookForSomeoneElse?.isBFSEEnabled == true

    override fun onFavouriteSelected(screen: FavouriteFragment.FavouriteSource) {
        // The result -1 goes back to the caller before this fragment is removed from the navigation host.
        completeTransaction(-1)
        getNavigator().removeFragment(this)
    }

    /**
     * Clears the map state and, on the pickup screen, moves the camera to [latLng]
     * before running [callback]; on other screens [callback] runs right away.
     */
    private fun animateMapToLatLng(latLng: LatLng?, animate: Boolean, callback: CameraCallback?, screenState: String?) {
        // Markers are cleared before the null check, so a null target still clears them but runs
        // no callback.
        stopMarkerAnimation()
        removeDropMarker()
        removePickupMarker()
        if (latLng == null) {
            return
        }
        if ("pickup" != screenState) {
            callback?.execute()
            return
        }
        if (!"pickup_review_screen".equals(currentScreen, ignoreCase = true)) {
            val controller = mapController
            if (controller != null) {
                val builder = CameraMove.Builder()
                builder.target(latLng)
                builder.animate(animate)
                builder.duration(300)
                controller.moveCamera(builder.build())
                    ?.observe(this, Observer<MapMovedState> { state -> runWhenMapSettled(callback, state) })
            }
        } else {
            // On pickup review the camera stays where it is, and the results are shown on the next
            // frame instead.
            val action = CameraCallback { postShowSearch(this) }
            action.execute()
        }
    }

    /** Slides the search views off screen, then hides the bottom sheet and runs [onDone]. */
    fun animateExit(onDone: CameraCallback?) {
        // Order: searches and observers stop, a drop search is finished, the keyboard hides and
        // the bar resets, all before the views slide out.
        cancelSearchTasks()
        releaseObservers()
        handleDropState()
        hideKeyboard()
        resetSearchBarState()
        val insetTop = servicesViewModel?.getNearbyLiveData()?.value?.top
        val topBarOffset = (topBarLayout.measuredHeight + (insetTop ?: 0)).toFloat()
        val resultsOffset = searchResultContainer.height.toFloat()
        val animators = ArrayList<Animator>()
        // The zone intro keeps the top bar in place.
        if (!StringUtils.isEqual("zone_intro", zoneState)) {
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
        if ("discovery_screen" == currentScreen) {
            val controller = mapController
            if (controller != null) {
                val animator = ValueAnimator.ofFloat(controller.translationY, 0f)
                animator.addUpdateListener { updateTranslation(controller, it) }
                animators.add(animator)
            }
        }
        val banner = bannerView
        if (banner != null && banner.visibility == View.VISIBLE) {
            animators.add(ObjectAnimator.ofFloat(banner, "translationY", 0f, banner.height.toFloat()))
        }
        val set = AnimatorSet()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : SimpleAnimatorListener() {
            // A cancelled animation runs onDone and hides the sheet without ending the search
            // session.
            override fun onAnimationCancel(animation: Animator) {
                if (onDone != null) {
                    onDone.execute()
                    bottomSheetBehavior?.isHideable = true
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // The session ends before onDone runs, and the sheet is hidden.
                dismissSearch()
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
        set.playTogether(animators)
        set.start()
    }

    private fun forwardLocationToPresenter(latitude: Double, longitude: Double, address: String, bookingId: String?) {
        showConfirmLocationLoader()
        searchViewModel?.updatePickup(latitude, longitude, address, bookingId)
    }

    /**
     * Highlights and selects the chosen zone point, shows it on the map when moveMap is set, and
     * scrolls the list 200 ms later.
     */
    override fun onZoneSelected(position: Int, fromPosition: Int, moveMap: Boolean) {
        val zone = zoneAdapter?.selectedZone()
        if (zone != null) {
            zoneController?.highlightPoint(zone.pointId)
            selectZonePoint(zone)
            if (moveMap && zone.latitude != null && zone.longitude != null) {
                showMarkerAt(LatLng(zone.latitude ?: 0.0, zone.longitude ?: 0.0))
            }
        }
        zoneRecyclerView.postDelayed({ scrollZoneTo(position) }, 200L)
    }

    /** Makes the chosen zone point the pickup location; a null zone clears the selection. */
    private fun selectZonePoint(zone: ZoneAdapter.Zone?) {
        if (zone == null) {
            zoneController?.clear()
            return
        }
        val zoneDetails = zoneController?.currentZone()
        if (StringUtils.isValid(zoneDetails) && zone.latitude != null && zone.longitude != null) {
            // The location carries the zone name, the point position, the address, the zone id,
            // the point id and the outstation flag.
            val location = LocationData(
                zoneDetails?.zoneInfo?.name,
                LatLng(zone.latitude ?: 0.0, zone.longitude ?: 0.0),
                zone.address,
                zoneDetails?.zoneInfo?.id.toString(),
                zone.pointId,
                zoneDetails?.zoneInfo?.asapOutstationZone == true
            )
            zoneController?.selectPoint(zone.pointId)
            searchViewModel?.setPickupLocation(location)
            searchPanel.setFocusedField("pickup")
            applyLocation(location, "pickup")
        }
    }

    /**
     * Switches the screen to location confirmation: clears search state, moves the
     * camera to the pickup and shows the pickup pin after a delay.
     */
    private fun showConfirmLocation(serviceConfig: ScreenConfig?, pos: LatLng?) {
        // discoveryEnabled stays on until resetOverlays runs.
        discoveryEnabled = true

        restoreSearchBarState()
        deselectMarkerIfAny()
        clearMarkers()
        resetBottomPadding()

        mapController?.pickupReviewEvents()?.setValue(PickupReviewViewModel.Event(false))
        zoneController?.clear()
        hideKeyboard()
        searchViewModel?.screenState()?.setValue("confirm_location")

        updateMapPadding()

        val mapDestDrop = ArrayList<LatLng>()
        val pickupLatLng = searchViewModel?.pickupLatLng()
        if (pickupLatLng != null) {
            mapDestDrop.add(pickupLatLng)
        }
        if (pos != null) {
            mapDestDrop.add(pos)
        }

        // The camera zooms to 19 on the pickup over 1000 ms while the pin waits.
        if (StringUtils.isValid(pickupLatLng) && pickupLatLng != null) {
            animateCamera(pickupLatLng, 19f, 1000)
        }

        // Pin position: the destination shifted north by a fixed latitude offset.
        var centerLatitude = 0.0
        if (pos != null) {
            centerLatitude = pos.latitude + 0.0013498920086393088
        }
        val centerMarkerPos = if (pos == null) null else LatLng(centerLatitude, pos.longitude)

        // 1000 ms later the pin steps start on searchHandler.
        searchHandler.postDelayed({
            showPickupPin(
                pos, centerMarkerPos, mapDestDrop, serviceConfig, pickupLatLng
            )
        }, 1000L)

        locationButton.visibility = View.GONE
        bottomOverlay?.visibility = View.VISIBLE
    }

    /**
     * Any open dialog is dismissed first; accept and cancel each dismiss the dialog and then run
     * their callback.
     */
    private fun showEditPickupDialog(acceptCallback: CameraCallback, cancelCallback: CameraCallback) {
        SearchAnalytics.logEditPickupDialog(isEditingPickup)
        if (actionCallback?.isShowing() == true) {
            actionCallback?.dismiss()
        }

        actionCallback?.show(
            getString(R.string.edit_pickup_confirm_location_header),
            getString(R.string.edit_pickup_confirm_location_msg),
            getString(R.string.text_accept_fare),
            getString(R.string.text_cancel)
        )

        actionCallback?.setListener(object : ConfirmationDialog.AcceptListener {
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
     * Runs only while the fragment is attached. executeWhenActive also needs a view and no removal
     * in progress.
     */
    private fun runIfAdded(action: () -> Unit) {
        if (isAdded) action()
    }

    private fun executeWhenActive(action: () -> Unit) {
        if (isAdded && !isRemoving && view != null) action()
    }

    private fun isViewActive(): Boolean = isAdded && view != null

    /** Set while the search slides out: animateExit finishes a drop search itself (handleDropState). */
    private var exiting = false

    /** Slides the search views out and closes the screen, once however often it is asked while sliding. */
    private fun finishSearch() {
        // A second call during the exit returns here; the flag is cleared when the animation's
        // callback runs.
        if (exiting) return
        exiting = true
        // A search opened for the categories (next_screen) goes on to them, unless Back ended it; any other closes.
        animateExit(CameraCallback {
            exiting = false
            // The category screen is reached only when the dialog controller is active and names
            // it as the next screen.
            if (dialogController?.isActive == true && "category_screen" == dialogController?.getNextScreen()) {
                SearchNavigator(backStackName, this, ViewModelProvider(requireActivity()).get(RideServiceViewModel::class.java))
                    .navigate(arguments)
            } else getNavigator().close(this)
        })
    }

    private fun hasPickupLatLng(): Boolean = searchViewModel?.pickupLatLng() != null

    private fun isPickupScreenFlow(): Boolean = isPickupScreen(searchMode)

    /** With zones at the pickup, a chosen pickup waits for the zone check before it is used. */
    private fun shouldShowPickupHint(): Boolean = zoneAvailability

    /**
     * The sheet's height in pixels, used to size the spacer.
     */
    private fun getSheetRatio(): Float = searchResultContainer.height.toFloat()

    /**
     * Publishing the state runs setSearchState through the view model's observer.
     */
    private fun setZoneState(state: String) {
        zoneState = state
        searchViewModel?.zoneState()?.value = state
    }

    /**
     * The top padding stays at mapPaddingTop.
     */
    private fun setBottomPadding(bottom: Int) {
        mapController?.setPadding(0, mapPaddingTop, 0, bottom)
    }

    private fun resetBottomPadding() {
        setBottomPadding(mapPaddingBottom)
    }

    private fun computeSheetPeek(): Int? = bottomSheetBehavior?.peekHeight

    private fun getCurrentAddress(): String? = searchViewModel?.getDropLocation()?.getDisplayAddress()

    private fun isSearchPanelVisible(): Boolean = searchPanel.visibility == View.VISIBLE

    private fun isInDiscovery(): Boolean = DISCOVERY_SCREEN == currentScreen

    private fun hideLocationViews() {
        locationButton.visibility = View.GONE
        bottomOverlay?.visibility = View.GONE
    }

    private fun isZonePickup(location: LocationData?): Boolean = location?.zonePointId != null

    /**
     * Sets both currentLocationType and lastScreenState, then publishes the type.
     */
    private fun selectLocationType(type: String) {
        currentLocationType = type
        lastScreenState = type
        locationSource?.getLocationType()?.value = type
    }

    /**
     * Applies the location source's screen state as the booking state.
     */
    private fun updateScreen() {
        locationSource?.getScreenState()?.value?.let { setBookingState(it) }
    }

    /**
     * Any bar other than pickup writes to the drop.
     */
    private fun applySearchText(text: String, bar: String) {
        if ("pickup" == bar) {
            searchBarListener?.pickupInfo?.setAddress(text)
        } else {
            searchBarListener?.dropInfo?.setAddress(text)
        }
    }

    fun updateSearchText(string: String, bar: String, focus: Boolean) {
        applySearchText(string, bar)
        if (focus) {
            searchPanel.focusBar(bar)
        }
    }

    /** Clicks on the search results. */
    private val searchItemListener = object : SearchCallback {
        override fun onClose() {
            onBackPressed()
        }

        override fun onSearchResult(place: SearchPlace, sourceType: Int, addressType: String) {
            selectLocation(place, sourceType, addressType)
        }

        // A null current screen is reported as empty.
        override fun getScreenSource(): String = currentScreen ?: ""
    }

    /** After the book-for-someone-else sheet, the search goes on as with any chosen pickup. */
    private val bfseSheetListener = object : ContactPicker.ContactSheetListener {
        override fun onContinue() {
            proceedToNextStep()
        }

        override fun onSkip() {
            proceedToNextStep()
        }
    }

    /** Shows the hint of the field ("pickup" or "drop") the user is about to type in. */
    private fun updateSearchHint(field: String) {
        if ("pickup" == field) {
            searchBarListener?.pickupInfo?.setHint(getString(R.string.location_hint))
            searchPanel.bindPickupInfo(searchBarListener, false)
        } else {
            searchBarListener?.dropInfo?.setHint(getString(R.string.enter_destination))
            searchPanel.bindDropInfo(searchBarListener, false)
        }
    }

    private fun trackZoneStateChange(from: String?, to: String?) {
        SearchTracker.trackZoneStateChange(from, to)
    }

    /** A lookup of the search failed: the row and the confirm button stop waiting for it. */
    private fun onErrorEvent(message: String) {
        OLog.e(message)
        cancelPendingSelection()
        enableConfirmLocation()
    }
}
