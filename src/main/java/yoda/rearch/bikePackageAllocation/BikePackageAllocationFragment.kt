package yoda.rearch.bikePackageAllocation

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import yoda.rearch.models.myrides.PackageInfo
import yoda.rearch.models.track.TrackResponseModel
import yoda.rearch.navigation.core.data.NavDestination

/**
 * Parcel (bike package) allocation screen (NavDestination.BIKE_PACKAGE_ALLOCATION): shows the
 * booked parcel's addresses, sender, receiver and fare while a rider is searched, lets the user
 * cancel, and opens track ride once the booking is allocated.
 */
class BikePackageAllocationFragment : BaseFragment() {

    private var binding: BikePackageAllocationBinding? = null
    private var viewModel: AllocationViewModel? = null
    private var messageDialog: BottomSheetMessageDialog? = null
    private var bookingId: String? = null
    private var tenant: String? = null
    private var category: String? = null
    private var trackOpened = false
    private val retryHandler = Handler(Looper.getMainLooper())
    private val retryPoll = Runnable { viewModel?.sendBookingEvent(false) }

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

    /**
     * A booking still looked for is asked about again after a while, as the ride allocation screen asks; once
     * allotted (TRACK_RIDE) it is tracked. The rows show the sender and receiver the booking carries.
     */
    private fun onRetryModel(retryModel: RetryModel?) {
        if (retryModel == null) return
        binding?.tvDelivering?.text = retryModel.message
        showContacts(retryModel.booking?.packageInfo)
        retryHandler.removeCallbacks(retryPoll)
        if ("TRACK_RIDE".equals(retryModel.bookingState, ignoreCase = true)) {
            viewModel?.trackBooking()
        } else if (retryModel.continueToRetry) {
            retryHandler.postDelayed(retryPoll, RETRY_DELAY_MS)
        }
    }

    private fun showContacts(packageInfo: PackageInfo?) {
        val viewBinding = binding ?: return
        packageInfo?.sender?.let {
            viewBinding.collectName.text = it.name
            viewBinding.collectPhoneNumber.text = it.phone
        }
        packageInfo?.receiver?.let {
            viewBinding.deliverName.text = it.name
            viewBinding.deliverPhoneNumber.text = it.phone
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
        // the booking given, else the one the allocation tracks (a booking's answer may name it only in its booking)
        bundle.putString("booking_id", viewModel?.resolveBookingId())
        bundle.putString("tenant", tenant)
        bundle.putString("key_requested_category", category)
        navigator.navigateWithBundle(NavDestination.TRACK_RIDE, bundle)
    }

    /** The states of a booking still being allotted, as discovery reopens this screen for them. */
    private val ALLOCATION_STATES = listOf("RETRY", "RE_ALLOTMENT", "PRE_AUTH_IN_PROGRESS")

    /** How long a booking still looked for waits before it is asked about again. */
    private val RETRY_DELAY_MS = 5000L

    private fun cancelBooking() {
        retryHandler.removeCallbacks(retryPoll)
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
        retryHandler.removeCallbacks(retryPoll)
        messageDialog?.dismissDialog()
        binding = null
        super.onDestroyView()
    }
}
