/*
 * Runs the pass screen: it loads pass details through OlaPassViewModel, renders them into a list,
 * a savings line and a CTA, and drives purchase and subscription-cancel flows from the user's
 * taps. In onViewCreated, the session is read before the view models are built, because their
 * factories need it, and observers are attached only after that. A CTA tap asks the payment-sheet
 * view model to prepare a sheet, and the resulting state comes back through stateLiveData into
 * setPaymentState. Payment screens are launched through paymentCallback, and their results return
 * via onActivityResult into the view model, which reports success or failure through observed
 * events that open dialogs.
 */
package yoda.rearch.olapass

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.databinding.FragmentOlaPassBinding
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.payments.models.OmBill
import com.lorvinor.customer.ui.utils.EventTracker
import com.lorvinor.customer.payments.listeners.BalanceLoadListener
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback
import com.lorvinor.olamoneyrest.models.KYCDetail
import com.lorvinor.olamoneyrest.models.responses.OlaResponse
import com.lorvinor.payments.ui.PaymentBrowserActivity
import quanolor.clicklistener.DebounceClickListener
import com.lorvinor.customer.app.OLog as Logger
import yoda.extensions.StringUtils
import yoda.extensions.setGone as makeGone
import yoda.extensions.setVisible as makeVisible
import yoda.extensions.setDebounceClickListener as setClickAction
import daltetia.buttons.LoaderButton
import daltetia.upsell.HeroSectionView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import org.parceler.Parcels
import payments.sdk.adyen.service.AdyenPaymentService
import yoda.location.LocationManager
import yoda.rearch.ConfirmationDialog
import yoda.rearch.ErrorDialog
import yoda.rearch.core.AppState
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.MainActivityViewModel
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.arch.EventObserver
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.models.pass.PassDetails
import yoda.rearch.models.pass.PassSavings
import yoda.rearch.navigation.core.data.NavDestination
import yoda.rearch.olapass.adapter.PassAdapter
import yoda.rearch.olapass.model.PassFailureDetail
import yoda.rearch.olapass.model.PassSuccessDetail
import yoda.rearch.olapass.viewmodel.OlaPassPaymentSheetViewModel
import yoda.rearch.olapass.viewmodel.OlaPassPaymentSheetViewModel.PaymentSheetState
import yoda.rearch.olapass.viewmodel.OlaPassPaymentSheetViewModelFactory
import yoda.rearch.olapass.viewmodel.OlaPassViewModel
import yoda.rearch.olapass.viewmodel.OlaPassViewModelFactory
import yoda.rearch.payment.PaymentInstrumentManager
import yoda.rearch.payment.PaymentRepository
import yoda.rearch.payment.centralpaymentsystem.PayManager
import yoda.rearch.payment.centralpaymentsystem.PayManagerViewModelFactory
import yoda.rearch.payment.centralpaymentsystem.dependency.PayManagerContextDependency
import yoda.rearch.payment.centralpaymentsystem.models.PayTriggerSource
import yoda.rearch.payment.centralpaymentsystem.models.PaymentActivityResult
import yoda.rearch.payment.centralpaymentsystem.models.adyen.AdyenContextData
import yoda.rearch.payment.vm.WalletBalanceViewModel
import quanolor.utils.WorkerThread

class OlaPassFragment: BaseFragment(), DebounceClickListener {
    /**
     * Created on first use, so setupRecycler and the passDetails observer share one adapter
     * instance.
     */
    private val passAdapter by lazy { PassAdapter() }
    /**
     * Holds only the most recent cancel sheet; the refreshed-details and cancel-failure observers
     * dismiss whatever it points to.
     */
    private  var bottomSheet: BottomSheetDialog? = null
    private lateinit var sessionInfo: CustomerSession
    private lateinit var serviceVM: ServicesViewModel
    private lateinit var mainActivityViewModal: MainActivityViewModel
    private lateinit var viewModel: OlaPassViewModel
    private lateinit var binding: FragmentOlaPassBinding

    /**
     * Handed to PayManager so it can open payment screens from this fragment's activity. Each
     * launch goes through the host activity, so when activity is null, nothing starts.
     */
    private val paymentCallback = object: PayManagerContextDependency {
        override fun startBrowserPayment(activityName: String, requestCode: Int, browserIntentData: PaymentBrowserActivity.BrowserIntentData) {
            try {
                // The target screen is resolved by class name at run time; a
                // ClassNotFoundException is printed and swallowed, so the payment silently does
                // not start.
                val actualActivity = Class.forName(activityName)
                val intent = Intent(this@OlaPassFragment.activity, actualActivity);
                PaymentBrowserActivity.putBrowserIntentData(intent, browserIntentData)
                Logger.debug("Pass Fragment : payManagerContextDependency impl: ");
                // Started on the host activity, so the result goes to the activity's
                // onActivityResult rather than straight to this fragment's.
                this@OlaPassFragment.activity?.startActivityForResult(intent, requestCode);
            } catch (e: ClassNotFoundException) {
                e.printStackTrace();
            }
        }

        override fun startBillPayment(activityName: String, requestCode: Int, omBill: OmBill, passType: String?) {
            try {
                val actualActivity = Class.forName(activityName)
                val headerIntent = Intent(this@OlaPassFragment.activity, actualActivity);
                // Keeps the bill payment screen out of the recent-apps list.
                headerIntent.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                // The bill is passed as a JSON string under "bill", so the receiving activity must
                // parse it back as OmBill.
                headerIntent.putExtra("bill", Gson().toJson(omBill, OmBill::class.java))
                // passType is routed through StringUtils.orDefault with an empty default before it
                // is put under "pass_type".
                headerIntent.putExtra("pass_type", StringUtils.orDefault(passType, ""))
                this@OlaPassFragment.activity?.startActivityForResult(headerIntent, requestCode);
            } catch (e: ClassNotFoundException) {
                e.printStackTrace();
            }
        }

        override fun startAdyenPayment(paymentService: AdyenPaymentService, adyenContextData: AdyenContextData) {
            // The payment is posted to WorkerThread using the request id. A missing security
            // config passes null for both the directory id and the public key, and a missing
            // profile passes a null user id.
            WorkerThread.INSTANCE.post(adyenContextData.requestId()) {
                paymentService.startPayment(this@OlaPassFragment.activity, adyenContextData.securityConfig()?.directoryId,
                        adyenContextData.securityConfig()?.publickey, adyenContextData.token(),
                        AppState.getInstance().userProfile.value?.userId, adyenContextData.action(),
                        adyenContextData.paymentData(), adyenContextData.details(), adyenContextData.requestId())
            }
        }

    }
    /**
     * Holds the CTA label while setLoading blanks the button, so it can be put back afterwards.
     */
    private var savedCtaText: String? = null
    /**
     * Supplies the header and description for the purchase result dialogs. Config-provided text
     * takes priority, and string resources fill anything missing. getString needs the fragment to
     * be attached.
     */
    private val passViewModelListener = object: OlaPassViewModel.PassMessageProvider {
        override fun successMessage(): Pair<String, String> {
            var header: String? = null
            var description: String? = null
            // Resolves to null when there is no configuration value or no passConfigData, and then
            // both fields fall back to resources.
            val passSuccess = BookingRepository.getInstance().configurationLive.value?.let {
                if (it.passConfigData != null) {
                    return@let it.passConfigData.passSuccessMessage
                }
                null
            }

            // The header and the message fall back independently: a config that has a header but
            // no message still shows the configured header with the default text.
            passSuccess?.let { data ->
                data.header?.also {
                    header = StringUtils.orDefault(it, getString(R.string.pass_purchase_success_header))
                }
            }
            if (header == null) {
                header = getString(R.string.pass_purchase_success_header)
            }

            passSuccess?.let { data->
                data.message?.also {
                    description = StringUtils.orDefault(it, getString(R.string.pass_purchase_success_text))
                }
            }
            if (description == null) {
                description = getString(R.string.pass_purchase_success_text)
            }
            // Both fields were assigned either from config or from the fallback above, so the
            // non-null assertions hold here.
            return Pair(header!!, description!!)
        }

        override fun failureMessage(): Pair<String, String>{
            var header: String? = null
            var description: String? = null
            // The same lookup as successMessage, but it reads passFailureMessage and falls back to
            // the generic failure strings.
            BookingRepository.getInstance().configurationLive.value?.run {
                if (this.passConfigData != null) {
                    this.passConfigData.passFailureMessage
                }else {
                    null
                }
            }?.let { data ->
                data.header?.also {
                    header = StringUtils.orDefault(it, getString(R.string.generic_failure_header))
                }
                data.message?.also {
                    description = StringUtils.orDefault(it, getString(R.string.generic_failure_desc))
                }
            }
            if (header == null) {
                header = getString(R.string.generic_failure_header)
            }
            if (description == null) {
                description = getString(R.string.generic_failure_desc)
            }
            return Pair(header!!, description!!)
        }

    }

    /**
     * PayManager is scoped to this fragment, tagged with PASS_PURCHASE, and wired to
     * paymentCallback and the session. This needs sessionInfo and serviceVM to be set beforehand.
     */
    private fun constructPassViewModelFactory(): OlaPassViewModelFactory {
        val payMgrVM = ViewModelProviders.of(this, PayManagerViewModelFactory(PayTriggerSource.PASS_PURCHASE, PaymentRepository(),
                paymentCallback, sessionInfo)).get(PayManager::class.java)
        val paymentSheetVM = buildPaymentSheetViewModel()
        return OlaPassViewModelFactory(LocationManager.INSTANCE, payMgrVM, paymentSheetVM, passViewModelListener)
    }

    /**
     * The payment-sheet view model gets the shared PaymentInstrumentManager, the session and the
     * activity-scoped services view model, so serviceVM must already be assigned.
     */
    private fun buildPaymentSheetViewModel(): OlaPassPaymentSheetViewModel {
        var instrumentManager = PaymentInstrumentManager.getInstance(requireContext())
        return ViewModelProviders.of(this@OlaPassFragment, OlaPassPaymentSheetViewModelFactory(instrumentManager, sessionInfo, serviceVM)).get(
                OlaPassPaymentSheetViewModel::class.java)
    }

    /**
     * Request codes 100 and 131 are forwarded as-is to the view model together with the result
     * extras. Request code 103 is the add-money launch made in launchAddMoney.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100, 131 -> {
                viewModel.handleActivityResult(requestCode, PaymentActivityResult(resultCode),
                        data.extrasOf(), null)
            }
            // After add money, whatever the result code, the balance is fetched again and the
            // payment sheet is rebuilt. The sheet is rebuilt on success and on failure alike, and
            // the loaded balance value itself is not used.
            103 -> {
                OlaMoneyBalanceLoader(context).fetchBalance(WeakReference<BalanceLoadListener>(object : BalanceLoadListener {
                    override fun onBalanceLoaded(balance: Double) {
                        viewModel.paymentSheetViewModel().preparePaymentSheet(viewModel.purchaseDetails())
                    }

                    override fun onFailure() {
                        viewModel.paymentSheetViewModel().preparePaymentSheet(viewModel.purchaseDetails())
                    }
                }))
            }
        }
    }
    /**
     * Gives -1 when no user profile is loaded; otherwise it gives olaBalance converted with
     * toLong.
     */
    private fun walletBalance():Long {
        return AppState.getInstance().userProfile.value?.run {
            this.olaBalance.toLong()
        } ?: -1
    }
    /**
     * Stays null until the config callback from checkKyc returns; it then becomes true or false.
     */
    private var kycRequired: Boolean? = null

    private fun checkKyc() {
        OlaClient.getInstance(requireContext()).fetchConfig(object : OlaMoneyCallback {
            override fun onFailure(response: OlaResponse?) {
                kycRequired = false
            }

            override fun onSuccess(body: OlaResponse?) {
                // Both a failed call and a response whose data is not a KYCDetail leave this
                // false.
                kycRequired = (body?.data as? KYCDetail)?.kycRequired ?: false
                Logger.debug("kyc required " + (body?.data as? KYCDetail)?.kycRequired)
            }
        }, null)
    }

    /**
     * Arguments for the PAYMENTS destination, which is opened from the no-payment dialog. The
     * pickup location is wrapped with Parceler and is null when no pickup has been set yet.
     */
    private fun buildPaymentBundle(): Bundle {
        val b = Bundle()
        b.putString("PAYMENT_CONST_CURRENCY", sessionInfo.currencyCode)
        b.putBoolean("PAYMENT_CONST_NEW_FLOW", true)
        b.putString("PAYMENT_CONST_HEADING", context?.getString(R.string.payment_method))
        b.putString("PAYMENT_CONST_SOURCE_SCREEN", "ola_pass")
        b.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(serviceVM.pickupLiveData.value))
        return b
    }

    /**
     * Does nothing unless the loaded pass details carry cancelSubscription data. Each call
     * inflates a new sheet and replaces the bottomSheet reference.
     */
    private fun showCancelSubscriptionSheet() {
        val popupData = viewModel.passDetails().value
        popupData?.cancelSubscription?.let {
            val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.information_bottom_sheet, null)
            bottomSheet = BottomSheetDialog(requireContext(), R.style.BottomSheetDialog).apply {
                setContentView(bottomSheetView)
            }
            val heroView: HeroSectionView = bottomSheetView.findViewById(R.id.hero_layout)
            val heroUiModel = HeroSectionView.HeroViewUiModel()
            heroUiModel.title = it.headerText
            // The title line height is taken from the dk_margin_32 dimension, rounded to whole
            // pixels.
            heroView.titleView.lineHeight = bottomSheetView.context.resources.getDimension(R.dimen
                    .dk_margin_32).roundToInt()
            heroUiModel.description = it.subHeaderText
            heroUiModel.iconUrl = it.imageUrl
            heroView.linkView.visibility = View.GONE
            heroView.setHeroUiData(heroUiModel)
            val negativeBtn = bottomSheetView.findViewById<LoaderButton>(R.id.cta_btn_negative)
            negativeBtn.setButtonStyle(R.style.button_gray_cta)
            negativeBtn.setButtonBackground(R.drawable.bg_gray_action_button)
            negativeBtn.setButtonText(it.negativeCtaText)
            negativeBtn.setOnClickListener {
                PassAnalytics.trackCancelSheetDismissed(viewModel.packageId(), viewModel.isPassActive())
                bottomSheet?.dismiss();
            }
            val positiveButton = bottomSheetView.findViewById<LoaderButton>(R.id.cta_btn_positive)
            positiveButton.setButtonText(it.positiveCtaText)
            // Confirming locks the sheet: the button stops taking clicks and shows a white loader,
            // the negative button is disabled, and back or outside taps can no longer dismiss it.
            // The sheet stays open until an observer dismisses it.
            positiveButton.setOnClickListener {
                PassAnalytics.trackCancelConfirmed(viewModel.packageId(), viewModel.isPassActive())
                positiveButton.isClickable = false
                positiveButton.setLoading(true)
                positiveButton.setLoaderColor(bottomSheetView.resources.getColor(R.color.dk_white))
                negativeBtn.isEnabled = false
                bottomSheet?.setCancelable(false)
                viewModel.cancelSubscription()
            }
            PassAnalytics.trackCancelSheetShown(viewModel.packageId(), viewModel.isPassActive())
            bottomSheet?.show()
        }
    }

    /**
     * Returns null when the fragment is detached, so callers use safe calls and show nothing in
     * that case.
     */
    private fun createBottomMessageDialog(): ErrorDialog? {
        if (isAdded && context != null) {
            return ErrorDialog(requireContext())
        }
        return null
    }

    /**
     * Like createBottomMessageDialog, but it builds the dialog variant that has a cancel option.
     */
    private fun createBottomMessageDialogWithCancel(): ErrorDialog? {
        if (isAdded && context != null) {
            return ErrorDialog(requireContext(), true)
        }
        return null
    }

    private fun loadSessionInfo() {
        sessionInfo = CustomerSession.getInstance(context)
    }

    /**
     * Tapping FAQ only records an "ola_pass_faq" event, with user and app parameters added to the
     * property map first.
     */
    private fun trackFaq() {
        val eventTracker = EventTracker()
        val properties = HashMap<String, String>()
        val appComponent = AppComponent.getInstance(requireContext())
        eventTracker.addUserParams(appComponent, properties)
        eventTracker.addAppParams(appComponent, properties)
        eventTracker.track(activity, "ola_pass_faq", properties)
    }
    /**
     * A null intent gives null extras, which is how onActivityResult copes with results that carry
     * no data.
     */
    private fun Intent?.extrasOf() = this?.extras
    private fun observeViewModel() {

        // Only true is acted on. The loader is hidden again by the passDetails or pageLoadFailure
        // observers, not by a false value here.
        viewModel.pageLoading().observe(viewLifecycleOwner, EventObserver { isLoading ->
            if (isLoading) {
                binding.passLayout.makeGone()
                binding.shimmerLoader.makeVisible()
            }
        })

        // The first successful load swaps the shimmer for the real layout and fills the list.
        viewModel.passDetails().observe(viewLifecycleOwner) {
            it?.let { model ->
                binding.shimmerLoader.makeGone()
                binding.passLayout.makeVisible()
                passAdapter.setItems(model.passMetaData)
                renderPassDetails(model)
            }
        }

        // A page-load failure hides both the shimmer and the content, and sets the dialog's OK
        // action so that dismissing it leaves the screen.
        viewModel.pageLoadFailure().observe(viewLifecycleOwner, EventObserver { failure ->
            binding.shimmerLoader.makeGone()
            binding.passLayout.makeGone()
            failure.action = {
                navigator.goBack()
            }
            showPassFailure(failure)
        })

        // The list is cleared before the new items are set. The cancel sheet is closed here, which
        // is how a successful cancel and reload end.
        viewModel.refreshedPassDetails().observe(viewLifecycleOwner, EventObserver { model ->
            passAdapter.setItems(null)
            passAdapter.setItems(model.passMetaData)
            renderPassDetails(model)
            bottomSheet?.dismiss()
        })

        viewModel.purchaseSuccess().observe(viewLifecycleOwner, EventObserver {
            showPassSuccess(it)
        })

        viewModel.purchaseFailure().observe(viewLifecycleOwner, EventObserver {
            showPassFailure(it)
        })

        viewModel.purchaseState().observe(viewLifecycleOwner) { }

        viewModel.ctaLoading().observe(viewLifecycleOwner,  EventObserver { isLoading ->
            setLoading(isLoading)
        })
        viewModel.addMoneyEvent().observe(viewLifecycleOwner, EventObserver {
            launchAddMoney(it)
        })

        // A successful cancel does not close the sheet itself; it only reloads the pass details.
        viewModel.cancelSubscriptionSuccess().observe(viewLifecycleOwner, EventObserver {
            viewModel.reloadPassDetails()
        })

        // A failed cancel closes the sheet and shows a fixed English toast.
        viewModel.cancelSubscriptionFailure().observe(viewLifecycleOwner, EventObserver {
            bottomSheet?.dismiss()
            Toast.makeText(context, "Sorry, something went wrong. Please try again.", Toast.LENGTH_LONG).show()
        })

        // Receives the result of preparePaymentSheet, which is called from the CTA tap and after
        // add money.
        viewModel.paymentSheetViewModel().stateLiveData.observe(viewLifecycleOwner, EventObserver {
            setPaymentState(it)
        })
    }

    /**
     * The back and CTA buttons go through this fragment's deBounceOnClick, while the cancel and
     * FAQ rows use the debounce extension with inline actions.
     */
    private fun setupClickListeners() {
        binding.backButton.setOnClickListener(this)
        binding.ctaButton.setOnClickListener(this)
        binding.cancelSubscriptionGroup.setClickAction {
            PassAnalytics.trackCancelSubscriptionClicked(viewModel.packageId(), viewModel.isPassActive())
            showCancelSubscriptionSheet()
        }
        binding.faqGroup.setClickAction {
            trackFaq()
        }
    }

    private fun setupRecycler() {
        binding.passDetailsList.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = passAdapter
            // Adds the dk_margin_24 gap below every row except the last.
            addItemDecoration(OlaPassFragment.SpacingItemDecoration(requireContext(), R.dimen.dk_margin_24))
        }
    }

    /**
     * serviceVM and mainActivityViewModal are activity-scoped and shared with other screens, while
     * viewModel is scoped to this fragment. serviceVM must be set before the factory is built.
     * loadPassDetails is started here, before observeViewModel attaches any observer.
     */
    private fun bindViewModels() {
        serviceVM =  ViewModelProviders.of(requireActivity()).get(ServicesViewModel::class.java)
        mainActivityViewModal = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel::class.java)
        viewModel = ViewModelProviders.of(this@OlaPassFragment, constructPassViewModelFactory()).get(OlaPassViewModel::class.java)
        viewModel.loadPassDetails()
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
    }

    /**
     * The positive button opens the payment methods screen with buildPaymentBundle; the negative
     * button just closes the dialog.
     */
    private fun showNoPaymentDialog() {
        createBottomMessageDialogWithCancel()?.apply {
            setContent(getString(R.string.pass_no_payment_header), getString(R.string.pass_no_payment_description),
                    getString(R.string.add_payment_method), getString(R.string.cancel), R.drawable.icr_failure_dialog_image_shadow)
            show()
            setListener(object : ConfirmationDialog.Listener {
                override fun onNegativeClick() {
                    dismiss()
                }
                override fun onPositiveClick() {
                    navigator.navigate(NavDestination.PAYMENTS, buildPaymentBundle())
                    dismiss()
                }
            })
        }
    }

    /**
     * Starts with the shimmer showing and the content hidden, until pass details arrive.
     */
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle? ): View? {
        binding = FragmentOlaPassBinding.inflate(inflater, container, false)
        binding.passLayout.makeGone()
        binding.shimmerLoader.makeVisible()
        return binding.root
    }

    /**
     * The order matters: the session feeds the view-model factories, and observers and click
     * handlers all use viewModel, so bindViewModels must run before them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadSessionInfo()
        bindViewModels()
        setupRecycler()
        observeViewModel()
        setupClickListeners()
        checkKyc()
    }

    /**
     * Both buttons arrive here through DebounceClickListener.
     */
    override fun deBounceOnClick(v: View) {
        when(v.id) {
            binding.backButton.id -> {
                navigator.goBack()
            }
            binding.ctaButton.id -> {
                PassAnalytics.trackCtaClicked(viewModel.packageId(), viewModel.isPassActive(), binding.ctaButton.text.toString())
                // The CTA never starts a payment directly. It asks for a payment sheet, and the
                // result arrives through stateLiveData in setPaymentState.
                viewModel.paymentSheetViewModel().preparePaymentSheet(viewModel.purchaseDetails())
            }
        }
    }
    /**
     * Showing the loader saves the current label and blanks the button. Hiding it restores the
     * label captured by the last call with true.
     */
    private fun setLoading(isLoading: Boolean) {
        if(isLoading) {
            binding.progressbar.makeVisible()
            savedCtaText = binding.ctaButton.text.toString()
            binding.ctaButton.text = ""
        } else {
            binding.progressbar.makeGone()
            binding.ctaButton.text = savedCtaText
        }
    }
    private fun updateCancelGroup(model: PassDetails) {
        if (null != model.cancelSubscription) {
            binding.cancelSubscriptionGroup.makeVisible()
        } else {
            binding.cancelSubscriptionGroup.makeGone()
        }
    }
    /**
     * The CTA group is shown only for a non-empty ctaText. With ctaText "Buy" and ctaAmountText
     * "₹99", the button reads "Buy • ₹99"; a null or blank amount leaves just "Buy".
     */
    private fun updateCtaText(model: PassDetails){
        model.ctaText?.also {
            if (it.isEmpty()) {
                binding.ctaGroup.makeGone()
            } else {
                binding.ctaGroup.makeVisible()
            }
        } ?: run {
            binding.ctaGroup.makeGone()
        }
        model.ctaAmountText?.also {
            if (it.trim().isNotEmpty()) {
                binding.ctaButton.text = "${model.ctaText} • ${model.ctaAmountText}"
            }else {
                binding.ctaButton.text = model.ctaText;
            }
        } ?: run {
            binding.ctaButton.text = model.ctaText;
        }
    }
    /**
     * The savings section is only made visible here, and only when savings are present. The cancel
     * row and the CTA are updated on every render, including refreshes.
     */
    private fun renderPassDetails(model: PassDetails) {
        model.savings?.apply {
            binding.savingsLayouts.makeVisible()
            renderSavings(this)
        }
        updateCtaText(model)
        updateCancelGroup(model)
        PassAnalytics.trackPassDetailsShown(model.packageId, model.isPassActive)
    }

    // Shows the savings text with the part between the first two <b> markers in bold.
    private fun renderSavings(savings: PassSavings) {
        // Example: "Save <b>200<b> every month" gives leading "Save", bold part "200" and trailing
        // "every month". It is recomposed as "Save 200 every month", and the bold span runs from
        // index 5 to 8.
        val sb = savings.text
        val leadingText = sb.substringBefore("<b>").trim()
        val firstContent = sb.substringAfter("<b>").substringBefore("<b>").trim()
        val budgetText = sb.substringAfterLast("<b>").trim()
        val composedString = "$leadingText $firstContent $budgetText"
        // The bold range is found with indexOf, so it is placed on the first occurrence of
        // firstContent in the composed string.
        val startIdx = composedString.indexOf(firstContent)
        val spannableString = SpannableString(composedString)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIdx, startIdx + firstContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.savingsText.text = spannableString
    }

    /**
     * Acts only on true; false and null are ignored. It starts from the fragment with request code
     * 103, so the result comes back to this fragment's onActivityResult.
     */
    private fun launchAddMoney(launch: Boolean?) {
        if (launch == true) {
            val intent = Intent(activity, OlaMoneyActivity::class.java)
                    .putExtra("launch_state", "add_money")
                    .putExtra("source", "ola_pass")
            startActivityForResult(intent, 103)
        }
    }

    /**
     * NO_PAYMENT_INSTRUMENT opens the add-payment dialog, and SHOW_PAYMENT_SHEET builds a
     * PaymentSheetLauncher with the wallet balance (-1 without a profile) and the activity-scoped
     * view models. Every other state is ignored.
     */
    private fun setPaymentState(it: OlaPassPaymentSheetViewModel.PaymentSheetWrapper) {
        val sharedModal = ViewModelProviders.of(requireActivity()).get(WalletBalanceViewModel::class.java)
        when(it.state) {
            PaymentSheetState.NO_PAYMENT_INSTRUMENT -> {
                showNoPaymentDialog()
            }

            PaymentSheetState.SHOW_PAYMENT_SHEET -> {
                PassAnalytics.trackPaymentSheetShown(viewModel.packageId(), viewModel.isPassActive())
                PaymentSheetLauncher(this, viewModel,
                        mainActivityViewModal.navigationPresenter, walletBalance()
                        ,serviceVM,
                        sharedModal)
            }
            else -> {}
        }
    }

    /**
     * Only details with shouldShow set produce a dialog. The CTA loader is reset first, and
     * messages.first and messages.second become the title and body.
     */
    private fun showPassFailure(it: PassFailureDetail?) {
        if (it != null && it.shouldShow) {
            setLoading(false)
            val dialog = createBottomMessageDialog()
            dialog?.showOkMessageWithImage(it.messages.first, it.messages.second, R.drawable.icr_failure_dialog_image_shadow)
            dialog?.setOnOkClickListener {
                // The attached action runs before the dialog closes; for page-load failures this
                // navigates back.
                it.action?.invoke()
                dialog.dismiss()
            }
        }
    }

    /**
     * Shown only when shouldShow is set; tapping Done leaves the screen.
     */
    private fun showPassSuccess(it: PassSuccessDetail?) {
        if (it != null && it.shouldShow) {
            PassAnalytics.trackPurchaseSuccess(viewModel.packageId(), viewModel.isPassActive())
            val dialog = createBottomMessageDialog()
            dialog?.showMessageWithButtonAndImage(it.messages.first, it.messages.second, getString(R.string.done), R.drawable.icr_success_dialog_image)
            dialog?.setOnOkClickListener {
                navigator.goBack()
                dialog.dismiss()
            }
        }
    }

    /**
     * Puts a bottom gap under each child except the adapter's last item. With 3 items, positions 0
     * and 1 get the gap and position 2 does not.
     */
    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        /**
         * Converts a dimension resource to whole pixels before it is stored as the spacing.
         */
        constructor(context: Context, @DimenRes spacingResId: Int): this(context.resources.getDimensionPixelSize(spacingResId))
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Holds the last adapter index, or null when the RecyclerView has no adapter; a null
            // here gives every child the gap.
            val itemCount = parent.adapter?.itemCount?.minus(1)
            if (itemCount == null || position != itemCount) {
                outRect.bottom = spacing
            }

        }
    }
}
