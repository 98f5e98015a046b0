package yoda.olaone.search

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.lorvinor.customer.utils.NetworkUtils
import com.lorvinor.customer.utils.PolylineDecoder
import com.brasanix.ola_finance.utils.FinanceHelper
import common.contacts.picker.ContactPicker
import common.text.StringUtils
import daltetia.olaone.OneUserInformationView
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.zone.ZoneAdapter
import kotlin.math.roundToInt
import widgets.click.DebounceClickListener
import yoda.olaone.utils.ListUtils
import yoda.rearch.ErrorDialog
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.KeypadView
import yoda.rearch.core.rideservice.search.SearchAnalytics
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.SearchPresenter
import yoda.rearch.map.MapController
import yoda.rearch.map.MapStateHolder
import yoda.rearch.map.utils.CameraUtils
import yoda.rearch.map.utils.MapMovedState
import yoda.ui.LockableBottomSheetBehavior
import yoda.ui.ProgressDrawable

class OneSearchFragment(
) : BaseFragment(), DebounceClickListener, ContactPicker.PhoneNumberListener, SearchCallback, ZoneAdapter.Listener,
    FavouriteListener, BackPressHandler, FinanceHelper.Listener {

    private var mapController: MapController? = null
    private var bfseContactLayout: ConstraintLayout? = null
    private lateinit var bfseProfileText: AppCompatTextView
    private lateinit var bfseProfileImage: AppCompatTextView
    private var keypadView: KeypadView? = null
    private var userInfoView: OneUserInformationView? = null
    private var contactPicker: ContactPicker? = null
    private var containerLayout: ConstraintLayout? = null
    private var actionCallback: ErrorDialog? = null
    private var locationHelper: FinanceHelper? = null
    private lateinit var locationButton: AppCompatImageView

    private lateinit var backButton: AppCompatImageView
    private lateinit var backButtonRounded: AppCompatImageView
    private lateinit var searchRecyclerView: RecyclerView
    private lateinit var zoneRecyclerView: RecyclerView
    private var searchAdapter: OneSearchAdapter? = null
    private var locationPresenter: ZoneAdapter? = null
    private lateinit var searchPanel: OneLocationSearchBar
    private lateinit var confirmPickupZone: View
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var polyLinePath: String? = null
    private lateinit var toolbar: View
    private var locationStateHolder: MapStateHolder? = null
    private lateinit var topBarLayout: View
    private lateinit var searchResultContainer: View
    private lateinit var searchBar: View
    private var isMapReady: Boolean = false
    private lateinit var zoneIntroPadding: View
    private var zoneContainer: ViewGroup? = null
    private var searchBarListener: OneLocationSearchBar.UiModel? = null
    private lateinit var confirmLocationLoader: ProgressBar
    private var combinedLocations: ArrayList<LocationData>? = null
    private lateinit var confirmLocation: AppCompatTextView
    private var dropScreenSource: String? = null
    private lateinit var zoneHeaderSmall: AppCompatTextView
    private val savedLocations: ArrayList<LocationData> = ArrayList<LocationData>()
    private lateinit var zoneHeaderBig: AppCompatTextView
    private var recentLocations: ArrayList<LocationData> = ArrayList<LocationData>()
    private lateinit var titleText: AppCompatTextView
    private lateinit var skip: AppCompatTextView
    private var searchLayoutManager: LinearLayoutManager? = null
    private var overlayContainer: FrameLayout? = null
    private lateinit var fullEmptyView: View
    private lateinit var scrimView: View
    private var searchPresenter: SearchPresenter? = null
    private var bottomBarView: View? = null
    private lateinit var activity: NewMainActivity
    private lateinit var notch: View
    private var bottomPanelView: View? = null
    private var servicesViewModel: ServicesViewModel? = null
    private var clearButton: AppCompatImageView? = null
    private var bottomOverlay: ConstraintLayout? = null

    /**
     * Pairs a location with its position in a list. The location may be null.
     */
    private class IndexedLocation(index: Int, location: LocationData?) {
        val location: LocationData?
        val index: Int

        init {
            this.index = index
            this.location = location
        }
    }

    private fun updateMapCamera(fadeIn: Boolean) {
        val latLngs = ArrayList<LatLng>()
        var currentLatLng: LatLng? = null
        val pickupLocation: LocationData? = servicesViewModel?.getCombinedLocation()?.getValue()
        if (pickupLocation?.latLng != null) {
            currentLatLng = pickupLocation.latLng
        }
        if (currentLatLng != null) {
            // The pickup goes first in the list of points to fit, ahead of any waypoints.
            latLngs.add(pickupLocation!!.latLng)
        }
        if ((combinedLocations?.size ?: 0) > 0) {
            combinedLocations?.forEach { wayPoints ->
                if (wayPoints.latLng != null && wayPoints.latLng.latitude != 0.0 && wayPoints.latLng.longitude != 0.0) {
                    latLngs.add(wayPoints.latLng)
                    if (!polyLinePath.isNullOrEmpty()) {
                        // The route polyline is decoded with precision 10, and its points are
                        // added once for each valid waypoint.
                        latLngs.addAll(PolylineDecoder.decode(polyLinePath, 10))
                    }
                }
            }
        }

        // The map padding is set only when a peek height is known. The top is padded by the panel
        // height and the bottom by the peek, so the fitted points land between the top panel and
        // the sheet.
        val peekHeight = computeSheetPeek()
        if (peekHeight != null) {
            mapController?.setPadding(20, measurePanelHeight(), 20, peekHeight)
        }

        // Fit the camera to all route points, otherwise centre it on the pickup.
        if (ListUtils.count(recentLocations) != 0) {
            if (fadeIn) {
                mapController?.let {
                    val builder = CameraUtils.Builder()
                    builder.setDuration(300)
                    builder.setPoints(latLngs)
                    builder.setPadding(10)
                    // Only the fade-in move reports its result to onMapMoved, and it is observed
                    // with this fragment as lifecycle owner.
                    it.moveCamera(builder.build())?.observe(this, Observer { state: MapMovedState? ->
                        onMapMoved(this, state)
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
            // The camera centres on the pickup only when both coordinates are non-zero. Otherwise
            // it does not move at all.
            if (pickupLatLng != null && pickupLatLng.latitude != 0.0 && pickupLatLng.longitude != 0.0) {
                mapController?.let {
                    val builder = CameraUtils.Builder()
                    builder.setDuration(300)
                    builder.setCenter(pickupLatLng)
                    // Zoom 15 is used when there are no points to fit.
                    builder.setZoom(15f)
                    it.moveCamera(builder.build())?.observe(this, Observer { state: MapMovedState? ->
                        onPickupMapMoved(this, state)
                    })
                }
            }
        }
    }

    private fun refreshServices(source: Boolean) {
        // The drop screen source is normalised before it is tracked. The Boolean parameter only
        // controls the surge flag.
        SearchAnalytics.trackSource(NetworkUtils.normalize(dropScreenSource))
        servicesViewModel?.setSurgeShown(source)
    }

    /**
     * Every view lookup must run before the sheet callback is registered, because the callback
     * uses notch, searchRecyclerView and confirmLocation.
     */
    fun initViews(view: View) {
        this.locationHelper = FinanceHelper()
        this.locationButton = view.findViewById(R.id.current_btn)
        this.bottomOverlay = view.findViewById(R.id.current_location_label)
        this.titleText = view.findViewById(com.visa.R.id.title)
        this.skip = view.findViewById(R.id.skip)
        this.skip.setOnClickListener(this)
        // The contact picker exists only when servicesViewModel is set. Otherwise setListener on
        // the next line does nothing.
        contactPicker = servicesViewModel?.let { ContactPicker(requireActivity(), it) }
        contactPicker?.setListener(this)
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
        zoneRecyclerView.setAdapter(locationPresenter)
        // Without an item animator, zone item updates appear without change animations.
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
        this.bottomPanelView = view.findViewById<View>(R.id.low_gps_layout)
        this.bottomBarView = view.findViewById(R.id.way_points_bottom_panel)
        clearButton = view.findViewById(R.id.reset_way_points)
        clearButton?.setOnClickListener(this)
        searchBarListener = OneLocationSearchBar.UiModel()
        this.overlayContainer = view.findViewById(R.id.pickup_confirm_notifier)
        this.keypadView = KeypadView(view, this)
        // BottomSheetBehavior.from throws IllegalArgumentException unless the result container
        // sits in a CoordinatorLayout with a bottom sheet behavior. The cast throws if that
        // behavior is not a LockableBottomSheetBehavior.
        this.bottomSheetBehavior = BottomSheetBehavior.from(searchResultContainer) as LockableBottomSheetBehavior<*>?
        bottomSheetBehavior?.setHideable(true)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Tracks whether this callback last saw the expanded state.
            private var isExpanded = false
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // These are the BottomSheetBehavior state constants: 1 dragging, 3 expanded, 4
                // collapsed, 5 hidden. Other states, such as settling, are ignored.
                when (newState) {
                    1 -> {
                        resetSearchState()
                        // The notch fades back in only if the sheet was expanded, where it had
                        // been faded out.
                        if (this.isExpanded) {
                            this.isExpanded = false
                            notch.animate().alpha(1f).start()
                        }
                    }
                    3 -> {
                        searchRecyclerView.setNestedScrollingEnabled(true)
                        notch.animate().alpha(0f).start()
                        setZoneState("places_expanded")
                        bottomSheetBehavior?.setHideable(true)
                        // Hideable with skipCollapsed false means a downward drag from expanded
                        // stops at collapsed before it can reach hidden.
                        bottomSheetBehavior?.setSkipCollapsed(false)
                        isExpanded = true
                        // At expanded, the full ratio is applied, which matches what onSlide gives
                        // at offset 1.
                        applySheetHeight(Math.round(getSheetRatio()))
                    }
                    4 -> {
                        // On the pickup review screen, collapsing acts as back, and it returns
                        // before the peek height and zone state are changed.
                        if ("pickup_review_screen".equals(getScreenName(), true)) {
                            onBackPressed()
                            return
                        }
                        searchRecyclerView.setNestedScrollingEnabled(true)
                        notch.animate().alpha(1f).start()
                        setZoneState("places_collapsed")
                        bottomSheetBehavior?.setHideable(true)
                        if (getContext() != null) {
                            bottomSheetBehavior?.setPeekHeight(NetworkUtils.dpToPx(180f).roundToInt())
                        }
                        applySheetHeight(0)
                    }
                    5 -> {
                        resetSearchState()
                        if (StringUtils.isEqual("pickup_review_screen", getScreenName())) {
                            onBackPressed()
                        } else {
                            // 0 is View.VISIBLE.
                            confirmLocation.setVisibility(0)
                            // The pending update and confirm_location state are applied only while
                            // the fragment is not being removed and not in discovery.
                            if (!isRemoving && !isInDiscovery()) {
                                setZoneState("confirm_location")
                                applyPendingUpdate()
                            }
                            applySheetHeight(0)
                        }
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // BottomSheetBehavior reports offsets below 0 while the sheet moves toward hidden.
                // The offset is clamped to 0..1, so the applied height stays between 0 and the
                // full ratio.
                var offset: Float = slideOffset
                if (offset > 1f) {
                    offset = 1f
                }
                if (offset < 0f) {
                    offset = 0f
                }
                // The NaN guard keeps roundToInt from throwing IllegalArgumentException when
                // getSheetRatio() is not a number. With offset 0.5 and a ratio of 600, the sheet
                // height becomes 300.
                if (!(getSheetRatio() * offset).isNaN()) {
                    applySheetHeight((offset * getSheetRatio()).roundToInt())
                }
            }
        })

        // The sheet starts hidden, and the first state change comes from code elsewhere.
        bottomSheetBehavior?.setState(5)
        confirmLocationLoader.setIndeterminateDrawable(
            ProgressDrawable(
                resources.getDimensionPixelSize(R.dimen.margin_3),
                resources.getColor(`in`.dortarix.hypersdk.R.color.white)
            )
        )
        // LayoutTransition.enableTransitionType needs API 16. Type 4 is CHANGING, so size changes
        // inside the zone panel animate over 200 ms.
        if (Build.VERSION.SDK_INT >= 16) {
            zoneContainer?.layoutTransition?.let {
                it.getAnimator(4).duration = 200
                it.enableTransitionType(4)
            }
        }
    }

    companion object
}
