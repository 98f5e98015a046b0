/*
 * Shows a consent screen filled from a ContentMetadata object and sends the toggle's state to
 * RideServiceViewModel.sendConsent when the user taps update. The calls run in a fixed order:
 * onCreateView inflates the layout and sets binding, then onViewCreated gets the activity-scoped
 * view model before bindViews fills the text and wires the buttons. Result observers are attached
 * only when update is tapped, and both are removed after the first success or error. On success,
 * the cached user profile receives the new consent state and a toggle analytics event is sent.
 * Both success and error pop the back stack.
 */
package yoda.livelocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.databinding.BottomSheetToggleBinding
import com.lorvinor.customer.model.ContentMetadata
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.ui.BackPressListener
import yoda.extensions.setDebounceClickListener
import yoda.location.LocationTracker
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.arch.EventHandler
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.RideServiceViewModelFactory
import yoda.rearch.models.BasicResponse2
import yoda.rearch.models.Insets

/**
 * contentMetadata is changed in place in handleSuccess, so any other holder of the same object
 * sees the new liveLocationSharing value.
 */
class LiveLocationConsentFragment(private val contentMetadata: ContentMetadata) : Fragment(), BackPressListener {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: BottomSheetToggleBinding
    private var defaultBounds: Insets = Insets(0, 0, 0, 0)
    /**
     * Scoped to the host activity, so other fragments of that activity see the same instance and
     * its events.
     */
    private lateinit var servicesViewModel: RideServiceViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model has to exist before bindViews, because the update click handler uses it.
        initViewModel()
        bindViews()
    }

    private fun initViewModel() {
        // The host activity must be a non-null NewMainActivity: a null activity throws
        // NullPointerException and any other activity type throws ClassCastException.
        val mainViewModel = (activity as NewMainActivity?)!!.mainViewModel
        servicesViewModel = ViewModelProvider(
            requireActivity(), RideServiceViewModelFactory(requireActivity() as AppCompatActivity, mainViewModel.mapPadding)
        ).get(RideServiceViewModel::class.java)
    }

    private fun submitLocationConsent() {
        // Observers are attached before the request goes out so its result event can be caught.
        observeViewModel()
        // The button stays disabled with its loader showing, because both outcomes close the
        // screen.
        binding.btnUpdate.isClickable = false
        binding.btnUpdate.setLoading(true)
        binding.btnUpdate.setLoaderColor(resources.getColor(R.color.dk_white))
        OLog.b("is toggle checked--" + binding.toggleSwitch.isChecked)

        // This is null when no live booking details are loaded.
        val bookingId =
            BookingRepository.getInstance().detailsLive
                ?.value?.getBookingIdForLiveLocation()

        servicesViewModel.sendConsent(
            "live_location_sharing",
            binding.toggleSwitch.isChecked,
            null, bookingId
        )
    }

    private fun bindViews() {
        binding.txtHeader.text = contentMetadata.header
        binding.txtSubHeader.text = contentMetadata.subHeader
        binding.txtBody.text = contentMetadata.text
        binding.toggleSwitch.isChecked = contentMetadata.liveLocationSharing
        binding.btnBack.setDebounceClickListener { onBackPressed() }
        binding.btnUpdate.setDebounceClickListener { submitLocationConsent() }
    }

    private fun observeViewModel() {
        // hasObservers counts observers from any owner, but removeObservers drops only this
        // fragment's own, so repeated taps never stack handlers.
        if (servicesViewModel.blockerSheetEvent.hasObservers())
            servicesViewModel.blockerSheetEvent.removeObservers(viewLifecycleOwner)
        servicesViewModel.blockerSheetEvent.observe(viewLifecycleOwner, EventObserver(EventHandler {
            handleSuccess(it)
            // Removing both observers after the first result stops later events from the shared
            // view model from reaching this fragment.
            removeObservers()
        }))

        if (servicesViewModel.blockerErrorEvent.hasObservers())
            servicesViewModel.blockerErrorEvent.removeObservers(viewLifecycleOwner)
        servicesViewModel.blockerErrorEvent.observe(viewLifecycleOwner,
            EventObserver(EventHandler {
                handleError(it)
                removeObservers()
            }))
    }

    private fun handleError(httpsErrorCodes: HttpsErrorCodes) {
        onBackPressed()
    }

    private fun handleSuccess(basicResponse: BasicResponse2) {
        // The cast throws if stateLive holds a value that is not a UserProfile; with no profile,
        // only the analytics event and the close still run.
        val customerProfileLive = BookingRepository.getInstance().stateLive.value as UserProfile?
        if (customerProfileLive != null) {
            contentMetadata.liveLocationSharing = binding.toggleSwitch.isChecked
            customerProfileLive.liveLocationMetaData = contentMetadata
        }

        val currentLocation = LocationTracker.INSTANCE.currentLocation().value
        // Missing coordinates fall back to 0.0, so the event records "0.0" rather than "NA" for an
        // unknown location.
        var lastLatitude = currentLocation?.latitude ?: 0.0
        var lastLongitude = currentLocation?.longitude ?: 0.0

        LiveLocationAnalytics.trackDeviceLocationToggle(lastLatitude, lastLongitude, "SETTINGS", binding.toggleSwitch.isChecked)
        onBackPressed()
    }

    private fun removeObservers() {
        servicesViewModel.blockerSheetEvent.removeObservers(viewLifecycleOwner)
        servicesViewModel.blockerErrorEvent.removeObservers(viewLifecycleOwner)
    }

    override fun onBackPressed(): Boolean {
        // With no fragment manager, for example when detached, it returns false and leaves the
        // back press to the caller.
        fragmentManager?.let {
            it.popBackStack()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching to container, and binding is bound to that same
        // view.
        return inflater.inflate(R.layout.live_location_consent_layout, container, false).also {
            binding = BottomSheetToggleBinding.bind(it)
        }
    }
}
