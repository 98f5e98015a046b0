/*
 * Shows a fetched utility bill (bill number, customer, dates, amount and optional key/value rows)
 * and routes its payment by the wallet preference and balances held in OMSessionInfo.
 * BillPaymentViewModel is scoped to the host activity. onCreateView either asks it to fetch the
 * bill or binds the bill it already holds. The LiveData observers registered in onViewCreated then
 * fill the screen when fetch or charge results arrive. bindDisplayFields turns the bill's display
 * fields into a BillChargeResponse, and populateBillDetails copies its total into the amount
 * views, originalAmount and payableAmount. A custom amount picked in CustomBillAmountBottomSheet
 * comes back through onClicked, and the confirm button then navigates to the payment screen or
 * calls startBillPayment or startPayment.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.bottomsheet.AmountpayableBottomSheet
import com.lorvinor.olamoneyrest.core.bottomsheet.CustomBillAmountBottomSheet
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.interfaces.ActionListener
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.utils.AmountInputFilter
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController
import com.lorvinor.olamoneyrest.utils.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlin.math.max

class BillDetailFragment : Fragment(), View.OnClickListener, ActionListener,UtilityPaymentController.ParentActivityProvider{

    lateinit var bbpsImage: AppCompatImageView
    lateinit var customerNameText: AppCompatTextView
    lateinit var billAmountText: AppCompatTextView
    /**
     * Bill total as text, taken from billChargeResponse in populateBillDetails; unchecking the
     * checkbox restores payableAmount to this value.
     */
    private var originalAmount : String? =null
    lateinit var billAmountValue: AppCompatTextView

    /**
     * Amount the confirm click checks for being above zero. It starts as originalAmount, and
     * onClicked replaces it with a custom amount; a null value is read as zero.
     */
    private var payableAmount : String? =null
    lateinit var billIdText: AppCompatTextView
    lateinit var rootView: View
    lateinit var dueDateText: AppCompatTextView
    lateinit var billDateText: AppCompatTextView
    lateinit var confirmPayButton: ProgressButton
    lateinit var amountInput: EditText
    lateinit var errorMessage: AppCompatTextView
    lateinit var bottomBar: RelativeLayout
    lateinit var additionalLayout: LinearLayout
    lateinit var checkBox : CheckBox
    lateinit var billPaymentText : TextView
    lateinit var billChangeAmountText : TextView
    lateinit var billInfoIcon : ImageView
    lateinit var billHeaderText : TextView
    lateinit var billSubHeaderText : TextView
    lateinit var shimmerView : View
    lateinit var bodyLayout : ConstraintLayout
    /**
     * Set by navigateToPayment; while it is true, onResume recreates the host activity.
     */
    private var needsRecreate = false

    lateinit var toolbar: Toolbar
    lateinit var viewModel: BillPaymentViewModel
    /**
     * Source of the displayed total. bindDisplayFields builds it from the bill's display fields,
     * and a successful charges response replaces it.
     */
    private var billChargeResponse: BillChargeResponse? = null
    /**
     * Captured in onCreateView and returned by parentActivity, so reading parentActivity before
     * onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentActivity: FragmentActivity

    /**
     * Kept from onCreateView so the bill observer can inflate additional-field rows when the fetch
     * finishes later.
     */
    lateinit var inflater:LayoutInflater


    /**
     * Singleton handle, fetched again on each confirm click before the balances are read.
     */
    private var sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()

    /**
     * contentIfNotHandled gives each event once, so an event already consumed arrives as null and
     * falls into the empty else branch. Loading does nothing, because updateLoadingState has
     * already shown the shimmer.
     */
    private val utilityBillObserver =
        Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> { oneTimeEvent ->
            when (val event = oneTimeEvent.contentIfNotHandled) {
                is NetworkStatus.Loading -> {
                }
                is NetworkStatus.Error -> {
                    // The error sheet appears only when the session version is below 3. Its "OK"
                    // button finishes the activity (see showMessageSheet).
                    if (OlaClient.getSessionVersion() < 3) {
                        showMessageSheet(
                            "Something went wrong",
                            "We encountered some issue during getting your bill. Please try again.",
                            ResourceIdTable.error_illustration,
                            "OK"
                        )
                    }
                }
                is NetworkStatus.Success -> {
                    // The bill is read from the view model, not from the event body.
                    // bindDisplayFields must run before populateBillDetails so that
                    // billChargeResponse exists when the totals are copied.
                    val billDetail = viewModel.billDetail
                    val displayFields = billDetail?.displayFieldsBbps
                    bindDisplayFields(displayFields, inflater)
                    populateBillDetails()
                    Utils.hideShimmer(shimmerView)
                    bodyLayout.visibility = View.VISIBLE
                    bottomBar.visibility = View.VISIBLE
                }
                else -> {}
            }
        }

    /**
     * Whatever value activeLiveData emits, this restores the confirm label and re-enables the
     * button and checkbox; the value itself is ignored.
     */
    private val checkBoxObserver = Observer<Boolean> {
        confirmPayButton.text = resources.getString(StringIds.confirm_and_pay)
        confirmPayButton.isEnabled = true
        checkBox.isEnabled = true
    }

    private val billChargeObserver =
        Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> { oneTimeEvent ->
            when (val event = oneTimeEvent.contentIfNotHandled) {
                is NetworkStatus.Success -> {
                    // Server-computed charges replace the ones derived from the display fields,
                    // and the amount views are refreshed from them.
                    billChargeResponse = event.body
                    populateBillDetails()
                }
                is NetworkStatus.Error -> {
                    if (OlaClient.getSessionVersion() < 3) {
                        val error = event.error
                        BBPSUtils.showErrorBottomSheet(context, error?.header, error?.message)
                    }
                }
                else -> {}
            }
            // Runs after every delivery, including errors, Loading and already-handled events.
            // Each one leaves amount-edit mode and stops the button loader that the OK path
            // started.
            handleAction(BillAction.RECEIVED_BILL_CHARGE)
        }

    // Keeps the rupee prefix in front of the typed amount
    private val amountTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Deleting into the "₹ " prefix resets the whole field to the prefix, which discards typed
        // digits. The setText call triggers this watcher again, but the new text starts with the
        // prefix, so it does not loop. The OK path relies on this two-character prefix when it
        // strips it.
        override fun afterTextChanged(s: Editable?) {
            errorMessage.visibility = View.GONE
            if (s?.startsWith("₹ ") != true) {
                amountInput.setText("₹ ")
                amountInput.setSelection(amountInput.text.length)
            }
        }
    }

    /**
     * Screen events dispatched by handleAction; PROCEED_TO_PAY_CLICKED has an empty branch.
     */
    enum class BillAction {
        PROCEED_TO_PAY_CLICKED,
        CONFIRM_N_PAY_CLICKED,
        CHANGE_AMOUNT_CLICKED,
        OK_BUTTON_CLICKED,
        CANCEL_BUTTON_CLICKED,
        INFO_BUTTON_CLICKED,
        RECEIVED_BILL_CHARGE
    }








    /**
     * Dispatches on view id: the checkbox and the change-amount text open the custom amount sheet,
     * the info icon opens the amount breakdown sheet, and the confirm button validates and routes
     * the payment.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            ViewIds.bill_check_box -> {
                Log.e("checkbox is clicked",checkBox.isChecked.toString())
                // Checking opens the custom amount sheet, and onDismissed later sets the real
                // checked state. Unchecking hides the custom amount texts and returns both the
                // shown amount and payableAmount to the bill total.
                if(checkBox.isChecked) {
                    showCustomAmountSheet()
                }
                else{
                    billChangeAmountText.visibility = View.GONE
                    billPaymentText.visibility = View.GONE
                    billAmountValue.text = billAmountText.text
                    payableAmount = originalAmount
                }
            }
            ViewIds.bill_change_amount -> {
                EventTagger.trackBbpsServiceEvent("bbps_billdetails_screen_change_amount_clicked", viewModel.rechargeType,
                    context, OlaMoneyActivity.TAG)
                showCustomAmountSheet()
            }
            ViewIds.bill_i_text -> {
                EventTagger.trackBbpsServiceEvent("bbps_billdetails_screen_amount_i_clicked", viewModel.rechargeType,
                    context, OlaMoneyActivity.TAG)
                // The sheet receives the amount shown as payable, including the rupee sign, under
                // the "Convenience_charges" key.
                var bottomsheet = AmountpayableBottomSheet()
                var bundle = Bundle()
                bundle.putString("Convenience_charges", billAmountValue.text.toString())
                bottomsheet.setArguments(bundle)
                bottomsheet.show(
                    childFragmentManager,
                    "Amount payable "
                )
            }
            ViewIds.confirm_n_pay -> {
                sessionInfo = OMSessionInfo.getInstance()
                EventTagger.trackBbpsServiceEvent("bbps_confirm_pay_from_bill_display_clicked", viewModel.rechargeType,
                    context, tag)
                // A null payableAmount counts as "0", so a zero or negative amount shows the error
                // instead of paying.
                if((payableAmount?:"0").toDouble()<=0.0){
                    errorMessage.text = getString(StringIds.enter_valid_amount)
                    errorMessage.visibility = View.VISIBLE
                }
                else {
                    errorMessage.visibility = View.GONE
                    // The button label selects the mode. The confirm label pays, and the OK label,
                    // set by CHANGE_AMOUNT_CLICKED, validates a typed amount.
                    if (confirmPayButton.text == getString(StringIds.confirm_and_pay)) {
                        // The shown amount is read rather than payableAmount. populateBillDetails
                        // and onClicked write both together, so they carry the same number.
                        var amountPayable = billAmountValue.text.toString()
                        // Keeps only digits and dots, so "₹1234.75" becomes "1234.75", the amount
                        // that the balance checks, the stored bill and each payment path use.
                        amountPayable = amountPayable.replace("[^\\d.]".toRegex(), "")
                        val amount = amountPayable.toDouble()
                        OMSessionInfo.getInstance().setAmount(amount)
                        // A preference string other than the five compared below makes the click
                        // do nothing.
                        if (OMSessionInfo.getInstance().walletPrefernce != null) {
                            // walletAndPPP example: wallet 50, usable balance 500, amount 200. The
                            // wallet is short and the usable balance covers the amount, but the
                            // wallet is above zero, so navigateToPayment runs. With a wallet of 0
                            // the bill would go to startBillPayment directly.
                            if (OMSessionInfo.getInstance().walletPrefernce == "walletAndPPP") {
                                if (sessionInfo.walletBalance >= amount) {
                                    navigateToPayment(amount)
                                } else if (OMSessionInfo.getInstance().isPostPaidPlusUser) {
                                    if (sessionInfo.serviceUsableBalance >= amount) {
                                        if (sessionInfo.walletBalance <= 0) {
                                            viewModel.startBillPayment(this, amountPayable.toDouble())
                                        } else {
                                            navigateToPayment(amount)
                                        }
                                    } else {
                                        startPayment(amount)
                                    }
                                } else {
                                    startPayment(amount)
                                }
                            } else if (OMSessionInfo.getInstance().walletPrefernce == "walletAndPP") {
                                if (sessionInfo.walletBalance >= amount) {
                                    navigateToPayment(amount)
                                } else {
                                    if (OMSessionInfo.getInstance().isPostPaidPlusUser) {
                                        startPayment(amount)
                                    } else if (OMSessionInfo.getInstance().isPostPaidUser) {
                                        if (sessionInfo.serviceUsableBalance >= amount) {
                                            if (sessionInfo.walletBalance <= 0) {
                                                viewModel.startBillPayment(this, amountPayable.toDouble())
                                            } else {
                                                navigateToPayment(amount)
                                            }
                                        } else {
                                            startPayment(amount)
                                        }
                                    } else {
                                        startPayment(amount)
                                    }
                                }
                            } else if (OMSessionInfo.getInstance().walletPrefernce == "walletOnly") {
                                if (sessionInfo.walletBalance >= amount) {
                                    navigateToPayment(amount)
                                } else {
                                    if (!OMSessionInfo.getInstance().isPostPaidPlusUser || !OMSessionInfo.getInstance().isPostPaidUser) {
                                        Toast.makeText(
                                            context,
                                            requireActivity().resources.getString(StringIds.insufficient_wallet_balance),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    startPayment(amount)
                                }
                            } else if (OMSessionInfo.getInstance().walletPrefernce == "ppOnly") {
                                if (OMSessionInfo.getInstance().isPostPaidPlusUser || !OMSessionInfo.getInstance().isPostPaidUser) {
                                    Toast.makeText(
                                        context,
                                        requireActivity().resources.getString(StringIds.postpaid_unavailable),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    if (sessionInfo.serviceUsableBalance >= amount) {
                                        viewModel.startBillPayment(this, amountPayable.toDouble())
                                    } else {
                                        Toast.makeText(
                                            context,
                                            requireActivity().resources.getString(StringIds.insufficient_usable_balance),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            } else if (OMSessionInfo.getInstance().walletPrefernce == "pppOnly") {
                                if (OMSessionInfo.getInstance().isPostPaidPlusUser) {
                                    if (sessionInfo.serviceUsableBalance >= amount) {
                                        viewModel.startBillPayment(this, amountPayable.toDouble())
                                    } else {
                                        Toast.makeText(
                                            context,
                                            requireActivity().resources.getString(StringIds.insufficient_usable_balance),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        requireActivity().resources.getString(StringIds.postpaid_plus_unavailable),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                "You don't have any payment preferance. Try again later",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (confirmPayButton.text == getString(StringIds.label_ok)) {
                        handleAction(BillAction.OK_BUTTON_CLICKED)
                    }
                }

            }

        }
    }

    /**
     * Passes the bill total text (with its rupee sign) and the operator's minimum as strings. This
     * fragment is the listener, so the result comes back through onClicked or onDismissed.
     */
    private fun showCustomAmountSheet() {
            val customBillAmountBottomSheet = CustomBillAmountBottomSheet()
            customBillAmountBottomSheet.setListener(this)
            val args = Bundle()
            args.putString("amount", billAmountText.text.toString())
            val selectedOperator = viewModel.selectedOperator
            args.putString("min_amount", selectedOperator?.minimumAmountAllowed.toString())
            customBillAmountBottomSheet.arguments = args
            customBillAmountBottomSheet.show(
                childFragmentManager,
                "bottom sheet bill custom"
            )
    }

    private fun startPayment(amount: Double) {
        viewModel.startPayment(this, amount)
    }

    /**
     * Flags the activity for recreation on return (see onResume). The bundle carries only the
     * whole-rupee amount.
     */
    private fun navigateToPayment(amount: Double){
        needsRecreate = true
        val bundle = Bundle()
        // The payment screen takes whole rupees here; it pays the bill stored in the session.
        bundle.putInt("amount", amount.toInt())
        findNavController()
            .navigate(ViewIds.action_bill_detail_to_payment, bundle)
    }

    /**
     * Parses payableAmount, with null read as 0.0, and hands it to the view model's payment start.
     */
    private fun payBillAmount() {
        viewModel.startPayment(this, (payableAmount?:"0.0").toDouble())
    }

    /**
     * False when no operator is selected or the bill has no totalAmount. Otherwise
     * Utils.isValidBillAmount judges the amount against the operator and the bill total.
     */
    private fun isAmountPayable(amount: Double): Boolean {
        val operator = viewModel.selectedOperator
        return operator != null && viewModel.billDetail?.displayFieldsBbps?.totalAmount != null && Utils.isValidBillAmount(
            viewModel.getApplication(),
            viewModel.selectedOperator!!,
            viewModel.billDetail?.displayFieldsBbps?.totalAmount!!,
            amount
        )
    }

    // EXACTUP operators cannot be paid less than the billed amount
    private fun getMinimumPayableAmount(): Double {
        val op = viewModel.selectedOperator
        // Starts from the operator minimum, or 0.0 with no operator. Example: minimum 100 and bill
        // amount 450 give 450 for EXACTUP and 100 for any other rule.
        var minPayable = if(op!=null) op.minimumAmountAllowed else 0.0
        if ("EXACTUP".equals(viewModel.selectedOperator?.amountAllowed, true)) {
            minPayable = max(
                minPayable, viewModel.billDetail?.displayFieldsBbps?.amount ?: 0.0
            )

        }
        return minPayable
    }

    private fun payBill(value: Double) {
        // A missing bill or flag is treated as a BBPS transaction. The charges result arrives in
        // billChargeObserver, which also ends edit mode and the loader.
        val isBBPSTransaction = viewModel.billDetail?.isBBPSTransaction ?: true
        viewModel.startFetchingCharges(value, null, isBBPSTransaction)
    }

    /**
     * Applies a screen event to the button label, the amount input and the loader.
     */
    private fun handleAction(state: BillAction) {
        when (state) {
            BillAction.PROCEED_TO_PAY_CLICKED -> { }
            BillAction.CONFIRM_N_PAY_CLICKED -> {
                if (isActive()) {
                    payBillAmount()
                }

            }
            BillAction.CHANGE_AMOUNT_CLICKED -> {
                // Switching the label to OK makes the next confirm click take the OK path. The
                // input is prefilled with the rupee symbol, and the hint depends on the operator's
                // amountAllowed rule.
                confirmPayButton.text = getString(StringIds.label_ok)
                billAmountText.visibility = View.GONE
                amountInput.visibility = View.VISIBLE
                amountInput.setText(getString(StringIds.rupee_symbol))
                amountInput.setSelection(amountInput.text.length)
                if ("EXACTUP".equals(viewModel.selectedOperator?.amountAllowed, true)) {
                    feesInstruction.text =
                        getString(
                            StringIds.minimum_amount_hint,
                            getMinimumPayableAmount().toString()
                        )
                } else if ("EXACTDOWN".equals(viewModel.selectedOperator?.amountAllowed, true)) {
                    // EXACTDOWN hint is given the bill amount (0 when missing) and the minimum
                    // payable amount.
                    feesInstruction.text =
                        getString(
                            StringIds.amount_range_hint,
                            viewModel.billDetail?.displayFieldsBbps?.amount ?: 0,
                            getMinimumPayableAmount().toString()
                        )
                } else {
                    feesInstruction.text =
                        getString(
                            StringIds.minimum_amount_hint,
                            getMinimumPayableAmount().toString()
                        )
                }
            }
            BillAction.OK_BUTTON_CLICKED -> {
                val loader_text = getString(StringIds.please_wait)
                // The loader starts here. It is stopped on rejection below, or by
                // RECEIVED_BILL_CHARGE after the charges request answers.
                showProgress(loader_text)
                // Characters after the two-character "₹ " prefix are formatted to two decimals,
                // and text that does not parse counts as 0.0.
                val amount = Utils.formatAmountInTwoDigitDecimal(
                    amountInput.text.subSequence(
                        2,
                        amountInput.text.length
                    ).toString()
                )
                val amountToPay = amount.toDoubleOrNull() ?: 0.0
                // Rejects zero, amounts that isAmountPayable refuses, and amounts under the
                // minimum. Example: an EXACTUP bill of 450 with 250 typed shows the error and
                // sends no request.
                if (amountToPay == 0.0 || !isAmountPayable(amountToPay) || amountToPay < getMinimumPayableAmount()) {
                    errorMessage.text = getString(StringIds.enter_valid_amount)
                    errorMessage.visibility = View.VISIBLE
                    EventTagger.trackBbpsServiceEvent(
                        "bbps_confirm_pay_from_bill_display_error", viewModel.rechargeType,
                        context, OlaMoneyActivity.TAG
                    )
                    val loader_textt_hide = getString(StringIds.label_cancel)
                    hideProgress(loader_textt_hide)
                } else {
                    payBill(amountToPay)
                }
            }
            BillAction.CANCEL_BUTTON_CLICKED -> {
                resetAmountInput()
            }
            BillAction.INFO_BUTTON_CLICKED -> {
                // Shows the current charges breakdown, with this fragment passed as the listener.
                BBPSUtils.showBottomSheetDialog(
                    context, billChargeResponse, "Bill Detail",
                    "", "Got it",
                    null, this
                )
            }
            BillAction.RECEIVED_BILL_CHARGE -> {
                // Leaves edit mode so the confirm label returns, and stops the loader.
                resetAmountInput()
                val loaderTextHide = getString(StringIds.change_amount)
                hideProgress(loaderTextHide)
            }
        }
    }

    /**
     * In fetch mode, the shimmer stays up and the body stays hidden until the bill observer's
     * success branch reveals them.
     */
    private fun updateLoadingState() {
        if (viewModel.shouldBuildSubscriptions) {
            shimmerView.visibility = View.VISIBLE
            bodyLayout.visibility = View.GONE
            bottomBar.visibility = View.GONE
        } else {
            shimmerView.visibility = View.GONE
            bodyLayout.visibility = View.VISIBLE
            bottomBar.visibility = View.VISIBLE
        }
    }

    lateinit var feesInstruction: AppCompatTextView

    /**
     * Logs an event on each call and does nothing when no bill is held. The bill amount shown from
     * display fields is overwritten by billChargeResponse's total when one exists. originalAmount
     * and payableAmount are then reset to that total, which discards any custom amount.
     */
    private fun populateBillDetails() {
        EventTagger.trackBbpsServiceEvent(
            "bbps_calculate_tax_convenience_charges_based_on_amount", viewModel.rechargeType,
            context,
            OlaMoneyActivity.TAG
        )
        viewModel.billDetail?.let {
            val displayFields = it.displayFieldsBbps
            billIdText.text = displayFields?.billNo
            customerNameText.text = displayFields?.customerName
                // Dates go through formatDate, and a null date leaves the label text null.
                dueDateText.text = displayFields?.billDueDate?.let { date -> formatDate(date) }
                billDateText.text = displayFields?.billDate?.let { date -> formatDate(date) }
                billAmountText.text = "₹${displayFields?.billAmount}"
            billChargeResponse?.let {

                billAmountText.text = "₹${it.totalAmount}"
                billAmountValue.text = billAmountText.text

                originalAmount = it.totalAmount?.toString()
                payableAmount = originalAmount
                }

        }
    }

    /**
     * Converts yyyy-MM-dd to dd MMM yyyy with the default locale's month names. Empty input, or
     * input that fails to parse, returns an empty string; a parse failure also prints its stack
     * trace.
     */
    fun formatDate(dateString: String): String {
        var parsedDate = ""
        if(dateString.isEmpty()){
            return parsedDate

        }
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val outputFormat = SimpleDateFormat("dd MMM yyyy")
            val d = inputFormat.parse(dateString)
            parsedDate = outputFormat.format(d)
            Log.e("DDMMMYYYYDate","$dateString to $parsedDate")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return parsedDate
    }

    private fun addAdditionalFields(
        additionalFields: List<KeyValue>,
        inflater: LayoutInflater
    ) {
        // An empty list keeps the rows already shown. A non-empty list replaces all rows with one
        // inflated label/value row per entry.
        if (additionalFields.isNotEmpty()) {
            additionalLayout.removeAllViews()
            for (additionalField in additionalFields) {
                val view = inflater.inflate(LayoutIds.additional_field_item, additionalLayout, false)
                val title: TextView = view.findViewById(ViewIds.label_txt)
                title.text = additionalField.name
                val value: TextView = view.findViewById(ViewIds.value_txt)
                value.text = additionalField.value
                additionalLayout.addView(view)
            }
        }
    }


    /**
     * With null fields nothing changes and the previous billChargeResponse stays. Otherwise the
     * four amount fields are copied into a new BillChargeResponse, and the extra rows are drawn
     * only when showAdditionalFields is set.
     */
    private fun bindDisplayFields(
        displayFieldsBbps: UtilityDisplayFields?,
        inflater: LayoutInflater
    ) {
        if (displayFieldsBbps != null) {
            val chargeResponse = BillChargeResponse()
            chargeResponse.convenienceCharges = displayFieldsBbps.convenienceCharges
            chargeResponse.amount = displayFieldsBbps.amount
            chargeResponse.tax = displayFieldsBbps.tax
            chargeResponse.totalAmount = displayFieldsBbps.totalAmount
            if (displayFieldsBbps.showAdditionalFields) {
                val additionalFields = displayFieldsBbps.additionalFields
                addAdditionalFields(additionalFields, inflater)
            }
            this.billChargeResponse = chargeResponse
        }
    }

    /**
     * Returns to display mode. Resetting the label sends the next confirm click down the payment
     * path instead of the OK path.
     */
    private fun resetAmountInput() {
        amountInput.visibility = View.GONE
        billAmountText.visibility = View.VISIBLE
        confirmPayButton.text = getString(StringIds.confirm_and_pay)

    }

    /**
     * Without a context nothing is shown. The dialog cannot be cancelled by back or outside touch,
     * so its button is the only way out; the "OK" label finishes the activity.
     */
    private fun showMessageSheet(header:String,msg:String,imageResource: Int,pstvBtnText:String) {
        context?.let { ctx->
            val view = CommonUtils.createBottomSheetView(
                ctx,
                BottomSheetViewBuilder().setImageResource(imageResource)
                    .setHeader(header)
                    .setMessage(msg)
                    .setButton(pstvBtnText, true))

            val customDialog = CommonUtils.createDialogWithClick(
                ctx, view!!,
                view.findViewById(ViewIds.positive_button),
                View.OnClickListener {
                    if(pstvBtnText == "OK"){
                        requireActivity().finish()
                    }
                },
                null
            )

            customDialog?.let {
                it.setCancelable(false)
                it.setCanceledOnTouchOutside(false)
            }
        }
    }
    /**
     * Starts the confirm button's own loading animation.
     */
    private fun showProgress(loaderText: String) {
        confirmPayButton.startLoading()
    }

    private fun hideProgress(loaderText: String) {
        confirmPayButton.stopLoading()
    }

    /**
     * The view model comes from the activity's provider, so bill, operator and fetch flag are
     * shared with the activity's other screens. Views are bound before any listener or load step
     * uses them.
     */
    @SuppressLint("FragmentLiveDataObserve", "UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(LayoutIds.bill_detail_fragment,container,false)
        viewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)
        this.inflater = inflater
        rootView.run {
            toolbar = findViewById(ViewIds.toolbar)
            bbpsImage = findViewById(ViewIds.bbps_image)
            billIdText = findViewById(ViewIds.bill_id_txt)
            customerNameText = findViewById(ViewIds.customer_name_txt)
            dueDateText = findViewById(ViewIds.due_date_txt)
            billDateText = findViewById(ViewIds.bill_date_txt)
            billAmountText = findViewById(ViewIds.bill_amount_textview)
            billAmountValue = findViewById(ViewIds.bill_amount)
            confirmPayButton = findViewById(ViewIds.confirm_n_pay)
            amountInput = findViewById(ViewIds.et_change_amount)
            errorMessage = findViewById(ViewIds.error_message)
            bottomBar = findViewById(ViewIds.bottom_bar)
            additionalLayout = findViewById(ViewIds.additional_layout)
            checkBox = findViewById(ViewIds.bill_check_box)
            billPaymentText = findViewById(ViewIds.bill_payment)
            billChangeAmountText = findViewById(ViewIds.bill_change_amount)
            billInfoIcon = findViewById(ViewIds.bill_i_text)
            billHeaderText = findViewById(ViewIds.bill_payment_text)
            billSubHeaderText = findViewById(ViewIds.bill_payment_sub_headerText)
            shimmerView = findViewById(ViewIds.bbps_bill_detail_container_shimmer)
            bodyLayout = findViewById(ViewIds.bbps_bill_detail_container)
        }

        fragmentActivity = requireActivity()

        toolbar.setNavigationOnClickListener {
            EventTagger.trackBbpsServiceEvent(
                "bbps_billdetails_screen_back_clicked", viewModel.rechargeType,
                context,
                tag
            )
            // Leaving while in fetch mode clears the flag and the selected operator before going
            // back.
            if (viewModel.shouldBuildSubscriptions) {
                viewModel.shouldBuildSubscriptions = false
                viewModel.selectedOperator = null
            }
            requireActivity().onBackPressed()
        }
        confirmPayButton.setOnClickListener(this@BillDetailFragment)
        // EXACT operators get no checkbox, so no custom amount can be chosen through it.
        if(viewModel.selectedOperator?.amountAllowed=="EXACT"){
            checkBox.visibility = View.GONE
        }
        else{
            checkBox.setOnClickListener(this@BillDetailFragment)
        }
        billChangeAmountText.setOnClickListener(this@BillDetailFragment)
        billInfoIcon.setOnClickListener(this@BillDetailFragment)

        amountInput.addTextChangedListener(amountTextWatcher)
        amountInput.filters = arrayOf<InputFilter>(AmountInputFilter(4))

        context?.let {
            OMSessionInfo.getInstance().getImageLoader().load(viewModel.selectedOperator?.getImageUrl(it))
        }

        bbpsImage.setImageDrawable(resources.getDrawable(ResourceIdTable.bbps_logo))

        EventTagger.trackBbpsServiceEvent(
            "bbps_billdetails_screen_launch", viewModel.rechargeType,
            context, tag
        )

        // In fetch mode the bill is requested and drawn by utilityBillObserver; otherwise the bill
        // already in the view model is drawn straight away.
        if (viewModel.shouldBuildSubscriptions) {
            viewModel.startFetchingBill(viewModel.createFetchBillRequestForOperator(null))
        } else {
            bindDisplayFields(viewModel.billDetail?.displayFieldsBbps, inflater)
            populateBillDetails()
        }
        return rootView
    }

    /**
     * Restores the confirm label and enabled state on every resume. After navigateToPayment has
     * run, the activity is recreated.
     */
    override fun onResume() {
        super.onResume()
        if(confirmPayButton!=null) {
            confirmPayButton.text = resources.getString(StringIds.confirm_and_pay)
            confirmPayButton.isEnabled = true
            if(checkBox!=null)
            checkBox.isEnabled = true
        }
        if (needsRecreate) {
            requireActivity().recreate()
        }
    }
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use the fragment itself as lifecycle owner, which is what the lint suppression
        // covers.
        viewModel.chargesLiveData.observe(this, billChargeObserver)
        viewModel.billDetailLiveData.observe(this, utilityBillObserver)
        val headertext = String.format(resources.getString(StringIds.bill_header),viewModel.getRechargeTypeName())
        val subHeaderText = String.format(resources.getString(StringIds.bill_sub_header),viewModel.selectedOperator?.operatorName)
        billHeaderText.text = (headertext)
        billSubHeaderText.text = (subHeaderText)

        // Sets the shimmer or body visibility to match fetch mode once the headers are filled.
        updateLoadingState()
        viewModel.activeLiveData.observe(this,checkBoxObserver)
    }

    /**
     * Called with the custom amount. Both texts get the rupee symbol plus the value, but
     * payableAmount changes only for a non-null value.
     */
    override fun onClicked(option: String?, text: String?) {
        billPaymentText.text = getString(StringIds.rupee_symbol)+text
        billAmountValue.text = getString(StringIds.rupee_symbol)+text
        billChangeAmountText.visibility = View.VISIBLE
        billPaymentText.visibility = View.VISIBLE
        if(text!=null){
            payableAmount = text
            EventTagger.trackBbpsServiceEvent(
                "bbps_calculate_tax_convenience_charges_based_on_amount", viewModel.rechargeType,
                context,
                OlaMoneyActivity.TAG
            )
        }
        
    }

    /**
     * The checkbox stays checked only when a non-blank custom amount is showing, so closing the
     * sheet without choosing unchecks it.
     */
    override fun onDismissed() {
        checkBox.isChecked = billPaymentText.visibility == View.VISIBLE && !billPaymentText.text.isNullOrBlank()
    }

    /**
     * Returns the activity captured in onCreateView.
     */
    override val parentActivity: FragmentActivity get() {
        return fragmentActivity;
    }

    /**
     * True while the fragment is added to its activity; gates CONFIRM_N_PAY_CLICKED.
     */
    fun isActive(): Boolean {
        return isAdded
    }



}
