/*
 * onViewCreated builds a payment manager and the category view model and copies the arguments into
 * the model. It then fills in the addresses, the contents chips and the booking button before it
 * observes errors and allocation events. A tap on the button shows loading, stores the parcel's
 * order metadata on the model and calls refreshCategory. The outcome comes back in one of two
 * ways: an allocation success navigates on, while a failure or an error code resets the button
 * text and shows a message sheet. The binding lives from onCreateView to onDestroyView, and
 * helpers that need it return early when it is null.
 */
package yoda.rearch.bikePackage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.BikePackageBookingBinding
import com.lorvinor.customer.databinding.BikePackageContentsChipBinding
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import daltetia.confirmation.AmountCtaSection
import daltetia.confirmation.BookingCta
import daltetia.confirmation.BookingCtaFactory
import daltetia.model.CategoryInfo
import org.parceler.Parcels
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.category.factory.CategoryViewModelFactory
import yoda.rearch.core.arch.EventHandler
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.models.CategoryMetadata
import yoda.rearch.models.allocation.AllocationFailureResponse
import yoda.rearch.models.allocation.AllocationModel
import yoda.rearch.models.booking.CreateBookingRequest
import yoda.rearch.models.pricing.RouteMetadata
import yoda.rearch.navigation.core.data.NavDestination
import com.lorvinor.customer.payments.models.InstrumentItem
import yoda.rearch.payment.PaymentListener
import yoda.rearch.payment.PaymentManager
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager

/**
 * Parcel (bike package) booking screen, opened from the category screen with the pickup and drop
 * locations, route and category metadata, the selected category and its fare id. The user picks
 * what the parcel holds and books; a successful allocation opens BIKE_PACKAGE_ALLOCATION.
 */
class BikePackageBookingFragment : BaseFragment() {

    /**
     * Null before onCreateView and after onDestroyView; every use goes through a safe call or an
     * early return.
     */
    private var binding: BikePackageBookingBinding? = null
    private var viewModel: BikeCategoryViewModel? = null
    /**
     * Null until bindCta runs. A payment callback that arrives before then leaves the button
     * untouched, because of the safe call.
     */
    private var bookingCta: BookingCta? = null
    /**
     * Created by the first showMessage call and reused for later messages; onDestroyView dismisses
     * it.
     */
    private var messageDialog: BottomSheetMessageDialog? = null
    private val specificationsAdapter = BikePackageFitSpecificationsAdapter()

    /**
     * The payment sheet's callbacks: a chosen instrument lets booking go on; its screens open
     * through the navigator.
     */
    private val paymentListener = object : PaymentListener {
        // Any selection enables the button, whatever the instrument or bundle, including null.
        override fun onInstrumentSelected(instrument: InstrumentItem?, bundle: Bundle?) {
            bookingCta?.setCtaEnabled(true)
        }

        // Removing an instrument leaves the button's enabled state as it was.
        override fun onInstrumentRemoved(instrument: InstrumentItem?) {
        }

        override fun onNavigate(destination: NavDestination, args: Bundle?) {
            navigator.navigateWithBundle(destination, args)
        }

        // Sets the button directly, so a later selection or change can enable it again.
        override fun onEnabledChanged(enabled: Boolean) {
            bookingCta?.setCtaEnabled(enabled)
        }
    }

    /**
     * Gives code outside the instance a static way to reach the private showError. That method
     * also does nothing when the fragment is no longer added.
     */
    companion object {
        /**
         * Shows the server's error for a failed request; a null value shows nothing.
         */
        @JvmStatic
        fun handleHttpsErrorCodes(fragment: BikePackageBookingFragment, httpsErrorCodes: HttpsErrorCodes?) {
            fragment.showError(httpsErrorCodes)
        }
    }

    /**
     * Inflated without attaching to the container, because the fragment framework adds the
     * returned root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewBinding = BikePackageBookingBinding.inflate(inflater, container, false)
        binding = viewBinding
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity get this same instance.
        val rideService = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel::class.java)
        val paymentManager = PaymentManager.Builder()
            .setAllowSaved(true)
            .setAllowCards(true)
            .setAllowWallets(true)
            .setAllowUpi(true)
            .setAllowOffers(true)
            .setSourceScreen("category")
            .setShowCoupon(true)
            .setNavigator(navigator)
            .build3(rideService, requireActivity(), paymentListener, true, true)
        // The cast throws if the factory returns anything other than a BikeCategoryViewModel for
        // the "bike_package" key.
        val model = CategoryViewModelFactory.createViewModel(
            "bike_package", this, paymentManager, rideService, navigator,
            PickupDirectionNoteManager.getInstance(requireContext()), arguments
        ) as BikeCategoryViewModel
        viewModel = model
        // Must run before bindAddresses, which reads the pickup and drop addresses from the model
        // that this step fills.
        readArguments(model)
        bindAddresses()
        bindContents(model)
        bindCta(model)

        binding?.navigationIcon?.setOnClickListener { activity?.onBackPressed() }
        // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // is added again with the next view.
        model.errorCodes.observe(viewLifecycleOwner, ErrorCodesObserver(this))
        model.getAllocationSuccess().observe(viewLifecycleOwner,
            EventObserver<AllocationModel>(EventHandler<AllocationModel> { onAllocated(it) }))
        model.getAllocationFailure().observe(viewLifecycleOwner,
            EventObserver<AllocationFailureResponse>(EventHandler<AllocationFailureResponse> { onAllocationFailed(it) }))
        model.observeViewModel()
    }

    /**
     * Without arguments, nothing is set on the model.
     */
    private fun readArguments(model: BikeCategoryViewModel) {
        val args = arguments ?: return
        model.setPickupLocation(Parcels.unwrap<LocationData>(args.getParcelable("pickup_location")))
        model.setDropLocation(Parcels.unwrap<LocationData>(args.getParcelable("drop_location")))
        // the booking's state (CategoryBaseViewModel.saveState, which hands it to the allocation) reads these two
        model.pickupLocationLive.value = model.getPickupLocation().value
        model.dropLocationLive.value = model.getDropLocation().value
        model.setRouteMetadata(Parcels.unwrap<RouteMetadata>(args.getParcelable("route_metadata")))
        model.setCategoryMetadataMap(Parcels.unwrap<HashMap<String, CategoryMetadata>>(args.getParcelable("category_metadata")))
        // A missing category gives a null service id through the safe call.
        model.setServiceId(Parcels.unwrap<CategoryInfo>(args.getParcelable("selected_category_info"))?.catId)
        model.setFareId(Parcels.unwrap<String>(args.getParcelable("fare_id")))
    }

    private fun bindAddresses() {
        val viewBinding = binding ?: return
        val model = viewModel ?: return
        // A missing location leaves the address text empty.
        viewBinding.collectAddress.text = model.getPickupLocation().value?.address
        viewBinding.deliverAddress.text = model.getDropLocation().value?.address
    }

    /**
     * One chip per parcel content from the category config; the checked chip is the selected item.
     */
    private fun bindContents(model: BikeCategoryViewModel) {
        val viewBinding = binding ?: return
        // Cleared first so that binding again does not add a second set of chips.
        viewBinding.parcelContentsList.removeAllViews()
        for (item in model.buildCategoryItems()) {
            val chip = BikePackageContentsChipBinding.inflate(layoutInflater, viewBinding.parcelContentsList, false).root
            chip.id = View.generateViewId()
            chip.text = item.title
            // A null checked flag counts as unchecked.
            chip.isChecked = item.checked == true
            if (item.iconUrl != null) {
                // Loads an icon only for items with a URL, and passes the chip's start and end
                // padding to the target.
                Glide.with(chip).load(item.iconUrl).into(ChipIconTarget(chip, chip.chipStartPadding.toInt(), chip.chipEndPadding.toInt()))
            }
            chip.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    model.setSelectedItem(item)
                }
                // The free-text box shows only while a chip whose id enables open text is checked;
                // unchecking any chip hides it.
                viewBinding.otherContentTextHolder.visibility =
                    if (checked && model.isOpenTextEnabled(item.id)) View.VISIBLE else View.GONE
            }
            // isChecked was set before the listener was attached, so the listener never saw the
            // initial state; a pre-checked item is selected here by hand.
            if (chip.isChecked) {
                model.setSelectedItem(item)
            }
            viewBinding.parcelContentsList.addView(chip)
        }
        viewBinding.fitTheseSpecificationsList.layoutManager = LinearLayoutManager(context)
        viewBinding.fitTheseSpecificationsList.adapter = specificationsAdapter
        specificationsAdapter.setItems(model.getBenefitPoints())
        // When there is no config, the checkbox keeps its text and state from the layout.
        model.getCheckBoxConfig()?.let {
            viewBinding.receiveParcelWithoutOtpCheck.text = it.text
            viewBinding.receiveParcelWithoutOtpCheck.isChecked = it.checked == true
        }
        model.getDeliveryInstructions()?.let {
            viewBinding.deliveryInstructionsTitle.text = it.text
            viewBinding.inputDeliveryInstructions.hint = it.placeholder
        }
    }

    private fun bindCta(model: BikeCategoryViewModel) {
        val viewBinding = binding ?: return
        // A new button view is created on each bind, and the previous one is removed from the
        // container below.
        val cta = BookingCtaFactory.create(
            BookingCtaFactory.Companion.TemplateType.TALL_SCREEN_WITH_PARCEL_AMOUNT.templateType,
            requireContext(), BookingCta.CtaType.BOOK
        )
        bookingCta = cta
        viewBinding.upsellCtaLayout.removeAllViews()
        viewBinding.upsellCtaLayout.addView(cta.parentView)
        // Only an amount section shows fares and the second text; other button types skip this
        // step.
        if (cta is AmountCtaSection) {
            cta.setAmount(model.getRightFareText(), model.getStrikeFareText())
            cta.setCtaText2(getString(R.string.book_now))
        }
        // Starts enabled or disabled according to pricing; the payment callbacks can change this
        // later.
        cta.setCtaEnabled(model.isPricingEnabled())
        cta.setCtaClickListener(object : BookingCta.CtaClickListener {
            override fun onCtaClick() {
                (bookingCta as? AmountCtaSection)?.showLoading()
                // The metadata is stored on the model before refreshCategory runs.
                model.setOrderMetadata(orderMetadata(model))
                model.refreshCategory()
            }
        })
    }

    /**
     * What the booking carries of the parcel: the sender and receiver as the details sheets took them, the contents
     * picked, whether the delivery asks for a code, and the instructions.
     */
    private fun orderMetadata(model: BikeCategoryViewModel) = CreateBookingRequest.OrderMetadata().apply {
        // Sender comes from the pickup location and receiver from the drop location; each is null
        // when its location or saved address metadata is missing.
        sender = contact(model.getPickupLocation().value)
        receiver = contact(model.getDropLocation().value)
        // Checked box gives false; an unchecked box, or a missing binding, gives true.
        otpRequired = binding?.receiveParcelWithoutOtpCheck?.isChecked != true
        specialInstructions = binding?.inputDeliveryInstructions?.text?.toString()
        packageType = CreateBookingRequest.PackageType().apply {
            // Null when no contents item has been selected.
            type = model.getSelectedItem()?.title
            comments = binding?.inputOtherContent?.text?.toString()
        }
    }

    /**
     * Returns null when the location or its saved address metadata is null, so the booking then
     * carries no contact for that side.
     */
    private fun contact(location: LocationData?) = location?.savedAddressMetaData?.let {
        CreateBookingRequest.SRDetails().apply { name = it.name; phone = it.phoneNumber; dialingCode = it.dialingCode }
    }

    private fun onAllocated(allocationModel: AllocationModel) {
        // Results are cleared before navigating.
        viewModel?.clearAllocationResults()
        val bundle = Bundle()
        bundle.putString("booking_id", allocationModel.getBookingId)
        bundle.putString("tenant", allocationModel.getTenant)
        // A missing location puts a null address into the bundle.
        bundle.putString("pickup_address", viewModel?.getPickupLocation()?.value?.address)
        bundle.putString("drop_address", viewModel?.getDropLocation()?.value?.address)
        bundle.putString("fare_text", viewModel?.getRightFareText())
        navigator.navigateWithBundle(NavDestination.BIKE_PACKAGE_ALLOCATION, bundle)
    }

    private fun onAllocationFailed(failure: AllocationFailureResponse) {
        viewModel?.clearAllocationResults()
        (bookingCta as? AmountCtaSection)?.setCtaText2(getString(R.string.book_now))
        showMessage(failure.header, failure.text)
    }

    private fun showError(httpsErrorCodes: HttpsErrorCodes?) {
        // The isAdded check comes first because getString and requireContext below would throw
        // once the fragment is detached.
        if (httpsErrorCodes == null || !isAdded) return
        (bookingCta as? AmountCtaSection)?.setCtaText2(getString(R.string.book_now))
        showMessage(httpsErrorCodes.header, httpsErrorCodes.text)
    }

    private fun showMessage(header: String?, text: String?) {
        val dialog = messageDialog ?: BottomSheetMessageDialog(requireContext()).also { messageDialog = it }
        // Header and text fall back to the generic strings independently. For example, a null
        // header with server text shows the generic header above that text.
        dialog.showOkMessage(header ?: getString(R.string.generic_failure_header), text ?: getString(R.string.generic_failure_desc))
    }

    override fun onDestroyView() {
        // Dismissed before the binding is dropped so the sheet does not outlive the view. The
        // model's data is cleared here as well.
        messageDialog?.dismissDialog()
        viewModel?.clearData()
        binding = null
        // super is called last, after the fragment's own cleanup.
        super.onDestroyView()
    }
}
