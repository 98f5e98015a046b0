package yoda.olaone.search

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.google.android.m4b.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorvinor.customer.R
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.BackPressHandler
import com.lorvinor.customer.utils.Utils
import com.brasanix.ola_finance.utils.FinanceUtils
import daltetia.olaone.location.OneLocationSearchBar
import daltetia.olaone.widget.base.WidgetListener
import java.util.ArrayList
import kotlin.math.roundToInt
import n1.text.TextTemplate
import v2.module.common.listener.ModuleListener
import v2.text.StringUtils
import w2.callback.CameraCallback
import w2.click.DebounceClickListener
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.event.Event
import yoda.rearch.core.rideservice.favourite.FavouriteListener
import yoda.rearch.core.rideservice.search.RideServiceView
import yoda.rearch.core.rideservice.search.SearchResultListener
import yoda.rearch.core.rideservice.search.ZoneController
import yoda.rearch.map.InfoWindowAdapter
import yoda.rearch.map.InfoWindowState
import yoda.rearch.map.MapController
import yoda.rearch.map.MapController2
import yoda.rearch.map.MapMarker
import yoda.rearch.map.MarkerMover
import yoda.rearch.map.MarkerOptions2
import yoda.rearch.map.utils.CameraUpdate
import yoda.rearch.models.ScreenConfig
import yoda.rearch.models.ZoneData
import yoda.ui.LockableBottomSheetBehavior
import yoda.utils.StringUtils as ZoneStringUtils

class OneSearchFragment : BaseFragment(),
        DebounceClickListener,
        ModuleListener,
        SearchResultListener,
        WidgetListener,
        FavouriteListener,
        BackPressHandler,
        FinanceUtils.Listener {

    private var currentScreen: String = ""
    /**
     * Starts as UNSET. The zone screens read their location from this value.
     */
    private var lastScreenState: String = UNSET
    private lateinit var toolbar: View
    private lateinit var searchResultContainer: View

    private var mapController: MapController? = null
    private var searchController: ZoneController? = null
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    private var searchViewModel: LocationSource? = null

    private lateinit var confirmLocation: AppCompatTextView
    private lateinit var searchPanel: OneLocationSearchBar
    private var pickupPin: MapMarker? = null
    private var dropMarker2: MapMarker? = null

    private var overlayController: RideServiceView? = null
    private lateinit var fullEmptyView: View
    private lateinit var topBarLayout: View
    private var overlayContainer: FrameLayout? = null
    private var dataLoaded: Boolean = false
    private var zoneContainer: ViewGroup? = null
    private lateinit var zoneIntroPadding: View
    private var bottomPanelView: View? = null

    private var locationStateHolder: MapController2? = null
    private var animatedLineView: MarkerMover? = null

    private var pendingScreenState: String? = null

    companion object {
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
        private const val MOVE_TO_FINAL_POSITION = 1002
        /**
         * In dp, converted to pixels when the peek height is animated.
         */
        private const val BOTTOM_SHEET_PEEK_HEIGHT = 180f
    }

    /**
     * Pairs a position index with a possibly null location.
     */
    private class IndexedLocation(private val index: Int, private val location: LocationData?) {
        fun getIndex() = index
        fun getLocation() = location
    }

    private fun buildCurrentLocationTooltip(e: InfoWindowAdapter): View = layoutInflater.inflate(
            R.layout.snap_location_tooltip_template,
            null
    ).apply {
        (this.findViewById<View>(R.id.linear_root) as ConstraintLayout).setPadding(0, -8, 0, 0)
        this.findViewById<View>(R.id.tooltip_message).let { textView ->
            (textView as AppCompatTextView).run {
                text = requireContext().getString(R.string.current_location_tooltip)
                // Applying the text appearance resets the text colour, so the white colour must be
                // set after it.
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

    private fun setDropMarker(view: MapMarker) {
        dropMarker2 = view
    }

    private fun animateToLocation(lng: LatLng) {
        // Zoom 16 over 300 ms.
        animateCamera(lng, 16f, 300)
    }

    private fun animateCamera(latLng: LatLng, f: Float, duration: Int) {
        mapController?.let { controller ->
            controller.updateCamera(CameraUpdate.Builder().apply {
                this.setTarget(latLng)
                this.setAnimate(true)
                this.setDuration(duration)
                this.setZoom(f)
            }.build())
        }
    }

    private fun animateCameraToBounds(position: LatLng, boundsList: List<LatLng>, duration: Int) {
        mapController?.let { controller ->
            controller.updateCamera(CameraUpdate.Builder().apply {
                this.setTarget(position)
                this.setBounds(boundsList)
                // 20 dp of padding around the bounds so edge points are not clipped.
                this.setPadding(Utils.convertDpToPixel(20f, context).toInt())
                this.setAnimate(true)
                this.setDuration(duration)
            }.build())
        }
    }

    private fun showRouteAndRideService(
            location: LatLng?,
            boundsList: ArrayList<LatLng>,
            loc: LatLng?,
            screenConfig: ScreenConfig?,
            position: LatLng?
    ) {
        // The existing pin view is refreshed before the camera moves.
        if (ZoneStringUtils.isValid(pickupPin)) {
            pickupPin?.applyToView { view ->
                onMarkerView(view)
            }
        }
        location?.let {
            animateCameraToBounds(it, boundsList, 1000)
        }
        // The 1000 ms delay matches the 1000 ms bounds animation above, so the overlay appears
        // once the camera settles.
        handler.postDelayed({
            showRideServiceView(loc, screenConfig, this, position)
        }, 1000L)
    }

    private fun showRideServiceView(
            position: LatLng?,
            screenConfig: ScreenConfig?,
            fragment: OneSearchFragment,
            location: LatLng?
    ) {
        // The first argument is drawn as the pickup marker. The last one is passed through to
        // showPickupMarker as the route start.
        position?.run { showMarker(this, PICKUP) }

        screenConfig?.run {
            overlayController = RideServiceView(requireContext(), this)
            overlayController?.getView()?.run {
                overlayContainer?.removeAllViews()
                overlayContainer?.addView(this)
                overlayContainer?.visibility = View.VISIBLE
            }
        }

        // A further 300 ms, so the pickup pin and route arrive about 1300 ms after
        // showRouteAndRideService is called.
        handler.postDelayed({
            fragment.showPickupMarker(location, position, screenConfig)
        }, 300L)
    }

    private fun showPickupMarker(location: LatLng?, position: LatLng?, screenConfig: ScreenConfig?) {
        // The route is drawn only when both points exist. The marker below is still added even if
        // position is null.
        if (ZoneStringUtils.isValid(location) && location != null && position != null) {
            showRoute(location, position)
        }
        // Zoom animation is stopped before the new marker is placed.
        stopZoomAnimation()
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
        // A failed or invalid add leaves the previous pickupPin in place.
        if (ZoneStringUtils.isValid(data)) {
            pickupPin = data?.value
        }
        if (ZoneStringUtils.isValid(pickupPin)) {
            mapController?.setActiveMarker(pickupPin)
        }
        mapController?.getMapEvents()?.apply {
            b(Event(true))
        }
    }

    private fun transitionToScreen(
            currentScreen: String,
            primaryCallback: CameraCallback,
            secondaryCallback: CameraCallback
    ) {
        // The branch depends on the field `this.currentScreen`, not the parameter of the same
        // name. The parameter is only the target screen passed on to the animation.
        if (DISCOVERY_SCREEN == this.currentScreen) {
            animateScreenTransition(currentScreen, primaryCallback)
        } else {
            animateSearchLayout(currentScreen, primaryCallback, secondaryCallback)
        }
    }

    private fun animateScreenTransition(currentScreen: String, callback: CameraCallback?) {
        val ypos = searchResultContainer.height.toFloat()
        val titleYPos = topBarLayout.bottom.toFloat()
        // Caps the map padding at mapBottomLimit. For example, a toolbar bottom of 240 px with a
        // limit of 200 gives 200.
        var mapBottomPadding = toolbar.bottom.takeIf { it < mapBottomLimit }
                ?: mapBottomLimit

        val intentAnimationList = ArrayList<Animator>()
        // ZONE_INTRO skips the top-bar slide and the map padding animation. Every other screen
        // gets both.
        if (!StringUtils.isEqual(ZONE_INTRO, currentScreen)) {
            intentAnimationList.apply {
                // Slides in from fully above its resting place, offset by the top bar's bottom
                // edge, down to 0.
                add(ObjectAnimator.ofFloat(topBarLayout, "translationY", -titleYPos, 0f))
                add(ObjectAnimator.ofFloat(fullEmptyView, "translationY", -titleYPos, 0f))

                // map bottom padding
                mapController?.let {
                    val paddingAnimator = ValueAnimator.ofFloat(0f, mapBottomPadding.toFloat()).apply {
                        addUpdateListener { valueAnimator ->
                            val value = valueAnimator.animatedValue as Float
                            // Only the map's bottom padding grows, from 0 to mapBottomPadding,
                            // over the animation.
                            it.setPadding(0, 0, 0, value.toInt())
                        }
                    }
                    add(paddingAnimator)
                }
            }
        }

        // Both zone screens slide the zone container up from 312 dp below its resting place.
        if (StringUtils.isEqual(ZONE_COLLAPSED, currentScreen) || StringUtils.isEqual(ZONE_INTRO, currentScreen)) {
            intentAnimationList.apply {
                zoneContainer?.let {
                    add(ObjectAnimator.ofFloat(
                            it,
                            "translationY",
                            Utils.convertDpToPixel(312f),
                            0f
                    ))
                }
            }
        }

        if (StringUtils.isEqual(PLACES_COLLAPSED, currentScreen)) {
            // Peek height is zeroed and the sheet collapsed first, so the animator below grows the
            // peek from nothing rather than jumping.
            bottomSheetBehavior?.apply {
                peekHeight = 0
                state = BottomSheetBehavior.STATE_COLLAPSED
            }
            intentAnimationList.apply {
                // Animates the peek from 0 to 180 dp, rounded to pixels. At a density of 2 that is
                // 0 to 360 px.
                ValueAnimator.ofInt(0, Utils.convertDpToPixel(BOTTOM_SHEET_PEEK_HEIGHT).roundToInt()).run {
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
                // Search results rise from one container-height below.
                add(ObjectAnimator.ofFloat(searchResultContainer, "translationY", ypos, 0f))
            }
        }

        // Posted at 500 ms, so it arrives about 200 ms after the 300 ms animator set would finish.
        handler.sendEmptyMessageDelayed(MOVE_TO_FINAL_POSITION, 500L)
        // All collected animators run together over 300 ms. The callback is attached through
        // SearchAnimationEndCallback.
        AnimatorSet().apply {
            interpolator = AccelerateInterpolator()
            duration = 300L
            playTogether(intentAnimationList)
            addListener(SearchAnimationEndCallback(callback))
            start()
        }
    }

    private fun buildEtaTooltip(e: InfoWindowAdapter, screenConfig: ScreenConfig?): View = layoutInflater.inflate(
            R.layout.snap_location_tooltip_template,
            null
    ).apply {
        (this.findViewById<View>(R.id.linear_root) as ConstraintLayout).setPadding(0, -8, 0, 0)
        this.findViewById<View>(R.id.tooltip_message).let { textView ->
            (textView as AppCompatTextView).run {
                setTextAppearance(this@OneSearchFragment.context, R.style.one_body_medium_14_black)
                // Set after setTextAppearance so the white colour overrides the style's colour.
                setTextColor(ContextCompat
                        .getColor(requireContext(), android.R.color.white)
                )

                // The walking ETA shows only when both values are valid and eta is below
                // etaThreshold. For example, eta 4 with threshold 10 fills arg_one with 4 and
                // arg_two with the walk label. Otherwise the default text is used.
                if (ZoneStringUtils.isValid(screenConfig) &&
                        ZoneStringUtils.isValid(screenConfig?.eta) &&
                        ZoneStringUtils.isValid(screenConfig?.etaThreshold) &&
                        (screenConfig?.eta ?: 0) <
                        (screenConfig?.etaThreshold ?: 0)
                ) {
                    text = TextTemplate.Builder.from(getString(R.string.string_space_string)).apply {
                        put("arg_one", screenConfig?.eta ?: 0)
                        put("arg_two", requireContext().getString(R.string.faraway_location_tooltip_walk))
                    }.format()
                    setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(),
                            R.drawable.ic_walking_man_white_small), null, null, null)

                    // Wider right and top padding than the default branch leaves room for the
                    // walking icon.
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

    private fun onPinLocationChanged(
            latLng: LatLng?,
            shouldTransit: Boolean,
            pinType: String
    ) {
        // PICKUP is always redrawn. DROP is redrawn only when no transition is pending. Any other
        // pinType is ignored.
        when (pinType) {
            PICKUP -> {
                cancelLocationAnimation()
                showPickupPin(latLng)
            }
            DROP -> {
                if (!shouldTransit) {
                    stopPanAnimation()
                    showDropPin(latLng)
                }
            }
        }
    }

    /**
     * Unknown screen names fall through and change nothing. oldScreenState is handed to the
     * per-screen handlers for restoring the previous layout.
     */
    private fun applyScreenState(oldScreenState: String, currentScreen: String, secondaryCallback: CameraCallback) {
        when (currentScreen) {
            WAY_POINTS_COLLAPSED -> {
                hideKeyboard()
                showWayPointsState(currentScreen)
                showSearchList()
            }
            ZONE_INTRO -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                confirmLocation.visibility = View.GONE
                toolbar.visibility = View.GONE
                searchPanel.visibility = View.VISIBLE
                zoneIntroPadding.visibility = View.VISIBLE
                // The location comes from the lastScreenState field, not from the arguments.
                val location = getLatLngForType(lastScreenState)
                val zoneData = searchViewModel?.getZoneData()
                // Without valid zone data, only the visibility changes above happen and no
                // transition starts.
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
                // The pickup review screen restores its own state instead of animating.
                if (PICKUP_REVIEW_SCREEN.equals(this.currentScreen, ignoreCase = true)) {
                    showPickupReviewState(oldScreenState)
                } else {
                    transitionToScreen(
                            PLACES_EXPANDED,
                            CameraCallback { this.onOldScreenRestored(this, oldScreenState) },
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
                // In low GPS, the transition waits for the bottom panel to be measured.
                if (LOW_GPS.equals(this.currentScreen, ignoreCase = true)) {
                    // The listener is added only when the panel is GONE. If it is already shown or
                    // invisible, this branch starts no transition.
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
                                    // Removed before transitioning so later layout passes do not
                                    // start the transition again.
                                    bottomPanelView?.removeOnLayoutChangeListener(this)

                                    transitionToScreen(CONFIRM_LOCATION, CameraCallback {
                                        getLatLngForType(lastScreenState)?.let { pointVal ->
                                            updateLocation(pointVal, false)
                                        }
                                        // Here currentScreen is the parameter, the target state,
                                        // not the field.
                                        notifyState(currentScreen)
                                    }, secondaryCallback)
                                }
                            }
                        })
                    }
                    // INVISIBLE rather than GONE, so the panel is laid out and gets a height while
                    // still unseen.
                    bottomPanelView?.visibility = View.INVISIBLE
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    transitionToScreen(
                            CONFIRM_LOCATION,
                            CameraCallback { onConfirmLocationShown(this, currentScreen) },
                            secondaryCallback
                    )
                }
                // Every CONFIRM_LOCATION path ends with the sheet hidden.
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
            }
            PLACES_COLLAPSED -> {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                confirmLocation.visibility = View.GONE
                transitionToScreen(
                        PLACES_COLLAPSED,
                        CameraCallback { moveToScreen(this, currentScreen) },
                        secondaryCallback
                )
            }
        }
    }
}
