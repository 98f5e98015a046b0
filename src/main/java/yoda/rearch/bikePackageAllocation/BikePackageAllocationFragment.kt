package yoda.rearch.bikePackageAllocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.BikePackageAllocationBinding
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.models.allocation.RetryCancelResponse
import yoda.rearch.models.allocation.RetryModel
import yoda.rearch.models.track.TrackResponseModel
import yoda.rearch.navigation.core.data.NavDestination

/**
 * Parcel (bike package) allocation screen (NavDestination.BIKE_PACKAGE_ALLOCATION): shows the
 * booked parcel's addresses and fare while a rider is searched, lets the user cancel, and opens
 * track ride once the booking is allocated.
 */
class BikePackageAllocationFragment : BaseFragment() {

    private var binding: BikePackageAllocationBinding? = null
    private var viewModel: AllocationViewModel? = null
    private var messageDialog: BottomSheetMessageDialog? = null
    private var bookingId: String? = null
    private var tenant: String? = null
    private var category: String? = null
    private var trackOpened = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewBinding = BikePackageAllocationBinding.inflate(inflater, container, false)
        binding = viewBinding
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rideService = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel::class.java)
        val model = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AllocationViewModel(rideService) as T
            }
        }).get(AllocationViewModel::class.java)
        viewModel = model

        val args = arguments
        bookingId = args?.getString("booking_id")
        tenant = args?.getString("tenant")
        category = rideService.categoryLive.value?.catId
        binding?.run {
            collectAddress.text = args?.getString("pickup_address")
            deliverAddress.text = args?.getString("drop_address")
            tvTotalFare.text = args?.getString("fare_text")
            progressBar.visibility = View.VISIBLE
            navigationIcon.setOnClickListener { activity?.onBackPressed() }
            cancelLayout.setOnClickListener { cancelBooking() }
        }

        model.getRetryModelLiveData().observe(viewLifecycleOwner) { onRetryModel(it) }
        model.getTrackLiveData().observe(viewLifecycleOwner) { onTrackResponse(it) }
        model.getErrorLiveData().observe(viewLifecycleOwner) { onError(it) }
        model.getCancelResponseLiveData().observe(viewLifecycleOwner) { onCancelled(it) }
        model.initialize(bookingId, category, tenant, false)
        model.trackBooking()
    }

    private fun onRetryModel(retryModel: RetryModel?) {
        if (retryModel == null) return
        binding?.tvDelivering?.text = retryModel.message
        if ("ALLOCATED".equals(retryModel.bookingState, ignoreCase = true)) {
            viewModel?.trackBooking()
        }
    }

    /**
     * Track ride opens once, when the booking has left the allocation states.
     */
    private fun onTrackResponse(response: TrackResponseModel?) {
        val state = response?.bookingDetails?.bookingState ?: return
        if (trackOpened || ALLOCATION_STATES.any { it.equals(state, ignoreCase = true) }) return
        trackOpened = true
        binding?.progressBar?.visibility = View.GONE
        val bundle = Bundle()
        bundle.putString("booking_id", bookingId)
        bundle.putString("tenant", tenant)
        bundle.putString("key_requested_category", category)
        navigator.navigateWithBundle(NavDestination.TRACK_RIDE, bundle)
    }

    /** The states of a booking still being allotted, as discovery reopens this screen for them. */
    private val ALLOCATION_STATES = listOf("RETRY", "RE_ALLOTMENT", "PRE_AUTH_IN_PROGRESS")

    private fun cancelBooking() {
        binding?.progressBar?.visibility = View.VISIBLE
        viewModel?.reportCancel("user_cancelled", null)
        viewModel?.cancelAllocation()
    }

    private fun onCancelled(response: RetryCancelResponse?) {
        if (response == null) return
        binding?.progressBar?.visibility = View.GONE
        activity?.onBackPressed()
    }

    private fun onError(error: HttpsErrorCodes?) {
        if (error == null || !isAdded) return
        binding?.progressBar?.visibility = View.GONE
        val dialog = messageDialog ?: BottomSheetMessageDialog(requireContext()).also { messageDialog = it }
        dialog.showOkMessage(error.header ?: getString(R.string.generic_failure_header),
            error.text ?: getString(R.string.generic_failure_desc))
    }

    override fun onDestroyView() {
        messageDialog?.dismissDialog()
        binding = null
        super.onDestroyView()
    }
}
