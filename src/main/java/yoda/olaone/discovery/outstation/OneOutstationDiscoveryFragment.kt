/*
 * Shows a discovery screen for outstation trips with a drop search bar, a loading shimmer, a list
 * of popular destinations and an optional first-time hint. Two view models work together: the
 * activity-scoped ServicesViewModel holds the pickup location and an outstationResult LiveData,
 * and the fragment-scoped DiscoveryViewModel, built by OutstationViewModelFactory, is asked to
 * fetch discovery data for a location. Results travel from outstationResult through
 * onDiscoveryResult and updateOutstationData into setPopularPlacesData, which picks a horizontal
 * or a vertical list. When the pickup location changes, the held result is cleared and fetched
 * again. Taps on the bar or on a destination navigate on to search or to the category screen.
 */
package yoda.olaone.discovery.outstation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.search.SearchLocationType
import daltetia.olaone.DestinationSelectionView
import daltetia.olaone.OneUserInformationView
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics
import yoda.rearch.core.rideservice.search.SearchNavigator
import yoda.rearch.core.rideservice.discovery.outstation.CompactDestinationsAdapter
import yoda.rearch.core.rideservice.discovery.outstation.DestinationClickListener
import yoda.rearch.core.rideservice.discovery.outstation.PopularDestinationsAdapter
import yoda.rearch.category.outstation.OutstationApi as OutstationApiService
import yoda.rearch.category.outstation.repo.OutstationRepository
import yoda.rearch.category.core.ConsentService as AppUserService
import yoda.rearch.models.outstation.OutstationDiscoveryModel as OutstationModel
import yoda.rearch.models.outstation.DestinationItemModel as PopularDestination
import yoda.rearch.navigation.core.data.NavDestination
import yoda.utils.StringUtils
import yoda.olaone.discovery.utils.DiscoveryTracker

internal class OneOutstationDiscoveryFragment : BaseFragment(), DestinationClickListener,
    View.OnClickListener {
    /**
     * Assigned in initViews. setShimmerVisible and showDropFtue touch the lateinit views, so they
     * must not run before onCreateView.
     */
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private var popularPlacesLayout: FrameLayout? = null
    private var dropBar: DestinationSelectionView? = null
    private lateinit var dropFtueView: OneUserInformationView
    private var discoveryViewModel: DiscoveryViewModel? = null
    /**
     * Read once from the user profile LiveData in onCreateView. showDropFtue does nothing while
     * this is null.
     */
    private var discoveryConfig: UserProfile? = null
    /**
     * Last pickup location that triggered a fetch from the location observer. The field lives on
     * the fragment, not the view, so it survives view recreation and stops a refetch for the same
     * coordinates.
     */
    private var pickupLocation: LocationData? = null
    /**
     * Cached by updateOutstationData so that onDestinationClick can turn a tapped position back
     * into a destination.
     */
    private var outstationModel: OutstationModel? = null
    private var servicesViewModel: ServicesViewModel? = null

    /**
     * Must run before observeServices and the fetch in onViewCreated, because both read
     * servicesViewModel, which is set here.
     */
    private fun setupViewModels() {
        val mainActivityViewModel: MainActivityViewModel =
            ViewModelProviders.of(requireActivity()).get(MainActivityViewModel::class.java)

        // Scoped to the activity, so this instance and any result it holds are shared with the
        // activity and outlive this fragment's view.
        servicesViewModel = ViewModelProviders.of(requireActivity()).get(
            ServicesViewModel::class.java
        )

        // Scoped to this fragment. The factory hands it the shared ServicesViewModel, so its
        // fetches can report through that model.
        discoveryViewModel =
            ViewModelProviders.of(
                this,
                OutstationViewModelFactory(servicesViewModel)
            )
                .get(DiscoveryViewModel::class.java)

        // Clears any blocker info held by the shared model each time the view is set up.
        if (StringUtils.isValid(servicesViewModel)) {
            val blockerResponse = servicesViewModel?.blockerInfo
            blockerResponse?.setValue(null)
        }
    }

    private fun observeServices() {
        if (StringUtils.isValid(servicesViewModel)) {
            val listCommonLiveData = servicesViewModel?.outstationResult
            if (listCommonLiveData != null) {
                // Bound to viewLifecycleOwner, so the observer is removed when the view is
                // destroyed. On view recreation LiveData sends the held value again, which redraws
                // a cached result without a new fetch.
                listCommonLiveData.observe(viewLifecycleOwner, Observer { listPickupReviewResource ->
                    onDiscoveryResult(
                        this,
                        listPickupReviewResource
                    )
                })
            }
        }
    }

    private fun initViews(view: View) {
        dropFtueView = view.findViewById(R.id.drop_ftue_view)
        shimmerLayout = view.findViewById(R.id.shimmer_layout)
        dropBar = view.findViewById(R.id.drop_bar)
        // The drop bar is made visible and wired to onClick here, and setDrop gives it the search
        // icon and hint text.
        dropBar?.visibility = View.VISIBLE
        dropBar?.setOnClickListener(this)
        popularPlacesLayout = view.findViewById(R.id.popular_places_layout)

        dropBar?.apply {
            val destinationHintText = getString(R.string.search_destination)
            val backgroundRes = R.drawable.one_icr_search
            setDrop(backgroundRes, destinationHintText, true)
        }
    }

    /**
     * Starts or stops the shimmer animation together with its visibility, so a hidden shimmer does
     * not keep animating.
     */
    private fun setShimmerVisible(isVisible: Boolean) {
        if (isVisible) {
            shimmerLayout.startShimmer()
        } else {
            shimmerLayout.stopShimmer()
        }
        shimmerLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        if (v.id == R.id.drop_bar) {
            OutstationAnalytics.logEnterDestinationClicked()
            openSearch()
        }
    }

    /**
     * Shown only while the profile flag oneDiscoveryOutstationSearchFTUX is false. Text and image
     * come from the first "outstation" entry of the configuration's destination FTUX data.
     */
    private fun showDropFtue() {
        discoveryConfig?.let {
            if (!it.oneDiscoveryOutstationSearchFTUX) {
                val rt =
                    BookingRepository.getInstance().configurationLive.value?.ftuxMetadata?.destinationFtuxData
                val ftuxDestination = rt?.get("outstation")?.firstOrNull()
                // Falls back to the bundled string when the configured text is null or empty, for
                // example when the configuration has no "outstation" entry.
                val dropFtueText =
                    if (ftuxDestination?.text.isNullOrEmpty().not()) ftuxDestination?.text else getString(
                        R.string.enter_drop_ftue_text
                    )
                val imgUrl = ftuxDestination?.imgUrl

                dropFtueView.run {
                    visibility = View.VISIBLE
                    setContentWithImage(R.drawable.ico_error_outline_plain,
                        dropFtueText, resources.getColor(R.color.ola_black_text),
                        imgUrl )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.one_outstation_discovery_fragment,
            container, false
        )
        // Takes whatever profile value is held now and does not observe later changes.
        discoveryConfig = BookingRepository.getInstance().userProfileData.value
        initViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModels()
        observeServices()

        // Fetch discovery data only when no result is held yet
        if (StringUtils.isValid(servicesViewModel) &&
            StringUtils.isValid(
                servicesViewModel!!.outstationResult.value
            ).not()
        ) {
            setShimmerVisible(true)
            OLog.log("imt:one -> fetchOutstationDiscoveryData")
            // Passes the current combined location, which may still be null at this point.
            discoveryViewModel!!.fetchDiscoveryData(servicesViewModel!!.combinedLocation.value)
        }

        servicesViewModel?.combinedLocation?.observe(viewLifecycleOwner, object : Observer<LocationData?> {
            override fun onChanged(locationResult: LocationData?) {
                OLog.log("imt:one -> pickupMediatorLiveData.onChanged ${compareLocations(this@OneOutstationDiscoveryFragment.pickupLocation,locationResult)}")

                // Worked case: pickupLocation starts null, so the first valid location makes
                // compareLocations true, and the held result is cleared and fetched again. A later
                // emission with the same coordinates gives false and is skipped. Clearing
                // outstationResult before fetching means stale destinations are not shown for the
                // new pickup.
                if (compareLocations(this@OneOutstationDiscoveryFragment.pickupLocation,locationResult)
                    && StringUtils.isValid(this@OneOutstationDiscoveryFragment.servicesViewModel)
                    && StringUtils.isValid(locationResult)
                ) {
                    this@OneOutstationDiscoveryFragment.servicesViewModel!!.let {
                        it.outstationResult.setValue(null)
                        popularPlacesLayout?.removeAllViews()
                        this@OneOutstationDiscoveryFragment.discoveryViewModel?.fetchDiscoveryData(
                            locationResult
                        )
                        this@OneOutstationDiscoveryFragment.pickupLocation = locationResult
                        // Also stores the new pickup coordinates in the session info, but only
                        // while the fragment is attached to a context.
                        context?.let {ctx->
                            AppComponent.getInstance(ctx).getSessionInfo().pickupLatLng = locationResult?.latLng
                        }

                    }
                }
            }
        })
    }

    /**
     * itemClicked is used as an index into the cached popularDestinationList, so it must match the
     * list the adapter was built from.
     */
    override fun onDestinationClick(itemClicked: Int) {
        if (StringUtils.isValid(servicesViewModel) && StringUtils.isValid(
                outstationModel
            ) && StringUtils.isValid(outstationModel!!.popularDestinationList)
        ) {
            val data = LocationData()
            val place = outstationModel?.popularDestinationList!![itemClicked]

            // Sets the address only when the place has a non-empty name. Coordinates are always
            // taken from the place.
            if (StringUtils.isNonEmpty(place!!.name)) {
                data.mAddress = place.name
            }

            data.mLatLng = LatLng(place.lat, place.lng)

            // Stores the chosen destination in the shared model before navigating, so the category
            // screen can read it.
            servicesViewModel?.updateLastLocation(data)

            navigateToCategory()
            // tracking
            OutstationAnalytics.logPopularDestinationClicked("")
            val bookingDropAddress = data.bookingDropAddress
            val searchType = SearchLocationType.GOOGLE.name.lowercase()
            OutstationAnalytics.logDestinationEntered(
                "outstation",
                bookingDropAddress, searchType
            )
        }
    }

    /**
     *  Return true if every popular destination has an image
     */
    private fun allPlacesHaveImages(disList: List<PopularDestination>?): Boolean {
        // A null or empty list falls through to true, but setPopularPlacesData only calls this
        // once its list has passed isValid.
        if (StringUtils.isValid(disList)) {
            for (dis in disList!!) {
                if (StringUtils.isNonEmpty(dis.imageUrl).not()) {
                    return false
                }
            }
        }
        return true
    }

    private fun setPopularPlacesData(disList: List<PopularDestination>?) {
        OLog.log("imt:one -> setPopularPlacesData model_not_empty: ${StringUtils.isValid(disList)}")
        // An invalid or empty list hides the popular places area and stops the shimmer. The FTUE
        // hint is still evaluated in both branches.
        if (StringUtils.isValid(disList)) {
            val layoutInflater =
                requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent. It is attached to popularPlacesLayout further down.
            val view = layoutInflater.inflate(
                R.layout.one_outstation_popular_destination_horizontal_layout, null, false
            )
            val popularPlacesRecyclerView =
                view.findViewById<RecyclerView>(R.id.popular_destination_rv)


            val lp = dropBar?.layoutParams as FrameLayout.LayoutParams
            // Example: three destinations that all have image URLs use the horizontal image
            // adapter with a 20 margin below the drop bar. If even one lacks an image, the
            // vertical compact adapter is used with a 4 margin.
            val isHorizontal = allPlacesHaveImages(disList)
            val maxCount = disList?.size ?: 0

            if (isHorizontal) {
                val adapter = PopularDestinationsAdapter(
                    context, disList, this
                )
                popularPlacesRecyclerView.adapter = adapter
                popularPlacesRecyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                lp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dk_margin_20)
            } else {
                lp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dk_margin_4)
                popularPlacesRecyclerView.adapter = disList?.let{
                    CompactDestinationsAdapter(
                        it, this
                    )
                }
                popularPlacesRecyclerView.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }

            setShimmerVisible(false)
            // Reassigning the modified layout params makes the drop bar lay out again with the new
            // bottom margin.
            dropBar?.layoutParams = lp

            // Removing old views first means repeated results replace the list rather than
            // stacking copies.
            popularPlacesLayout?.removeAllViews()
            popularPlacesLayout?.addView(view)
            popularPlacesLayout?.visibility = View.VISIBLE

            // The count reported is capped at 3 only for the vertical list. Five vertical
            // destinations report 3, five horizontal ones report 5, and two vertical ones report
            // 2.
            DiscoveryTracker.Events.trackPopularPlacesShown(
                if(maxCount>3 && !isHorizontal) 3 else maxCount,
                isHorizontal
            )
        } else {
            setShimmerVisible(false)
            popularPlacesLayout?.visibility = View.GONE
        }
        showDropFtue()
    }

    /**
     * The "outstation" service_id tells the category destination which service the chosen drop
     * belongs to.
     */
    private fun navigateToCategory() {
        val args = Bundle()
        args.putString("service_id", "outstation")
        getNavigator().navigate(NavDestination.CATEGORY, args)
    }

    private fun openSearch() {
        // Builds search arguments with no preset location and tags them with source, next screen
        // and service type for the search screen.
        val destinationData = SearchNavigator.pickupDropDestinationArgs(null)
        destinationData.putString("source_screen", "discovery_screen")
        destinationData.putString("next_screen", "category_screen")
        destinationData.putString("service_type", "outstation")
        getNavigator().navigate(NavDestination.SEARCH, destinationData)
    }

    // Returns true when exactly one location is null or both are valid with different coordinates
    private fun compareLocations(current: LocationData?, previous: LocationData?): Boolean {
        // If both are null, this returns false. If both are non-null, the result depends on the
        // isValid checks and on the j0 and k0 fields of their latLng.
        return if ((current == null) != (previous == null)) {
            true
        } else StringUtils.isValid(current) && StringUtils.isValid(previous) &&
                (current?.latLng?.j0 != previous?.latLng?.j0 || current?.latLng?.k0 != previous?.latLng?.k0)
    }

    /**
     * Stores the model before rendering so that taps handled later see the same list that is on
     * screen.
     */
    private fun updateOutstationData(model: OutstationModel?) {
        // cache popular destinations data here for further use
        outstationModel = model
        setPopularPlacesData(outstationModel?.popularDestinationList)
    }

    companion object {
        /**
         * Takes the fragment as a parameter. Any state other than "SUCCESS" or "FAILURE", and a
         * null resource, is ignored, so the shimmer keeps running until one of those arrives.
         */
        private fun onDiscoveryResult(
            fragment: OneOutstationDiscoveryFragment,
            resource: Resource<OutstationModel, HttpsErrorCodes>?
        ) {
            if (resource != null) {
                when (resource.state) {
                    "SUCCESS" -> {
                        val data = resource.data
                        // A success with null data changes nothing on screen.
                        if (data != null) {
                            fragment.updateOutstationData(data)
                        }
                    }
                    "FAILURE" -> {
                        DiscoveryTracker.Events.trackDiscoveryFailure()
                        fragment.setShimmerVisible(false)
                        fragment.showDropFtue()
                    }
                }
            }
        }
    }

}

/**
 * Holds the shared ServicesViewModel so it can be passed into each DiscoveryViewModel it creates.
 */
private class OutstationViewModelFactory(private val servicesViewModel: ServicesViewModel?) :
    ViewModelProvider.Factory {
    /**
     * Always builds a DiscoveryViewModel, whatever modelClass is asked for, and casts it to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DiscoveryViewModel(
            buildDiscoveryRepository(),
            servicesViewModel
        ) as T
    }

    /**
     * Builds a new repository from two services created through BookingRepository, tagged with the
     * "outstation" category.
     */
    private fun buildDiscoveryRepository(): OutstationRepository {
        return OutstationRepository(
            BookingRepository.getInstance().createService(OutstationApiService::class.java),
            BookingRepository.getInstance().createService(AppUserService::class.java), "outstation"
        )
    }
}
