/*
 * Shows a paged list of past bookings in a RecyclerView and opens a detail or tracking screen for
 * a tapped row. onCreateView takes the history type from the arguments, copies it to the view
 * model's fragPosition, and sets up the list. Setting up the list requests page 1 and starts
 * observing pageResult, error and loading. handleResponse turns each pageResult into adapter rows
 * and advances pageNumberLive while nextPageAvailable is true, so scrolling to the bottom can
 * request the next page. Click handlers read the tapped row back from the latest pageResult by
 * position, and onResume resets paging and refetches when cancelEnabled is true.
 */
package yoda.rearch.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.app.AccessibilityUtils
import com.lorvinor.customer.databinding.FragmentHistoryListBinding
import yoda.extensions.valueOrDefault
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.models.myrides.BookingDetailsModel
import yoda.rearch.models.myrides.MyRidesListModel
import yoda.rearch.models.myrides.RideDetailsModel
import yoda.rearch.myrides.MyRidesAnalyticsHelper
import yoda.rearch.navigation.core.data.NavDestination
import yoda.utils.ObjectsUtils.isNonNull
import yoda.utils.ObjectsUtils.isNotEmpty
import yoda.utils.ObjectsUtils.isNotEmptyList

class HistoryListFragment : BaseFragment() {
    /**
     * Created in setupRecyclerView, so every use goes through a safe call.
     */
    private var adapter: HistoryRidesAdapter? = null
    /**
     * Last tapped position; it indexes allRides and is passed to updateCancelState.
     */
    private var selectedPosition = 0
    private var historyType: String? = ""
    private lateinit var binding: FragmentHistoryListBinding

    private val viewModel: HistoryListViewModel by viewModels()

    /**
     * Positions come from the adapter and index allRides of the current pageResult directly, so
     * they assume the adapter shows that same list.
     */
    private val itemClickListener = object : HistoryItemListener {
        override fun onItemClick(position: Int) {
            // "rides" opens ride details and "package" opens parcel details; any other type
            // ignores the tap.
            historyType = viewModel.fragPosition
            if (historyType == "rides")
                openRideDetailsFlow(position)
            else if (historyType == "package") {
                openParcelDetails(position)
            }
        }

        override fun onTrackOrderClick(position: Int) {
            historyType = viewModel.fragPosition
            val bundle = Bundle()

            val response = viewModel.pageResult?.value?.peekContent()
            val bookingId = response?.rides?.allRides?.get(position)?.bookingDetails?.id
            val tenant = response?.rides?.allRides?.get(position)?.bookingDetails?.tenant

            bundle.putString("booking_id", bookingId)
            // When isNotEmpty rejects the tenant, "citytaxi" is sent in its place.
            bundle.putString("tenant", if (!isNotEmpty(tenant)) "citytaxi" else tenant)

            navigator.navigate(NavDestination.TRACK_RIDE_FROM_RIDE_LATER, bundle)
        }
    }

    /**
     * Bundle key for the outstation flag, which is added only when the ride reports one.
     */
    private val OUTSTATION_KEY = "is_outstation"

    private fun setupScrollListener() {
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Both values default to false when unset, so scrolling loads nothing until a
                // response has reported a next page.
                val nextPageAvailable = viewModel.nextPageAvailable.valueOrDefault(false)
                val loading = viewModel.loading.valueOrDefault(false)

                // Load the next page once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1) && nextPageAvailable && (!isNonNull(loading) || !loading)) {
                    // The loading check stops repeated onScrolled calls from sending a second
                    // request while one is running; handleResponse has already advanced the page
                    // number.
                    historyType?.let { viewModel.fetchPage(it) }
                }
            }
        })
    }

    /**
     * Returns without navigating unless the page, the tapped row and its car and booking details
     * all exist; -1 is RecyclerView's NO_POSITION.
     */
    private fun openParcelDetails(position: Int) {
        selectedPosition = position
        val response = viewModel.pageResult?.value?.peekContent()
        var carCategoryId: String? = null
        var bookingDetails: BookingDetailsModel? = null

        if ((selectedPosition == -1)
            || !isNonNull(response)
            || !isNonNull(response?.rides)
            || !isNotEmptyList(response?.rides?.allRides)
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition))
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition)?.carDetails)
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition)?.bookingDetails)) {
            return
        }

        response!!.rides!!.allRides!![position].apply {
            // carCategoryId stays null when the car details are not valid.
            carDetails?.let { carDetails ->
                carCategoryId = if (carDetails.isValid) carDetails.categoryId else null
            }

            bookingDetails = this.bookingDetails
        }

        // Hands the selected position to the view model before leaving; on return, onResume
        // reloads from page 1 only if cancelEnabled is true.
        viewModel.updateCancelState(selectedPosition)
        val bundle = Bundle()
        bundle.putString("car_category", carCategoryId)
        bookingDetails?.let {
            bundle.putString("booking_id", it.id)
            bundle.putString("booking_ref_no", it.referenceNumber)
        }
        navigator.navigate(NavDestination.PARCEL_DETAILS, bundle)

    }

    /**
     * Uses the same guard as openParcelDetails and also requires rideDetails; the analytics click
     * event fires only after every check passes.
     */
    private fun openRideDetailsFlow(position: Int) {
        selectedPosition = position
        val response = viewModel.pageResult?.value?.peekContent()
        var carCategoryId: String? = null
        var bookingDetails: BookingDetailsModel? = null
        var rideDetails: RideDetailsModel? = null

        if ((selectedPosition == -1)
            || !isNonNull(response)
            || !isNonNull(response?.rides)
            || !isNotEmptyList(response?.rides?.allRides)
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition))
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition)?.carDetails)
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition)?.bookingDetails)
            || !isNonNull(response?.rides?.allRides?.get(selectedPosition)?.rideDetails)) {
            return
        }

        MyRidesAnalyticsHelper.trackRideCardClick(response!!.rides!!.allRides, selectedPosition)

        response.rides!!.allRides!![position].apply {
            carDetails?.let { carDetails ->
                carCategoryId = if (carDetails.isValid) carDetails.categoryId else null
            }
            bookingDetails = this.bookingDetails
            rideDetails = this.rideDetails
        }

        viewModel.updateCancelState(selectedPosition)
        val bundle = Bundle()
        bundle.putString("car_category", carCategoryId)
        bookingDetails?.let {
            bundle.putString("booking_id", it.id)
            // Ride details send the booking type and reference under billing_ keys, where the
            // parcel flow uses booking_ref_no.
            bundle.putString("billing_type", it.type)
            bundle.putString("billing_ref_num", it.referenceNumber)
        }

        rideDetails?.let {
            bundle.putString("billing_pick_up_time", it.datetime_text)
            // A null flag adds no key at all, so the receiver sees a missing key rather than
            // false.
            it.isOutStationRide?.let { x ->
                bundle.putBoolean(OUTSTATION_KEY, x)
            }
        }

        navigator.navigate(NavDestination.RIDE_DETAILS, bundle)
    }

    /**
     * Only hides a bar that is currently visible.
     */
    private fun hideLoading() {
        if (binding.progressBar != null && binding.progressBar.visibility == View.VISIBLE) {
            binding.progressBar?.visibility = View.GONE
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = HistoryRidesAdapter(context, itemClickListener)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.itemAnimator = DefaultItemAnimator()
        AccessibilityUtils.postFocusEvent(binding.recyclerView.getChildAt(0))
        // Resets to page 1 before the first request, because handleResponse decides how to fill
        // the adapter from pageNumber.
        viewModel.pageNumberLive?.value = 1
        historyType?.let { viewModel.fetchPage(it) }
        setupScrollListener()
        // Observers are attached after the first fetch is requested, using viewLifecycleOwner so
        // they stop with the view.
        observeViewModel(viewModel)
    }

    /**
     * Fills the adapter on page 1, setting the filter type before the list.
     */
    private fun appendRides(response: MyRidesListModel?) {
        if (isNonNull(response) && isNonNull(response)) {
            response?.rides?.let {
                if (isNotEmptyList(it.allRides)) {
                    adapter?.setFilterType(historyType)
                    adapter?.setHistoryList(it.allRides)
                }
            }
        }
    }

    private fun observeViewModel(hlm: HistoryListViewModel) {
        // peekContent reads the event without taking it, which is also how the click handlers
        // reach the same result later.
        hlm.pageResult?.observe(viewLifecycleOwner) { event -> handleResponse(event?.peekContent()) }
        hlm.error?.observe(viewLifecycleOwner) {
            showEmptyState()
        }
        // true shows the progress bar through hideLoadingIndicator; false or null hides it.
        hlm.loading?.observe(viewLifecycleOwner) {
            if (isNonNull(it) && it!!)
                hideLoadingIndicator()
            else
                hideLoading()
        }
    }

    private fun showEmptyState() {
        hideLoading()
        // An error on page 1 hides the list; a failure on a later page keeps the rows already
        // shown.
        if (viewModel.pageNumber < 2)
            binding.recyclerView.visibility = View.GONE
    }

    /**
     * Example: the first page arrives with pageNumber 1 and goes through appendRides, and with
     * nextPageAvailable true pageNumber becomes 2. The next page arrives with pageNumber 2, goes
     * through replaceRides and moves pageNumber to 3.
     */
    private fun handleResponse(response: MyRidesListModel?) {
        hideLoading()
        binding.recyclerView.visibility = View.VISIBLE
        // The status is compared with "SUCCESS" ignoring case; any other status, or a null
        // response, hides the list on page 1.
        if (isNonNull(response) && "SUCCESS".equals(response?.status, ignoreCase = true)) {
            // ridesMissingText is shown as a short toast whenever it is present, even if the page
            // has rides.
            if (activity != null && isNotEmpty(response?.ridesMissingText))
                Toast.makeText(requireActivity().applicationContext, response?.ridesMissingText, Toast.LENGTH_SHORT).show()
            if (isNonNull(response?.rides) && isNotEmptyList(response?.rides?.allRides)) {
                if (viewModel.pageNumber > 1)
                    replaceRides(response)
                else {
                    appendRides(response)
                }
                val booleanValue = viewModel.nextPageAvailable.valueOrDefault(false)
                if (booleanValue) {
                    val m = viewModel.pageNumber
                    viewModel.pageNumberLive?.setValue(m + 1)
                }
                // The footer stays shown while more pages are reported.
                adapter?.setShowFooter(booleanValue)
            } else {
                if (viewModel.pageNumber < 2) binding.recyclerView.visibility = View.GONE
            }
        } else {
            if (viewModel.pageNumber < 2) {
                binding.recyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the progress bar when it is gone; the loading observer calls this while loading is
     * true.
     */
    private fun hideLoadingIndicator() {
        if (binding.progressBar != null && binding.progressBar.visibility == View.GONE) {
            binding.progressBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the whole adapter list to this response's rides and redraws every row.
     */
    private fun replaceRides(response: MyRidesListModel?) {
        if (isNonNull(response) && isNonNull(response)) {
            if (isNonNull(response?.rides) && isNotEmptyList(response?.rides?.allRides)) {
                adapter?.setHistoryList(response?.rides?.allRides)
                adapter?.setFilterType(historyType)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHistoryListBinding.inflate(inflater, container, false)
        // A value from the arguments wins over the field, which keeps its value only when the
        // arguments have none.
        historyType = arguments?.getString("history_type") ?: historyType
        // fragPosition is set before setupRecyclerView so the first fetch and later clicks see the
        // type.
        viewModel.fragPosition = this.historyType
        setupRecyclerView()
        return binding.root
    }

    /**
     * When cancelEnabled is true, paging starts over with page 1, an empty page key and no result.
     */
    override fun onResume() {
        super.onResume()
        if (viewModel.cancelEnabled.valueOrDefault(false)) {
            viewModel.pageNumberLive?.setValue(1)
            viewModel.pageKeyLive?.setValue("")
            // The observer is active during onResume, so this runs handleResponse(null) at once
            // and hides the progress bar. The list and bar visibility are therefore set after it.
            viewModel.pageResult?.setValue(null)
            binding.recyclerView.scrollToPosition(0)
            binding.recyclerView.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            historyType?.let { viewModel.fetchPage(it) }
        }
    }

    companion object {
        fun newInstance(id: String): HistoryListFragment {
            val historyListFragment = HistoryListFragment()
            // historyType is kept in the arguments. onCreateView copies it into
            // viewModel.fragPosition, and the click handlers read it back from there.
            historyListFragment.historyType = id
            // Arguments are what onCreateView reads, and they survive fragment recreation, unlike
            // the field set above.
            historyListFragment.arguments = Bundle().apply { putString("history_type", id) }
            return historyListFragment
        }
    }
}
