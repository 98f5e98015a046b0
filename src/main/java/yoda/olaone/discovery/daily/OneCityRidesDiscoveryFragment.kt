/*
 * Renders a drop search bar for daily rides and fills it with frequent drops from a
 * fragment-scoped DiscoveryViewModel, then turns taps into navigation to search, favourites or the
 * category screen. onCreateView binds the views and takes the activity-scoped ServicesViewModel
 * and MainActivityViewModel, which the factory in onActivityCreated needs, so that order must
 * hold. Three observers drive reloads: each discovery state change re-renders the bar, and
 * location changes or a raised refresh flag make the view model load drops again. Tap handlers are
 * wrapped in an action handed to the parent DiscoveryFragment, which decides when to run them. A
 * chosen location is stored as the view model's single drop before the category screen opens.
 */
package yoda.olaone.discovery.daily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.R
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.DiscoveryState
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.PlaceSuggestion as Place
import com.lorvinor.customer.ui.search.PlaceLocationResolver as SearchLauncher
import com.lorvinor.customer.ui.search.SearchCallback as SearchLocationListener
import com.lorvinor.customer.ui.search.SearchLocationType

import common.analytics.search.events.SearchEvents
import yoda.extensions.StringExtensions as TextMatcher

import daltetia.olaone.OneUserInformationView
import daltetia.olaone.search.dashboard.OneSearchFrequentList
import daltetia.search.dashboard.OneDashboardSearchBar

import quanolor.functional.Action as CameraCallback

import yoda.rearch.core.rideservice.discovery.DiscoveryFragment
import yoda.olaone.discovery.utils.PlaceTypeUtils
import yoda.olaone.rideservice.favourite.FavouriteType
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.core.rideservice.favourite.FavouriteFragment
import yoda.rearch.core.rideservice.search.SearchNavigator
import yoda.rearch.core.rideservice.search.SearchTracker
import yoda.rearch.models.FrequentDrop
import yoda.rearch.models.FrequentDropsResult
import yoda.rearch.navigation.core.data.NavDestination
import yoda.utils.StringUtils

/**
 * Implements the search resolver callback, so resolved frequent drops come back through
 * onLocationResolved, and the address-selected listener used by the empty-list home layout.
 */
class OneCityRidesDiscoveryFragment : BaseFragment(), SearchLocationListener, OneDashboardSearchBar.OnAddressSelectedListener {

    private lateinit var dashboardSearchBar: OneDashboardSearchBar

    private lateinit var dropFtueView: OneUserInformationView
    private var searchLauncher: SearchLauncher? = null
    /**
     * Stays null until onActivityCreated, so every use goes through a safe call.
     */
    private var discoveryViewModel: DiscoveryViewModel? = null
    private lateinit var serviceVM: ServicesViewModel
    /**
     * A snapshot of the user profile read once in onCreateView; later profile changes are not seen
     * by this fragment.
     */
    private var appConfig: UserProfile? = null
    private lateinit var mainActivityVM: MainActivityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.one_city_rides_discovery_fragment, container, false)
        dashboardSearchBar = OneDashboardSearchBar(view.findViewById(com.visa.R.id.search_bar))
        dropFtueView = view.findViewById(R.id.drop_ftue_view)
        // Passes this fragment as the callback that receives resolved or failed place lookups.
        searchLauncher = SearchLauncher(activity, this, TAG)
        appConfig = BookingRepository.getInstance().getUserProfileData().value
        serviceVM = ViewModelProvider(requireActivity()).get(ServicesViewModel::class.java)
        mainActivityVM = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        observeViewModels()
        // The first render gets a null result, so the bar shows only the destination prompt, with
        // no frequent list and no home layout, until the first state arrives.
        updateDropSearchBar(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeObservers()
    }

    companion object {
        private val TAG = OneCityRidesDiscoveryFragment::class.java.simpleName

        fun newInstance(): OneCityRidesDiscoveryFragment {
            return OneCityRidesDiscoveryFragment()
        }
    }
    
    private fun initViewModel() {
        // Scoped to this fragment, so the view model is rebuilt with a new fragment instance but
        // kept across view recreation while the fragment lives.
        discoveryViewModel = ViewModelProvider(this, createViewModelFactory())
            .get(DiscoveryViewModel::class.java)
    }

    private fun observeViewModels() {
        discoveryViewModel?.getDiscoveryState()?.observe(viewLifecycleOwner, Observer { data ->
            onDiscoveryDataChanged(data)
        })
        mainActivityVM.refreshFrequentDropsData.observe(viewLifecycleOwner, Observer { data ->
            handleRefresh(data)
        })
        // Any location update reloads frequent drops; the location value itself is not used by the
        // handler.
        serviceVM.combinedLocation.observe(viewLifecycleOwner, Observer { onLocationChanged(it as LocationData) })
    }
    private fun removeObservers() {
        discoveryViewModel?.getDiscoveryState()?.removeObservers(this)

    }

    private fun onDiscoveryDataChanged(state: DiscoveryState?) {
        // Combines the last daily drop for the current combined location with the new state to get
        // the list to show.
        val frequentDropsResult = discoveryViewModel?.getFrequentDrops(
            discoveryViewModel?.getSearchRepository()?.getLastDrop(requireContext(), (serviceVM.combinedLocation.value as LocationData?), "daily"),
            state
        )
        dashboardSearchBar.render(OneDashboardSearchBar.State.Drop, buildSearchBarConfig(frequentDropsResult))
        // Analytics fire whenever the result and its list are non-null, including an empty list.
        frequentDropsResult?.frequentDropsList?.let { DiscoveryAnalytics.trackFrequentDropsShown(it) }
        showDropFtue()

    }
    /**
     * Same render path as onDiscoveryDataChanged, but takes a ready result instead of computing
     * one.
     */
    private fun updateDropSearchBar(frequentDropsResult: FrequentDropsResult?) {
        dashboardSearchBar.render(OneDashboardSearchBar.State.Drop, buildSearchBarConfig(frequentDropsResult))
        frequentDropsResult?.frequentDropsList?.let { DiscoveryAnalytics.trackFrequentDropsShown(it) }
        showDropFtue()
    }


    private fun buildSearchBarConfig(
        result: FrequentDropsResult?
    ): OneDashboardSearchBar.UiModelInfo {
        return OneDashboardSearchBar.UiModelInfo().apply {
            dropInfo = OneDashboardSearchBar.UiModelInfo.AddressUiModel().apply {
                address = requireContext().getString(R.string.search_destination)
                callback = object : OneDashboardSearchBar.OnCallbackListener {
                    override fun onCallback() {
                        forwardToParent(CameraCallback {
                            forwardSearch("drop")
                        })
                    }
                }
            }
            // A non-empty list shows frequent items; an empty list shows the home layout when
            // isAddAdressEnabled is set and routes its taps to onAddressSelected; a null result
            // leaves both unset.
            result?.let {
                if (it.frequentDropsList.isNotEmpty()) {
                    frequentInfo = buildFrequentDropsList(it.frequentDropsList)
                } else {
                    showHomeLayout = it.isAddAdressEnabled
                    addressListener = this@OneCityRidesDiscoveryFragment
                }
            }
        }
    }


    private fun buildFrequentDropsList(frequentDrops: List<FrequentDrop>): OneSearchFrequentList.FrequentInfo {
        return OneSearchFrequentList.FrequentInfo().apply {
            itemClickListener = object : OneSearchFrequentList.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    forwardToParent(CameraCallback {
                        // Guards against an invalid list and a position of -1 before indexing.
                        if (StringUtils.isValidList(frequentDrops) && position != -1) {
                            // Coordinates count as known when either one is positive, e.g. lat
                            // 12.9, lng 77.6 opens the category screen directly, while 0.0, 0.0
                            // goes through place resolution instead.
                            if (frequentDrops[position].lat > 0.0 || frequentDrops[position].lng > 0.0) {

                                val latLng = LatLng(
                                    frequentDrops[position].lat,
                                    frequentDrops[position].lng
                                )
                                val frequentDrop = frequentDrops[position]
                                val address = frequentDrop.address
                                val type: SearchLocationType = PlaceTypeUtils.getLocationType(frequentDrop.type)
                                // The drop's name is carried only when it is a valid string;
                                // otherwise an empty name is passed.
                                if (StringUtils.isValidString(frequentDrop.name)) {
                                    forwardLocation(
                                        LocationData(
                                            address, latLng,
                                            frequentDrop.name,
                                            frequentDrop.isFavourite, false, type, frequentDrop.placeId
                                        )
                                    )
                                } else {
                                    forwardLocation(
                                        LocationData(
                                            address, latLng, "",
                                            frequentDrop.isFavourite, false, type, frequentDrop.placeId
                                        )
                                    )
                                }
                                DiscoveryAnalytics.trackFrequentDropClick(frequentDrop, position)
                            } else {
                                // Marks the place as popular when its type matches the
                                // popular-places label, which onLocationResolved later uses to
                                // keep the name.
                                val isPopularLocation =
                                    TextMatcher.matches("POPULAR PLACES", frequentDrops[position].type)
                                // The result arrives asynchronously through onLocationResolved or
                                // onLocationFailed rather than being returned here.
                                searchLauncher?.resolve(
                                    Place(
                                        frequentDrops[position].id,
                                        frequentDrops[position].address,
                                        frequentDrops[position].name, null,
                                        frequentDrops[position].placeId, isPopularLocation
                                    ),
                                    "frequentDropClick",
                                    2
                                )
                            }
                        }
                    })
                }

            }
            // Items are rebuilt from scratch on every render in the same order as the drops list,
            // so a clicked position indexes the matching drop.
            items = ArrayList<OneSearchFrequentList.FrequentInfo.FrequentItem>()
            val size = frequentDrops.size
            if (size > 0) {
                for (i in 0 until size) {
                    val recentItem = frequentDrops[i]
                    val info = OneSearchFrequentList.FrequentInfo.FrequentItem().apply {
                        label = com.lorvinor.customer.utils.StringUtils.valueOrDefault(recentItem.displayAddress, "")
                        // Drops with a null or empty type get the icon for the recent type.
                        id = PlaceTypeUtils.getIconId(
                            if (recentItem.type != null && !recentItem.type
                                    .isEmpty()
                            ) recentItem.type else "RECENT"
                        )
                        isRecent = true
                    }

                    items?.add(info)
                }
            }
        }
    }

    private fun openSearchScreen(type: String) {
        // Starts from drop-destination search arguments and adds waypoint, source, next-screen,
        // service and skip settings.
        val arguments = SearchNavigator.pickupDropDestinationArgs(null)
        appConfig?.let {
            // A null waypoint state counts as disabled.
            arguments.putBoolean("is_way_points_supported", it.wayPointsEnabledState == true)
        }
        arguments.putString(
            "source_screen",
            "discovery_screen"
        )
        arguments.putString("next_screen", "category_screen")
        arguments.putString(
            "service_type",
            "p2p"
        )

        addSkipArgs(arguments)
        // Logged before navigation, so the event is recorded even if the navigator does not move.
        SearchEvents.onSearchOpened()

        getNavigator().navigate(
            NavDestination.SEARCH, arguments
        )
    }

    private fun openFavouriteSearch(address: String?) {
        val screen: FavouriteFragment.FavouriteSource
        val favouriteType: FavouriteType?
        if (address.equals(requireContext().getString(R.string.home))) {
            favouriteType = FavouriteType.HOME
            screen = FavouriteFragment.FavouriteSource.FROM_DISCOVERY_DROP
        } else {
            favouriteType = FavouriteType.WORK
            screen = FavouriteFragment.FavouriteSource.FROM_DISCOVERY_DROP
        }

        val arguments = SearchNavigator.favouriteArgs(null, null, screen).apply { putSerializable("favourite_type", favouriteType) }
        navToDifferentContainer(NavDestination.SEARCH,arguments)
    }

    private fun navToDifferentContainer(
        nextFragment: NavDestination,
        args: Bundle?
    ) {
        // Navigates for a result tagged with this class name and request code 1000 so the answer
        // can be routed back here.
        getNavigator().navigateForResult(
            OneCityRidesDiscoveryFragment::class.java.name,
            nextFragment,
            1000,
            args
        )
    }

    private fun openCategoryFromDrop(locationData: LocationData) {
        // Replaces the view model's drop list with just the selected location before opening the
        // category screen; setValue must run on the main thread.
        discoveryViewModel?.getDropLocations()?.setValue(arrayListOf(locationData))
        val bundle = Bundle()
        bundle.putString("service_id", "daily")
        getNavigator().navigate(NavDestination.CATEGORY_FROM_DISCOVERY, bundle)

        val destinationData = locationData.getBookingDropAddress()
        // The location type's enum name is lowercased for the tracker, so a HOME type is reported
        // as home.
        val locationType = locationData.getType().name.lowercase()
        SearchTracker.trackDropSelected("p2p", destinationData, locationType)
    }

    private fun addSkipArgs(arguments: Bundle) {
        // Skip arguments are written only when a profile exists; otherwise the search screen gets
        // no skip keys.
        if (appConfig != null) {
            arguments.putBoolean(
                "skip_enabled",
                appConfig?.isSkipDestinationEnabled != null && appConfig?.isSkipDestinationEnabled!!
            )
            arguments.putString("skip_enabled_cta", appConfig?.skipDestinationCta)
        }
    }

    /**
     * The last daily drop is read once, when the view model is first created.
     */
    private fun createViewModelFactory(): DiscoveryViewModelFactory {
        return DiscoveryViewModelFactory(
            serviceVM, mainActivityVM.refreshFrequentDropsData,
            appConfig, serviceVM.getSearchRepository().getLastDrop(
                requireContext(), (serviceVM.combinedLocation.value as LocationData?), "daily"))
    }

    private fun forwardSearch(type: String) {
        openSearchScreen(type)
    }

    private fun forwardToParent(callback: CameraCallback) {
        if (parentFragment != null) {
            // The cast requires the parent, when present, to be a DiscoveryFragment; with no
            // parent the callback is dropped and never runs.
            val parentfrag = parentFragment as DiscoveryFragment?
            parentfrag?.let { parentfrag.runAction(callback) }
        }
    }

    private fun forwardLocation(locationData: LocationData) {
        openCategoryFromDrop(locationData)
    }

    private fun showDropFtue() {
        // The FTUE hint appears only when a profile is loaded and its daily search FTUE flag is
        // false; nothing here hides it again.
        if (appConfig != null && !appConfig!!.oneDiscoveryDailySearchFTUX) {
            val destinationFtuxData =
                BookingRepository.getInstance().getConfigurationLive().value?.ftuxMetadata?.destinationFtuxData
            val ftuxDestination =
                destinationFtuxData?.get("daily")?.firstOrNull()
            // Uses the configured daily FTUE text when it is non-null and non-empty, otherwise the
            // bundled string.
            val text = if (ftuxDestination?.text?.isEmpty() == false) ftuxDestination?.text
            else getString(R.string.enter_drop_ftue_text)
            val imgUrl = ftuxDestination?.imgUrl
            dropFtueView.setVisibility(View.VISIBLE)
            dropFtueView.setContentWithImage(
                R.drawable.ico_error_outline_plain,
                text,
                resources.getColor(R.color.ola_black_text), imgUrl
            )
        }
    }

    fun onLocationChanged(location: LocationData) {
        discoveryViewModel?.loadFrequentDrops(true)
    }

    private fun handleRefresh(isRefresh: Boolean) {
        // Reloads once per raised flag and then clears it; the resulting false emission reaches
        // this observer again and is ignored.
        if (isRefresh == true) {
            discoveryViewModel?.loadFrequentDrops(false)
            mainActivityVM.refreshFrequentDropsData.setValue(false)
        }
    }

    override fun onLocationResolved(latLng: LatLng, place: Place) {
        val address = place.address
        val type = PlaceTypeUtils.getLocationType(place.type)
        // Popular places keep their name and set the flag that frequent drops with coordinates
        // leave false; other places open with an empty name.
        if (place.isPopularLocation) {
            openCategoryFromDrop(LocationData(address, latLng, place.name, false, true , type, place.placeId))
        } else {
            openCategoryFromDrop(LocationData(address, latLng, "", false, false , type, place.placeId))
        }
    }

    /**
     * A failed resolution leaves the screen unchanged.
     */
    override fun onLocationFailed() {
    }

    override fun onAddressSelected(label: String?) {
        // A null label is ignored, so no favourite search opens.
        label?.let { openFavouriteSearch(it) }
    }

}
