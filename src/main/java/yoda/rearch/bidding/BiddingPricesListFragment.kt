/*
 * Shows a dialog of bid fares as selectable chips and confirms the chosen bid. Setup reads the
 * arguments, builds a BiddingViewModel around the activity's shared RideServiceViewModel, and
 * registers observers before asking for bids. Arriving bid data fills the chips; an error either
 * opens a fare-expiry sheet or closes the dialog. Pricing events store the new fare id, refresh
 * that sheet and republish the pricing to the shared model. Confirming either returns the
 * selection through BidConfirmListener or asks the view model to update the booking's allocation,
 * and dismiss tears down the sheet and the observers.
 */
package yoda.rearch.bidding

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewmodel.CreationExtras
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.BikePackageContentsChipBinding
import com.lorvinor.customer.databinding.BiddingPricesListBinding
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.payments.utils.PaymentUtils
import com.lorvinor.customer.utils.StringUtils as DimenUtils
import org.parceler.Parcels
import yoda.extensions.hasValue
import yoda.extensions.isSameAs
import yoda.extensions.loadImageWithOptions
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.FareExpiryDialog
import yoda.rearch.analytics.BidAnalytics
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.core.rideservice.RideServiceViewModelFactory
import yoda.rearch.models.Insets
import yoda.rearch.models.bidding.BiddingData
import yoda.rearch.models.pricing.CategoryFare
import yoda.rearch.models.pricing.CategoryMap
import yoda.rearch.models.pricing.Pricing
import yoda.rearch.models.pricing.PricingResponseData
import yoda.utils.ObjectsUtils
import quanolor.clicklistener.DebounceClickListener

/**
 * Implements FareExpiryListener so that the expiry dialog's accept and cancel buttons call back
 * into onPositiveClick and onNegativeClick here.
 */
class BiddingPricesListFragment : DialogFragment(), FareExpiryDialog.FareExpiryListener {
    private lateinit var binding: BiddingPricesListBinding
    private var bookingId: String? = null
    /**
     * Starts as "0" and is overwritten by bindFares with defaultSelectionBid, which may be null. A
     * checked chip overwrites it again, and submitBid sends its value.
     */
    private var selectedBidId: String? = "0"
    /**
     * Three states: true or false after the expiry sheet's accept or cancel button, and null when
     * the sheet was closed any other way. dismissListener reads it and then resets it.
     */
    private var confirmed: Boolean? = null
    /**
     * Holds the same Bundle object as arguments, so in the category flow the caller gets the
     * original arguments plus bid_id and bid_auto_allocation.
     */
    private var fragmentArgs: Bundle? = null
    private var sourceScreen: String? = null
    private var biddingViewModel: BiddingViewModel? = null
    private var categoryId: String? = null
    /**
     * Cached CTA label from bindFares. It restores the confirm button after a chip is re-checked
     * or after a failed allocation update.
     */
    private var ctaText: String? = null
    private var requestState: Insets? = null
    private var callback: BidConfirmListener? = null
    private var fareSheet: FareExpiryDialog? = null
    /**
     * Latest bid data. Its bidFares list is indexed by the checked chip id.
     */
    private var biddingFares : BiddingData? = null
    private var pickupLocation: LocationData? = null
    private lateinit var servicesViewModel: RideServiceViewModel
    private var sheetDialog: BottomSheetDialog? = null
    /**
     * Set when the expiry sheet opens; onPricingUpdated prefers it over its own empty subtitle.
     */
    private var fareExpirySubtext: String? = null

    /**
     * Runs on every close of the expiry sheet. With confirmed still null, neither button was
     * pressed, so a dismiss is tracked. Resetting to null prepares the next showing.
     */
    private val dismissListener = DialogInterface.OnDismissListener {
        if (confirmed == null) {
            BidAnalytics.trackBidFareExpiryDismissClick()
        }
        confirmed = null
        sheetDialog?.dismiss()
    }

    interface BidConfirmListener {
        fun onBidConfirmed(data: Bundle?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No-frame style with the app's dialog theme; it must be set in onCreate, before the
        // dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BiddingPricesListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentArgs = arguments
        requestState = Insets(0, 0, 0, 0)
        // Must run before the ViewModelProviders call, because the factory below reads the
        // lateinit servicesViewModel and would throw if it were unset.
        initServicesViewModel()
        pickupLocation = Parcels.unwrap(arguments?.getParcelable("pickup"))
        val fareId: String? = arguments?.getString("fare_id")
        val waypoints: ArrayList<LocationData>? = Parcels.unwrap(arguments?.getParcelable("waypoint"))
        val pickupMode: String? = arguments?.getString("pickup_mode")
        val serviceType: String? = arguments?.getString("service_type")
        val profile: String? = arguments?.getString("profile")
        categoryId = arguments?.getString("category")
        sourceScreen = arguments?.getString("source")
        bookingId = arguments?.getString("booking_id")
        // Scoped to this fragment. The nested factory injects the activity-level services model.
        biddingViewModel = ViewModelProviders.of(
            this,
            ViewModelFactory(servicesViewModel)
        )[BiddingViewModel::class.java]
        // Created once per view, so later show and dismiss calls reuse one sheet.
        sheetDialog = BottomSheetDialog(requireActivity(),R.style.bottomSheetDialogStyle)

        // set close click listener
        binding.navigationIcon.setOnClickListener {
            dismiss()
        }
        binding.infoIcon.setOnClickListener(DebounceClickListener {
            openBidHelp()
        })
        binding.shimmerLayout.startShimmer()
        binding.shimmerLayout.visibility = View.VISIBLE

        // The confirm button stays disabled with a loader, and the content stays hidden behind the
        // shimmer, until bid data arrives.
        showLoadingState()
        binding.mainLayout.visibility = View.GONE
        observeViewModel()
        biddingViewModel?.applyBookingParams(
            bookingId,
            pickupLocation,
            fareId,
            waypoints,
            pickupMode,
            serviceType,
            profile,
            categoryId,
            sourceScreen
        )
        // Also called again from onPositiveClick after the user accepts a refreshed fare.
        biddingViewModel?.fetchBids()
        binding.ctaBtnConfirm.setOnClickListener {
            submitBid()
        }
    }

    private fun initServicesViewModel() {
        // Assumes the host is NewMainActivity; any other host fails this cast. Using the activity
        // as the owner gives the RideServiceViewModel instance that the rest of that activity
        // uses.
        servicesViewModel = (activity as NewMainActivity).mainViewModel.run {
            ViewModelProvider(
                requireActivity(),
                RideServiceViewModelFactory(requireActivity() as AppCompatActivity, mapPadding)
            )[RideServiceViewModel::class.java]
        }
    }

    /**
     * The chip id is the index into bidFares, which the chip group listener relies on. Width is a
     * third of the screen minus dpToPx(64f), and height is half of that. Example: if dpToPx(64f)
     * gives 192 on a 1080 px screen, each chip is (1080 - 192) / 3 = 296 px wide and 148 px high.
     */
    private fun createFareChip(label: String, index: Int, isDefault: Boolean): Chip {
        val chipBinding = BikePackageContentsChipBinding.inflate(layoutInflater)
        val chip = chipBinding.root.apply {
            text = label
            id = index
            textSize = 14f
            typeface = ResourcesCompat.getFont(requireContext(), R.font.roboto_regular)
            isChecked = isDefault
            chipStartPadding =
                resources.getDimensionPixelSize(R.dimen.dk_margin_6).toFloat()
            chipEndPadding = resources.getDimensionPixelSize(R.dimen.dk_margin_6).toFloat()
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            layoutParams = LinearLayout.LayoutParams(
                (getScreenWidth() - DimenUtils.dpToPx(64f).toInt()) / 3,
                ((getScreenWidth() - DimenUtils.dpToPx(64f).toInt()) / 3) / 2,
                0f
            )
        }
        return chip
    }
    /**
     * Disables the button, its inner view and its clickability together. Used during the first
     * load, when no chip is checked, and while an allocation update runs.
     */
    private fun showLoadingState() {
        binding.ctaBtnConfirm.run {
            setLoading(true)
            setLoaderColor(resources.getColor(R.color.dk_white))
            isClickable = false
            view.isEnabled = false
            isEnabled = false
        }
    }

    /**
     * Reverses showLoadingState and sets the label.
     */
    private fun showCtaButton(cta: String) {
        binding.ctaBtnConfirm.run {
            setLoading(false)
            setButtonText(cta)
            isClickable = true
            view.isEnabled = true
            isEnabled = true
        }
    }
    /**
     * Does nothing without a pickup location. Otherwise it requests bid detail for the pickup and
     * opens the sheet with a fetching title; onPricingUpdated later fills the fare title and
     * enables accept.
     */
    private fun showFareExpiry(subtitle: String, cta: String) {
        pickupLocation?.let {
            biddingViewModel?.loadBidDetail(it)
            fareExpirySubtext = getString(R.string.fare_expiry_subtext)
            val priceTitle = getString(R.string.fetching_fares_new)
            val cancelCta = getString(R.string.cancel)
            showFareSheet(subtitle, priceTitle, cta, cancelCta)
        }
    }
    private fun extractFareId(pricingData: PricingResponseData?): String? {
        return pricingData?.fareId
    }
    private fun observeViewModel() {
        // An error carrying a fare-expiry sheet opens that sheet, but only when a pickup is known.
        // Every other error closes the whole dialog.
        biddingViewModel?.getErrorLiveData()?.observe(viewLifecycleOwner) {
            if(it.fareExpirySheet != null && getPickupLocation() != null){
                it.fareExpirySheet?.let { fareExpiryData ->
                    handleFareExpirySheet(fareExpiryData)
                }
            } else {
                dismiss()
            }
        }
        biddingViewModel?.getBidLiveData()?.observe(viewLifecycleOwner) {
            // Null emissions are ignored. Real data swaps the shimmer for the content and rebuilds
            // the chips.
            it?.let { fares ->
                biddingFares = fares
                binding.shimmerLayout.visibility = View.GONE
                binding.shimmerLayout.stopShimmer()
                binding.mainLayout.visibility = View.VISIBLE
                bindFares(fares)
            }
        }
        // When the group reports NO_ID (nothing checked), the button goes back to loading so no
        // bid can be submitted. Example: checking the third chip gives checkedId 2, which selects
        // bidFares[2] for both the bid id and the price text.
        binding.chipGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != View.NO_ID) {
                ctaText?.let { showCtaButton(it) }
                val chip = group.findViewById<Chip>(checkedId)
                if (chip != null) {
                    chip.isChecked = true
                    // Chip ids are the indices into bidFares
                    selectedBidId = biddingFares?.bidFares?.get(checkedId)?.bidId
                    binding.priceText.text = biddingFares?.bidFares?.get(checkedId)?.amount
                }
            } else {
                showLoadingState()
            }
        }

        biddingViewModel?.getPriceEvents()?.observe(viewLifecycleOwner) {
            val pricingData = it?.peekContent()
            onPricingUpdated(pricingData)
        }

        // Any error event closes the dialog; the error code itself is not inspected.
        biddingViewModel?.getErrorEventLiveData()?.observe(viewLifecycleOwner) {
            val errorData = it?.peekContent()
            onErrorDismiss(errorData)
        }

    }

    /**
     * Read by the error observer to decide between the expiry sheet and dismissal.
     */
    fun getPickupLocation(): LocationData? = pickupLocation

    private fun onErrorDismiss(httpsErrorCodes: HttpsErrorCodes?) {
        dismiss()
    }

    /**
     * A null response or a fare id without a value closes the dialog. Otherwise the fare id is
     * stored, and the expiry sheet, if showing, gets the default fare text and subtitle and an
     * enabled accept button. updateBookingFare receives an empty title when the sheet is not
     * showing. The pricing is then republished as a new Event on the shared services model.
     */
    private fun onPricingUpdated(response: PricingResponseData?){
        response?.let { pricing ->
            val fareId = extractFareId(pricing)
            if (fareId.hasValue()) {
                // The hasValue check above is what the !! depends on.
                biddingViewModel?.setFareId(fareId!!)

                var fareTitle = ""
                var newSubtitle = ""

                if (sheetDialog?.isShowing == true) {
                    getDefaultFare(categoryId, pricing)?.let { categoryFare ->
                        fareTitle = categoryFare.fareText.orEmpty()
                        fareSheet?.setFareTitle(if (TextUtils.isEmpty(fareTitle)) "" else fareTitle)
                    }

                    fareSheet?.setSubtitle(if (!TextUtils.isEmpty(fareExpirySubtext)) fareExpirySubtext else newSubtitle)
                    fareSheet?.setPositiveEnabled(true)
                }
                biddingViewModel?.updateBookingFare(fareId, fareTitle)
                servicesViewModel.pricingEvent.setValue(Event(pricing))
            } else {
                dismiss()
            }
        } ?: run {
            dismiss()
        }
    }

    /**
     * A view can have only one parent, so it is detached before becoming the sheet's content. The
     * flag is negated: passing true makes the sheet neither cancelable nor closable by an outside
     * touch.
     */
    private fun showBottomSheet(sheetView: View?, isCancelable: Boolean, dismissListener: DialogInterface.OnDismissListener?) {
        sheetView?.run {
            if (parent != null) (parent as ViewGroup).removeView(this)
            sheetDialog?.setOnDismissListener(dismissListener)
            sheetDialog?.setContentView(this)
            sheetDialog?.setCanceledOnTouchOutside(!isCancelable)
            sheetDialog?.setCancelable(!isCancelable)
            sheetDialog?.show()
        }
    }

    /**
     * Builds and shows the FareExpiryDialog with this fragment as its listener, then moves its
     * view into sheetDialog and expands it. Because showBottomSheet gets true, the sheet closes
     * through the buttons or through code.
     */
    private fun showFareSheet(
        originalSubtitle: String,
        fetchingSubtitle: String,
        acceptFareText: String,
        processingText: String
    ) {
        fareSheet = FareExpiryDialog(
            context,
            this,
            originalSubtitle,
            fetchingSubtitle,
            acceptFareText,
            processingText,
            ""
        ).apply {
            show()
        }
        val sheetView = fareSheet?.view
        showBottomSheet(sheetView, true, dismissListener)
        PaymentUtils.expandBottomSheet(sheetView)
        BidAnalytics.trackBidFareExpiryDialogShown()
    }

    /**
     * Starts with the default bid selected and clears the chip group first, so refetches after an
     * expiry do not duplicate chips. Each bid is destructured into id and amount. The chip
     * matching defaultSelectionBid is pre-checked and its amount shown as the price.
     */
    private fun bindFares(fares: BiddingData) {
        selectedBidId = fares.defaultSelectionBid
        fares.cta?.let {
            showCtaButton(it)
        }
        ctaText = fares.cta
        binding.priceSubText.text = fares.suggestedPriceText
        binding.headingText.text = fares.header
        binding.subHeadingText.text = fares.subHeader
        fares.bidFares?.let { bidFares ->
            binding.chipGroup.removeAllViews()
            bidFares.forEachIndexed { index, bid ->
                val (bidId, amount) = bid
                val isDefault = bidId == fares.defaultSelectionBid
                if(isDefault){
                    binding.priceText.text = amount
                }
                val chip = createFareChip(amount.orEmpty(), index, isDefault)
                binding.chipGroup.addView(chip)
            }
            BidAnalytics.trackBiddingFaresLoaded(bidFares.size.toString(),fares.defaultSelectionBid,sourceScreen)
        }
        // The auto-allocate row is shown only when the config exists. Its visibility later decides
        // whether submitBid sends an auto-allocation value.
        fares.autoAllocateConfig?.let { autoAllocate ->
            binding.autoAllocateLayout.visibility = View.VISIBLE
            binding.autoAllocateText.text = autoAllocate.text
            binding.toggleSwitch.isChecked = autoAllocate.enabled == true
        } ?: run {
            binding.autoAllocateLayout.visibility = View.GONE
        }

        // Uses whatever configuration BookingRepository currently holds. Without one, the info row
        // keeps its layout default.
        BookingRepository.getInstance().configurationLive.value?.biddingConfigs?.biddingPriceInfo?.let { priceInfo ->
            binding.infoLayout.visibility = View.VISIBLE
            binding.infoTextView.text = priceInfo.text

            if(ObjectsUtils.notEmpty(priceInfo.iconUrl)) {
                val options = RequestOptions()
                    .placeholder(R.drawable.circle_image_background)
                    .error(R.drawable.circle_image_background)

                binding.infoImageView.loadImageWithOptions(
                    priceInfo.iconUrl,
                    R.drawable.circle_image_background,
                    options
                )
            }
        }
    }

    /**
     * Returns the full display width in pixels, not the fragment's width.
     */
    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    /**
     * Falls back to string resources when the server's CTA text or subtext is empty.
     */
    private fun handleFareExpirySheet(fareExpirySheet: HttpsErrorCodes.FareExpirySheet) {
        val cta = if (ObjectsUtils.notEmpty(fareExpirySheet.ctaText)) fareExpirySheet.ctaText
            else resources.getString(R.string.accept)
        val subtitle = if (ObjectsUtils.notEmpty(fareExpirySheet.subtext)) fareExpirySheet.subtext
            else getString(R.string.fare_expiry_subtext_category_screen)
        val priceTitle = if (ObjectsUtils.notEmpty(fareExpirySheet.text)) fareExpirySheet.text else ""
        showFareExpiry(subtitle, cta)
    }
    /**
     * Tracks the confirm first. A category source returns the bid id, plus the auto-allocation
     * flag when that row is visible, through the callback and closes. Any other source needs both
     * a bid id and a booking id, or nothing happens. It then shows the loader while the view model
     * updates the allocation: on success it closes and notifies with null, and on failure it
     * restores the CTA.
     */
    private fun submitBid() {
        BidAnalytics.trackBidFareConfirm(selectedBidId, binding.toggleSwitch.isChecked.toString())
        if (fragmentArgs == null) fragmentArgs = Bundle()
        if ("category".isSameAs(sourceScreen)) {
            selectedBidId?.let { fragmentArgs?.putString("bid_id", selectedBidId) }
            if (binding.autoAllocateLayout.visibility == View.VISIBLE) {
                fragmentArgs?.putBoolean(
                    "bid_auto_allocation",
                    binding.toggleSwitch.isChecked
                )
            }
            callback?.onBidConfirmed(fragmentArgs)
            dismiss()
        } else if(selectedBidId != null && bookingId != null) {
            showLoadingState()
            // Null when the auto-allocate row is hidden, so no preference is sent.
            val autoAllocation = if(binding.autoAllocateLayout.visibility == View.VISIBLE) binding.toggleSwitch.isChecked
                else null
            biddingViewModel?.updateBidAllocation(selectedBidId !!, bookingId !!,autoAllocation){success ->
                if(success) {
                    dismiss()
                    callback?.onBidConfirmed(null)
                } else ctaText?.let { showCtaButton(it) }
            }
        }
    }

    /**
     * Also closes the expiry sheet and drops the observers. This is skipped when no view lifecycle
     * owner exists, and getErrorLiveData may return null.
     */
    override fun dismiss() {
        super.dismiss()
        sheetDialog?.dismiss()
        biddingViewModel?.apply {
            viewLifecycleOwnerLiveData.value?.let { owner ->
                getPriceEvents().removeObservers(owner)
                getErrorEventLiveData().removeObservers(owner)
                getBidLiveData().removeObservers(owner)
                getErrorLiveData()?.removeObservers(owner)
            }
        }
    }

    /**
     * Returns the categoryMap entry for the id, or null when the map or entry is missing.
     */
    fun getCategoryPricing(categoryId: String, pricingData: PricingResponseData?): CategoryMap? {
        if (pricingData?.categoryMap != null && pricingData.categoryMap[categoryId] != null) {
            return pricingData.categoryMap[categoryId]
        }
        return null
    }
    fun getPricingOf(categoryId: String, pricingData: PricingResponseData?): Pricing? {
        val categoryFareMap = getCategoryPricing(categoryId, pricingData)
        return categoryFareMap?.pricing
    }

    /**
     * Null or empty category gives null. Example: category "x" resolves to
     * categoryMap["x"].pricing.fare["default"], with null at any missing step.
     */
    fun getDefaultFare(categoryId: String?, pricingData: PricingResponseData?): CategoryFare? {
        if (ObjectsUtils.notEmpty(categoryId)) {
            val pricing = getPricingOf(categoryId!!, pricingData)
            if (pricing != null) {
                val fareMap = pricing.fare
                if (fareMap?.get("default") != null) {
                    return fareMap["default"]
                }
            }
        }
        return null
    }

    /**
     * confirmed is set before the sheet closes so dismissListener skips the dismiss event. The bid
     * list stays open and is fetched again.
     */
    override fun onPositiveClick() {
        confirmed = true
        BidAnalytics.trackBidFareExpiryAcceptClick()
        sheetDialog?.dismiss()
        biddingViewModel?.fetchBids()
    }

    /**
     * Closes the sheet and then the whole dialog.
     */
    override fun onNegativeClick() {
        confirmed = false
        BidAnalytics.trackBidFareExpiryCancelClick()
        sheetDialog?.dismiss()
        dismiss()
    }

    /**
     * Only runs while attached to a context and when the configuration holds bidHelp data.
     */
    private fun openBidHelp(){
        val activity: Context? = context
        if(activity != null){
            BookingRepository.getInstance().configurationLive.value?.biddingConfigs?.bidHelp?.let { bidHelp ->
                    BottomSheetMessageDialog(activity).apply {
                        showMessageWithImageAndTitle(
                            bidHelp.text,
                            bidHelp.subText,
                            bidHelp.ctaText,
                            bidHelp.iconUrl,
                            R.drawable.bgr_gray_placeholder
                        )
                        setCancelableState(true)
                    }
                }
        }
    }

    /**
     * create puts the Bundle in arguments but keeps the listener only in this instance's callback
     * field.
     */
    companion object Factory {
        @JvmStatic
        fun create(data: Bundle, onConfirm: BidConfirmListener?) =
            BiddingPricesListFragment().apply {
                arguments = data
                callback = onConfirm
            }

        // The same sheet under the name the allocation and category screens call.
        @JvmStatic
        fun newInstance(data: Bundle, onConfirm: BidConfirmListener?) = create(data, onConfirm)
    }

    /**
     * Ignores modelClass and always returns a BiddingViewModel cast to T, so it suits only that
     * class.
     */
    class ViewModelFactory constructor(
        private val servicesViewModel: RideServiceViewModel
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = BiddingViewModel(servicesViewModel) as T
    }
}
