/*
 * Shows a full-screen, non-cancelable dialog that offers ways to continue when GPS is unavailable:
 * manual pickup entry, a nudge CTA and a list of cached pickup suggestions. onCreateView reads the
 * deep-link landing page, tracks the shown event and resolves the activity-scoped
 * MainActivityViewModel. Only then does it build the views, because the adapter setup reads that
 * view model. The dialog does not act on user choices itself but posts them to actionLiveData as
 * NoGpsAction values for the host to observe. Suggestions arrive through
 * NoGpsCache.suggestionsLiveData, and in the offline_auto landing flow the manual entry is hidden
 * and suggestion taps only show a toast.
 */
package yoda.nogps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.m4b.maps.model.LatLng
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.ui.search.SearchLocationType
import com.lorvinor.customer.model.SearchResult
import com.lorvinor.customer.model.SearchResultResponse
import com.lorvinor.customer.model.PlaceSuggestion
import daltetia.gps.BlackNudgeLayout
import quanolor.clicklistener.DebounceClickListener
import yoda.extensions.isSameAs
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.rideservice.search.SearchCallback
import yoda.rearch.core.rideservice.search.SearchResultsAdapter
import yoda.utils.ObjectsUtils

class NoGpsBlockerDialog : DialogFragment(), DebounceClickListener {

    /**
     * View references are looked up in createView and stay null until then, which is why every use
     * goes through a safe call.
     */
    private var enterPickupText: AppCompatTextView? = null
    private var pickupContainer: ConstraintLayout? = null
    private var separatorView: View? = null
    private var suggestionsList: RecyclerView? = null
    private var nudgeLayout: BlackNudgeLayout? = null
    private var resultsAdapter: SearchResultsAdapter? = null
    private var setPickupText: AppCompatTextView? = null
    private var mainViewModel: MainActivityViewModel? = null
    /**
     * Set from the deep-link info in onCreateView and read by isAutoOfflineFlow, so it must be
     * filled before createView runs configureViews.
     */
    private var landingPage: String = ""
    /**
     * The host observes this for every user choice made in the dialog; the dialog does not
     * navigate on its own.
     */
    val actionLiveData: MutableLiveData<NoGpsAction> = MutableLiveData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the window already uses FullScreenDialogStyle when the view is
        // created.
        setStyle(
            STYLE_NORMAL,
            R.style.FullScreenDialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // This is read before trackShown and createView, because both depend on isAutoOfflineFlow.
        landingPage = DataManager.getInstance(activity).getDeepLinkInfo().getLandingPage()

        NoGpsAnalytics.trackShown(isAutoOfflineFlow)

        initViewModel()
        return createView(container)
    }

    private fun initViewModel() {
        // Scoped to the activity, so the dialog gets the host's existing instance rather than a
        // new one of its own.
        mainViewModel = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]
    }

    /**
     * The match ignores case, so OFFLINE_AUTO also counts, while an empty landing page gives
     * false.
     */
    private val isAutoOfflineFlow: Boolean
        get() = "offline_auto".equals(landingPage, ignoreCase = true)

    private fun configureViews() {

        // In the auto-offline flow the manual pickup row is hidden and its listener cleared, so
        // deBounceOnClick never receives it.
        if (isAutoOfflineFlow) {
            enterPickupText?.visibility = View.GONE
            separatorView?.visibility = View.GONE
            pickupContainer?.visibility = View.GONE
            pickupContainer?.setOnClickListener(null)
        } else {
            enterPickupText?.visibility = View.VISIBLE
            separatorView?.visibility = View.VISIBLE
            pickupContainer?.visibility = View.VISIBLE
            pickupContainer?.setOnClickListener(this)
        }

        // The pair is message then CTA text; when findNudgePrompt returns null the layout keeps
        // whatever text it already had.
        NoGpsState.findNudgePrompt(FlowType.BLOCKER,"blocker")?.let {
            nudgeLayout?.setMessageAndCta(it.first,it.second)
        }
        nudgeLayout?.setBackground(R.drawable.bg_rounded_top_black_33)
        NoGpsAnalytics.trackNudgeShown(
            FlowType.BLOCKER.type,
            "blocker"
        )

        // Bound to viewLifecycleOwner, so the observer is removed along with the dialog's view.
        nudgeLayout?.ctaActionLiveData?.observe(viewLifecycleOwner) {
            if (it) {
                actionLiveData.postValue(NoGpsAction(
                    "allow_click",
                    null
                ))
                NoGpsAnalytics.trackNudgeAction(FlowType.BLOCKER.type)
                // Clearing the flag back to false keeps a later re-delivery of the stored value
                // from posting allow_click a second time.
                nudgeLayout?.ctaActionLiveData?.setValue(
                    false
                )
            }
        }

        // A null response or an empty suggestion list leaves the adapter's current results
        // unchanged.
        NoGpsCache.suggestionsLiveData.observe(viewLifecycleOwner){ response ->
            response?.peekContent()?.pickupSuggestions?.let { list ->
                if (ObjectsUtils.isNotEmptyList(list)) {
                    resultsAdapter?.setSearchResults(
                        buildSearchResponse(list),
                        "pickup",
                        true
                    )
                }
            }
        }
    }

    private fun buildSearchResponse(placesList: ArrayList<PlaceSuggestion>): SearchResultResponse {

        val places = SearchResult()
        // The limit is the list size capped at 3, so 2 suggestions give 2 and 5 give 3. The full
        // list is still assigned to places.
        places.limit =
            if (placesList.size <= 3)
                placesList.size
            else
                3
        places.places = placesList
        places.sectionType = "places"

        // Fixed values make the response look like a successful in-house search that holds a
        // single places section.
        val searchResultResponse = SearchResultResponse()
        searchResultResponse.status = "success"
        searchResultResponse.source = "inHouse"
        searchResultResponse.requestType = "SEARCH"
        searchResultResponse.searchKeypadEnabled = true

        val searchResultWrapperArrayList = ArrayList<SearchResult>()
        searchResultWrapperArrayList.add(places)
        searchResultResponse.results = searchResultWrapperArrayList

        return searchResultResponse
    }

    private fun createView(container: ViewGroup?): View {
        val view =
            requireActivity().layoutInflater.inflate(
                R.layout.layout_no_gps_new,
                container,
                false
            )
        pickupContainer = view.findViewById(R.id.container_pickup_manually)
        enterPickupText = view.findViewById(R.id.txt_enter_pickup)
        separatorView = view.findViewById(R.id.view_separator)
        nudgeLayout = view.findViewById(R.id.nudge_layout)
        suggestionsList = view.findViewById(R.id.pickup_suggestions_list)
        setPickupText = view.findViewById(R.id.txt_set_pickup)

        // mainViewModel is already set by initViewModel here, and the flag is true only when
        // isOlaMapActive returns true.
        resultsAdapter = SearchResultsAdapter(
            context,
            "",
            mainViewModel != null && mainViewModel?.isOlaMapActive() == true
        )
        resultsAdapter?.setListener(placeClickListener)
        suggestionsList?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        suggestionsList?.adapter = resultsAdapter

        // This runs last because it toggles the views found above and feeds results into the
        // adapter.
        configureViews()

        return view
    }

    /**
     * Only the manual pickup container registers this listener, and only outside the auto-offline
     * flow.
     */
    override fun deBounceOnClick(v: View) {
        if (v.id == R.id.container_pickup_manually) {
            actionLiveData.postValue(NoGpsAction("pickup_manual", null))
            NoGpsAnalytics.trackManualPickup()
        }
    }

    /**
     * call back when an item in suggestion's list is clicked
     * */
    private val placeClickListener: SearchCallback = object : SearchCallback {
        override fun onSearchResult(place: PlaceSuggestion, position: Int, source: String) {
            // In the auto-offline flow a tap shows a toast and posts no action, so the dialog
            // stays open.
            if (isAutoOfflineFlow) {
                Toast.makeText(
                    activity,
                    resources.getString(R.string.location_setting_dialog_desc),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // A coordinate of exactly 0.0 on either axis counts as missing. For example, lat
                // 12.9 with lng 0.0 is rejected and the dialog stays open.
                if (place.lat == 0.0 || place.lng == 0.0) {
                    OLog.warn("No Gps Suggested pick up item is empty")
                    NoGpsAnalytics.trackSuggestedItemEmpty()
                } else {
                    // setValue, unlike the postValue used for the other actions, dispatches
                    // immediately, so observers see the selection before dismiss runs.
                    actionLiveData.setValue(NoGpsAction(
                        "select_suggestion",
                        LocationData(
                            place.address,
                            LatLng(place.lat, place.lng),
                            place.name,
                            place.itemType.isSameAs("FavouriteList"),
                            SearchLocationType.PICKUPPOINT,
                            place.resultType,
                            place.getType(),
                            place.placeId
                        )
                    ))
                    NoGpsAnalytics.trackSuggestedPickup()
                    dismiss()
                }
            }
        }

        override fun onClose() {

        }

        override fun getScreenSource(): String {
            return ""
        }
    }

    override fun onDestroy() {
        // Dismissing is skipped once state is saved, because a fragment transaction is not allowed
        // at that point.
        if (!isStateSaved) dismiss()
        super.onDestroy()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is silently skipped when the manager has saved state or is destroyed. Otherwise
        // the dialog is made non-cancelable, so back presses and outside taps do not close it.
        if (manager.isStateSaved || manager.isDestroyed) return
        isCancelable = false
        super.show(manager, tag)
    }

    /**
     * clickAction is pickup_manual, allow_click or select_suggestion. location is non-null only
     * for select_suggestion, where it carries the chosen pickup.
     */
    data class NoGpsAction(val clickAction: String, val location: LocationData?)
}
