/*
 * Runs a mobile postpaid bill screen. It collects a ten-digit number (typed, taken from a contact
 * or filled from a recently paid operator), an operator and, for operators that cannot fetch a
 * bill, an amount. It then asks the activity-scoped BillPaymentViewModel to fetch the bill. Typed
 * input goes through a shared TextWatcher into the view model's operatorName. validateInputs
 * copies that number into subscriptionDetails and triplets, and buildFetchBillRequest packs them
 * for the request. Results come back as one-time LiveData events whose handlers re-enable inputs,
 * stop the progress button, and then navigate, request charges or show a confirmation or error
 * sheet. onResume restores the number and operator from the view model, so they survive leaving
 * and returning to the screen.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.adapters.OperatorRecyclerAdapter
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.InputField
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.utils.AmountInputFilter
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OperatorUtils
import com.lorvinor.olamoneyrest.utils.Utils
import com.lorvinor.olamoneyrest.utils.inputcaching.AutoTextCache
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController

/**
 * Also serves as the listener for the contact link, the operator field and the progress button.
 * BBPSUtils.showBottomSheetDialog receives it too, and onClick starts payment for the
 * bottom_sheet_button id. As ParentActivityProvider it is handed to startPayment.
 */
class MobilePostpaidFragment : Fragment(), View.OnClickListener, UtilityPaymentController.ParentActivityProvider {

    lateinit var mAddFromContact: AppCompatTextView
    lateinit var mNumberEditText: AutoCompleteTextView
    lateinit var mOperatorEditText: TextInputEditText
    lateinit var mAmountToPay: TextInputEditText
    lateinit var mOperatorEditLayout: TextInputLayout
    lateinit var mNumberEditLayout: TextInputLayout
    lateinit var mAmountToPayEditLayout: TextInputLayout
    lateinit var mServiceIcon: AppCompatImageView
    lateinit var mUtilityHeader: AppCompatTextView
    lateinit var mUtilityTitle: AppCompatTextView
    lateinit var mToolbar: Toolbar
    /**
     * Built on demand by showProgressDialog and dismissed when recently paid operators arrive or
     * fail to load. Null until the first dialog is built.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Parsed from the amount field only when that field is visible, and otherwise keeps its last
     * value (0.0 at first). handleBillFetchEvent requests charges only when it is above zero.
     */
    private var selectedAmount: Double = 0.0
    /**
     * Last successful charges result. Its totalAmount is what the bottom_sheet_button click pays,
     * with 0.0 used when no charges have arrived.
     */
    private var billChargeResponse: BillChargeResponse? = null
    lateinit var rvRecyclerView: RecyclerView
    lateinit var mLinearLayoutRecentlyPaid: LinearLayout
    lateinit var recentlyPaidText: TextView
    lateinit var mBBPSLogo: AppCompatImageView
    /**
     * Its isRunning state makes onClick ignore every click. startLoading and stopLoading bracket
     * each fetch.
     */
    lateinit var mProgressView: ProgressButton

    /**
     * Only compared in the legacy onRequestPermissionsResult. The permission flow started here
     * goes through requestContactPermissionLauncher instead.
     */
    private val contactPermissionRequestCode = 1
    var contactPickPending = false
    private val contactProjection = arrayOf(
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    )

    lateinit var mAutoInputTextHelper: AutoTextCache
    lateinit var mViewModel: BillPaymentViewModel
    /**
     * Opens the picker defined by ContactPickContract. It is registered in onCreateView because
     * result launchers must be registered before the fragment is started.
     */
    lateinit var mLauncher: ActivityResultLauncher<Unit>

    private var errorSheet: BottomSheetDialog? = null
    private var operatorsFetchState = 0 // 0=loading, 1=loaded, -1=error
    lateinit var mOperatorLinearLayout: LinearLayout
    /**
     * The observers are fields, so the same instances are passed to observe on every view
     * creation. Each handler reads contentIfNotHandled, and a null result matches none of the
     * status branches, so a consumed event does nothing.
     */
    private var billFetchObserver =
        Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> { event ->
            handleBillFetchEvent(event)
        }
    private val chargesObserver =
        Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> { event ->
            handleChargesEvent(event)
        }
    private val operatorsStatusObserver =
        Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> { event ->
            handleOperatorsStatus(event)
        }
    /**
     * Attached to the number, operator and amount fields, so an edit in any one of them clears the
     * errors shown on all three.
     */
    private var inputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            mNumberEditLayout.error = null
            mAmountToPayEditLayout.error = null
            mOperatorEditLayout.error = null
            // Set just before the contact permission request, this flag is cleared by the next
            // text change in any watched field. That change is still copied into operatorName.
            if (contactPickPending) {
                contactPickPending = false
            }
            // Tells the fields apart by comparing the hash of the number field's text with the
            // edited Editable. On a match the typed text becomes operatorName, which
            // validateInputs and buildFetchBillRequest read. An edit in the operator or amount
            // field instead clears the error of every child of mOperatorLinearLayout.
            if (mNumberEditText.text.hashCode() == editable.hashCode()) {
                mViewModel.operatorName = editable.toString()
            } else {
                val count = mOperatorLinearLayout.childCount
                for (i in 0 until count) {
                    // Every child of the operator inputs layout is cast to TextInputLayout, so a
                    // child of any other type throws ClassCastException here.
                    val current: View = mOperatorLinearLayout.getChildAt(i)
                    (current as TextInputLayout).error = null
                }
            }
        }
    }

    private val operatorsObserver =
        Observer<OneTimeEvent<NetworkStatus<List<Operator>>>> { event ->
            handleOperatorsEvent(event)
        }

    /**
     * With READ_CONTACTS already granted the picker opens at once. Otherwise the permission
     * request runs, and onPermissionResult opens the picker only on a grant.
     */
    private fun requestContactPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mLauncher.launch(Unit) //for contact
        } else {
            requestContactPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS)
        }
    }

    /**
     * The callback gets whatever ContactPickContract.parseResult returns, which is null when the
     * pick is cancelled, and onContactPicked then does nothing.
     */
    private fun registerContactLauncher(): ActivityResultLauncher<Unit> {
        return registerForActivityResult(ContactPickContract()) { uri: Uri? ->
            onContactPicked(uri)
        }
    }

    private fun onContactPicked(uri: Uri?) {
        if (uri != null) {
            handleContactUri(uri)
        }
    }

    /**
     * Binds recently paid operators into a horizontal list and hides the section when the list is
     * empty. A missing activity or a null list leaves the section as it was, but the progress
     * dialog is dismissed in every case.
     */
    private fun showOperators(operatorList: List<Operator>?) {
        val context = activity
        if (context != null && operatorList != null) {
            if (operatorList.isNotEmpty()) {
                mLinearLayoutRecentlyPaid.visibility = View.VISIBLE
                rvRecyclerView.layoutManager =
                    LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)

                // Falls back to the generic operator image when the view model holds no recharge
                // type.
                val defImageId =
                    mViewModel.rechargeType?.mIllustrationIconId ?: ResourceIdTable.ic_operator_default
                val adapter = OperatorRecyclerAdapter(
                    context,
                    operatorList,
                    operatorClickListener,
                    defImageId
                )

                rvRecyclerView.adapter = adapter
            } else {
                mLinearLayoutRecentlyPaid.visibility = View.GONE
            }
        }
        progressDialog?.dismiss()
    }

    /**
     * Handles a tap on a recently paid operator, and onViewCreated also replays it for an operator
     * already in the view model. Operators that can fetch a bill are stored, both fields are
     * cleared and the screen navigates to the fetch bill action. Other operators are filled into
     * this screen from their own input fields.
     */
    private val operatorClickListener = object : OperatorRecyclerAdapter.OperatorClickListener {
        override fun onItemClick(view: View?, operator: Operator?) {
            if (operator != null && operator.supportsFetchBill()) {
                mViewModel.selectOperator(operator)
                mOperatorEditText.text?.clear()
                mNumberEditText.text?.clear()
                findNavController().navigate(ViewIds.action_fetch_bill)
            } else {
                // Takes the first option of the first input field named exactly "Mobile Number"
                // that has options. If there is none, myOwnNumber stays empty and the tap changes
                // nothing.
                var myOwnNumber = ""
                // A null operator also reaches this else branch, where the !! throws
                // NullPointerException.
                for (inputField: InputField in operator?.inputFields!!) {
                    if (("Mobile Number" == inputField.name) && (inputField.listOptions.isNotEmpty())) {
                        myOwnNumber = inputField.listOptions.get(0)
                        break
                    }
                }
                if (myOwnNumber.isNotEmpty()) {
                    mViewModel.selectedOperator = operator
                    mViewModel.operatorName = myOwnNumber
                    // setNumber writes the field without triggering inputWatcher, which is why
                    // operatorName is assigned directly on the line above.
                    mNumberEditText.setNumber(mViewModel.operatorName)
                    mViewModel.selectedOperator?.let {
                        mOperatorEditText.setText(mViewModel.selectedOperator!!.operatorName)
                        // Shows the amount field with the proceed_to_pay text when the operator
                        // cannot fetch a bill, and hides it with fetch_bill text otherwise. The
                        // same choice is made in onResume, except that it uses pay_now text.
                        if (!mViewModel.selectedOperator!!.supportsFetchBill()) {
                            mAmountToPay.visibility = View.VISIBLE
                            mProgressView.setText(this@MobilePostpaidFragment.getText(StringIds.proceed_to_pay))
                        } else {
                            mAmountToPay.visibility = View.GONE
                            mProgressView.setText(this@MobilePostpaidFragment.getText(StringIds.fetch_bill))
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes inputWatcher while writing, so the programmatic text neither clears other errors nor
     * rewrites operatorName, then adds it back. It always writes to mNumberEditText, whatever the
     * receiver is. A null number leaves the field untouched.
     */
    private fun AutoCompleteTextView.setNumber(mSelectedNumber: String?) {
        mSelectedNumber?.let { selectedNumber ->
            mNumberEditText.removeTextChangedListener(inputWatcher)
            mNumberEditText.setText(selectedNumber)
            mNumberEditLayout.error = null
            mNumberEditText.addTextChangedListener(inputWatcher)
        }
    }

    /**
     * Dismisses any sheet already showing and builds a new one whose only button dismisses it. An
     * empty or null header becomes "Error Occured". If CommonUtils returns no view, the method
     * stops after the dismissal and errorSheet still refers to the old sheet.
     */
    private fun showErrorSheet(header: String?, message: String?) {
        if (errorSheet != null && errorSheet!!.isShowing)
            errorSheet!!.dismiss()
        val bottomSheetBuilder = BottomSheetViewBuilder()
            .setImageResource(ResourceIdTable.ic_error_sheet)
            .setHeader(if (TextUtils.isEmpty(header)) "Error Occured" else header)
            .setMessage(message)
            .setButton(getString(StringIds.dismiss_label), true)
        val bottomSheetView = CommonUtils.createBottomSheetView(
            requireContext(),
            bottomSheetBuilder
        ) ?: return
        errorSheet =
            CommonUtils.createDialogWithClick(requireContext(), bottomSheetView,
                bottomSheetView.findViewById(ViewIds.bottom_sheet_button),
                { v -> dismissErrorSheet(v) }, null
            )
        // The sheet can then be closed only through its button, not by back press or an outside
        // tap.
        errorSheet?.setCancelable(false)
        errorSheet?.setCanceledOnTouchOutside(false)
    }

    private fun dismissErrorSheet(v: View?) {
        errorSheet?.dismiss()
    }

    /**
     * Removes every non-digit and keeps at most the last ten digits. For example, "+00 12345
     * 67890" gives "001234567890", which is cut to "1234567890". A string of five digits comes
     * back whole, and null stays null.
     */
    private fun lastTenDigits(number: String?): String? {
        val digits: String? = number?.replace("[^0-9]".toRegex(), "")
        return digits?.substring((maxOf(0, digits.length - 10)))
    }

    /**
     * Runs every check even after one fails, so each bad field gets its own error, and returns
     * true only if all pass. A valid number produces one KeyValue and one Triplet per input field
     * of the selected operator, each holding that same number. With no selected operator both
     * lists stay empty.
     */
    private fun validateInputs(): Boolean {
        var valid = true
        // a valid number has 10 digits and starts with 6 to 9
        if (mViewModel.operatorName?.length != 10) {
            mNumberEditLayout.error = "Please provide valid number"
            valid = false
        } else {
            val firstDigit = mViewModel.operatorName!!.first()
            if (firstDigit < '6' || firstDigit > '9') {
                mNumberEditLayout.error = "Please provide valid number"
                valid = false
            } else {
                // Cleared before refilling, so a second tap on the button does not append a second
                // set of entries to the request.
                mViewModel.subscriptionDetails.clear()
                mViewModel.triplets.clear()
                mViewModel.selectedOperator?.inputFields?.forEach { field ->
                    mViewModel.subscriptionDetails.add(KeyValue(field.name, mViewModel.operatorName))
                    mViewModel.triplets.add(
                        Triplet(
                            field.name,
                            field.label,
                            mViewModel.operatorName
                        )
                    )
                }
            }
        }

        // Checked only while the amount field is visible. The parsed amount must be non-zero and
        // at least the operator's minimum, or 10000.0 when no operator is selected. For example,
        // 250 against a minimum of 100 passes and 50 fails.
        if (mAmountToPay.visibility == View.VISIBLE) {
            selectedAmount = BBPSUtils.parseAmount(mAmountToPay.text.toString())
            val minimumAmountAllowed: Double = mViewModel.selectedOperator?.minimumAmountAllowed
                ?: 10000.0
            if ((selectedAmount == 0.0) || (selectedAmount < minimumAmountAllowed)) {
                mAmountToPayEditLayout.error = String.format(
                    getString(StringIds.min_allowed_amount), mViewModel.selectedOperator?.minimumAmountAllowed
                )
                valid = false
            }
        }

        // Checks the operator text shown in the field, not the view model's selectedOperator.
        if (TextUtils.isEmpty(mOperatorEditText.text.toString())) {
            mOperatorEditLayout.error = "Please select operator"
            valid = false
        }
        return valid
    }

    override fun onClick(view: View?) {
        if (mProgressView.isRunning) return
        when (view?.id) {
            ViewIds.et_operator_input -> {
                // Set by handleOperatorsStatus, or loaded when the cached list is fresh. Loaded opens the operator list,
                // loading shows a toast, and an error shows a sheet and logs an event.
                if (this.operatorsFetchState == 1) {
                    mViewModel.resetAction(ViewIds.action_operator_list)
                } else if (this.operatorsFetchState == 0) {
                    Toast.makeText(
                        getContext(),
                        "Please wait while we fetch merchants",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    BBPSUtils.showErrorBottomSheet(
                        getContext(),
                        "Operation Failed",
                        "We are unable to fetch merchants at this moment"
                    )
                    EventTagger.trackBbpsServiceEvent(
                        "bbps_postpaid_search_operator_screen_launch_error",
                        mViewModel.rechargeType,
                        getContext(),
                        OlaMoneyActivity.TAG
                    )
                }
            }

            // On failure only a toast appears, and the field errors set by validateInputs carry
            // the detail. On success the inputs stay disabled until a later result handler calls
            // setInputsEnabled(true).
            ViewIds.button_get_bill_details -> {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_fetch_bill_for_particular_service",
                    mViewModel.rechargeType,
                    getContext(),
                    OlaMoneyActivity.TAG
                )
                if (validateInputs()) {
                    mAutoInputTextHelper.commitInput()
                    mProgressView.startLoading()
                    setInputsEnabled(false)
                    mAutoInputTextHelper.commitInput()
                    // Every operator goes through startFetchingBill first. handleBillFetchEvent
                    // then decides between the bill details action and a charges request.
                    mViewModel.startFetchingBill(buildFetchBillRequest())
                    EventTagger.trackBbpsServiceEvent(
                        "bbps_postpaid_enter_detail_screen_launch",
                        mViewModel.rechargeType,
                        getContext(),
                        OlaMoneyActivity.TAG
                    )
                } else {
                    Toast.makeText(getContext(), "Please enter valid inputs", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            ViewIds.add_from_contact_tv -> {
                EventTagger.trackBbpsServiceEvent(
                    "bbps_postpaid_add_contact_clicked",
                    mViewModel.rechargeType, getContext(), OlaMoneyActivity.TAG
                )
                contactPickPending = true
                requestContactPermission()
            }

            // Pays billChargeResponse's totalAmount, or 0.0 when no charges response has been
            // stored.
            ViewIds.bottom_sheet_button -> {
                mAutoInputTextHelper.commitInput()
                mProgressView.stopLoading()
                mViewModel.startPayment(this, billChargeResponse?.totalAmount ?: 0.0)
            }
        }
    }

    /**
     * Registers both result launchers, binds the views, wires the listeners and decides whether
     * the operator list must be fetched. mViewModel is assigned here, and everything later,
     * including onViewCreated and the observers, relies on it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(LayoutIds.fragment_mobile_postpaid, container, false)
        // Scoped to the activity, so any fragment of the same activity that asks for this class
        // gets the same number, operator and results.
        mViewModel = ViewModelProvider(requireActivity()).get(BillPaymentViewModel::class.java)

        requestContactPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            onPermissionResult(isGranted)
        }
        mLauncher = registerContactLauncher()

        // Initialize all views
        this.mView.also {
            mAddFromContact = it.findViewById(ViewIds.add_from_contact_tv)
            mNumberEditText = it.findViewById(ViewIds.enter_mobile_input)
            mBBPSLogo = it.findViewById(ViewIds.bbps_image)
            mUtilityHeader = it.findViewById(ViewIds.utility_bbps_header)
            mUtilityTitle = it.findViewById(ViewIds.utility_bbps_title)
            mOperatorEditText = it.findViewById(ViewIds.et_operator_input)
            mProgressView = it.findViewById(ViewIds.button_get_bill_details)
            mAmountToPay = it.findViewById(ViewIds.et_enter_amount)
            mOperatorLinearLayout = it.findViewById(ViewIds.ll_opertor_inputs)
            mServiceIcon = it.findViewById(ViewIds.utility_bbps_icon)
            mToolbar = it.findViewById(ViewIds.utility_bbps_toolbar)
            mNumberEditLayout = it.findViewById(ViewIds.enter_mobile_layout)
            mOperatorEditLayout = it.findViewById(ViewIds.el_operator_input)
            mAmountToPayEditLayout = it.findViewById(ViewIds.il_enter_amount)
            recentlyPaidText = it.findViewById(ViewIds.tv_recently_paid)
            it.findViewById<TextView>(ViewIds.tv_recently_paid_extra).visibility = View.GONE
            mLinearLayoutRecentlyPaid = it.findViewById(ViewIds.LinearLayoutRecentlyPaid)
            rvRecyclerView = it.findViewById(ViewIds.rv_recent_transactions)
        }.run {
            mServiceIcon.setImageResource(ResourceIdTable.ic_mobile_postpaid)
            mUtilityHeader.text = getResources().getText(StringIds.mobile_postpaid_header)
            mUtilityTitle.text = getResources().getText(StringIds.mobile_postpaid_title)
            mNumberEditText.addTextChangedListener(inputWatcher)
            mOperatorEditText.addTextChangedListener(inputWatcher)
            mAmountToPay.addTextChangedListener(inputWatcher)
            mAddFromContact.setOnClickListener(this@MobilePostpaidFragment);
            mOperatorEditText.setOnClickListener(this@MobilePostpaidFragment);
            mProgressView.setOnClickListener(this@MobilePostpaidFragment);
            mAmountToPay.visibility = View.GONE
            mAmountToPay.setFilters(arrayOf<InputFilter>(AmountInputFilter(4, true)))
            // A fresh empty list on each view creation, so details from an earlier visit are not
            // carried into a new request.
            mViewModel.subscriptionDetails = ArrayList<KeyValue>()

            // The key combines postpaid, mobile and ALL for state and city. If OperatorUtils
            // reports the cached list for that key as fresh, operatorsFetchState becomes 1 with no
            // fetch. Otherwise it stays 0 until operatorsStatusObserver reports the fetch result.
            mViewModel.mOperatorListIdentifier = buildCoverageKey()
            var needsRefresh =
                OperatorUtils.needsOperatorRefresh(
                    this@MobilePostpaidFragment.getContext(),
                    mViewModel.mOperatorListIdentifier
                )
            if (needsRefresh) {
                mViewModel.fetchOperators("mobile_postpaid", "postpaid")
            } else {
                operatorsFetchState = 1
            }

            this@MobilePostpaidFragment.getContext()?.let {
                mAutoInputTextHelper = AutoTextCache(
                    mNumberEditText, it, LayoutIds.fragment_mobile_postpaid,
                    mNumberEditText.id.toString()
                )
            }

            mBBPSLogo.setImageDrawable(getResources().getDrawable(ResourceIdTable.ic_bbps_logo));

            // The toolbar back arrow finishes the whole activity instead of popping this fragment.
            mToolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
            EventTagger.trackBbpsServiceEvent(
                "bbps_postpaid_enter_detail_screen_launch",
                mViewModel.rechargeType,
                this@MobilePostpaidFragment.getContext(),
                OlaMoneyActivity.TAG
            )
            // run is inline, so this return leaves onCreateView itself.
            return mView
        }
    }

    /**
     * Reads the NUMBER column of the first row of the picked phone entry and stores its last ten
     * digits as operatorName. The field shows the result when onResume calls setNumber after the
     * picker closes. Any exception, such as a column missing for getColumnIndexOrThrow, sets
     * operatorName to an empty string.
     */
    private fun handleContactUri(uri: Uri) {
        try {
            activity?.contentResolver?.query(
                uri,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idx = cursor
                        .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val raw = cursor.getString(idx)
                    mViewModel.operatorName = lastTenDigits(raw)
                }
            }
        } catch (e: Exception) {
            mViewModel.operatorName = ""
        }
    }

    /**
     * Re-enables inputs and stops the progress button for every delivered charges event, even one
     * already consumed. On success the response is kept for payment and a confirmation sheet is
     * shown with this fragment as listener. An error sheet appears only when
     * OlaClient.getSessionVersion() is below 3.
     */
    private fun handleChargesEvent(
        eventStatus: OneTimeEvent<NetworkStatus<BillChargeResponse>>
    ) {
        val networkStatus = eventStatus.contentIfNotHandled
        setInputsEnabled(true)

        if (networkStatus is NetworkStatus.Success) {
            billChargeResponse = networkStatus.body
            val response: BillChargeResponse? = networkStatus.body
            // Used as the confirmation sheet's message: the for_operator text formatted with the
            // entered number.
            val errorMsg = String.format(
                resources.getString(StringIds.for_operator),
                mViewModel.operatorName
            )

            BBPSUtils.showBottomSheetDialog(
                context,
                response,
                "Confirm Details",
                errorMsg,
                "Confirm",
                "Cancel",
                this
            )

        } else if (networkStatus is NetworkStatus.Error && OlaClient.getSessionVersion() < 3) {
            BBPSUtils.showErrorBottomSheet(
                context,
                "Operation Failed",
                networkStatus.error?.message ?: "Unable to Load Final Charges"
            )
        }

        mProgressView.stopLoading()
    }

    /**
     * Sets operatorsFetchState to 1 on success or -1 on error, which onClick reads when the
     * operator field is tapped. Any other status leaves the state where it was, so a tap keeps
     * showing the wait toast.
     */
    private fun handleOperatorsStatus(
        eventStatus: OneTimeEvent<NetworkStatus<List<Operator>>>
    ) {
        val networkStatus = eventStatus.contentIfNotHandled
        if (networkStatus is NetworkStatus.Success) {
            operatorsFetchState = 1
        } else if (networkStatus is NetworkStatus.Error) {
            EventTagger.trackBbpsServiceError(
                "bbps_selected_service_operator_screen_error",
                mViewModel.rechargeType,
                networkStatus.error?.message,
                context,
                OlaMoneyActivity.TAG
            )
            operatorsFetchState = -1
        }
    }

    /**
     * Handles the recently paid list. Success binds it through showOperators. An error shows an
     * error sheet and dismisses the progress dialog. Any other non-null status shows the progress
     * dialog. The error and progress UI appear only when the session version is below 3.
     */
    private fun handleOperatorsEvent(
        eventStatus: OneTimeEvent<NetworkStatus<List<Operator>>>
    ) {
        val networkStatus = eventStatus.contentIfNotHandled
        if (networkStatus is NetworkStatus.Success) {
            @Suppress("UNCHECKED_CAST")
            val operatorList: List<Operator>? = networkStatus.body as List<Operator>?
            showOperators(operatorList)
        } else if (networkStatus is NetworkStatus.Error) {
            if (OlaClient.getSessionVersion() < 3) {
                // A null error falls back to the recently paid error string, and otherwise the
                // error's own message is used.
                val errorMsg = if (networkStatus.error == null)
                    getString(StringIds.msg_error_recently_paid_list)
                else
                    networkStatus.error?.message
                showErrorSheet("Error", errorMsg)
                progressDialog?.let { dialog ->
                    dialog.dismiss()
                }
            }
        } else if (networkStatus != null) {
            // neither success nor error: show the progress dialog
            if (OlaClient.getSessionVersion() < 3) {
                showProgressDialog(null)
            }
        }
    }

    /**
     * Returns while a payment is in progress without calling contentIfNotHandled. On success, a
     * fetch-capable operator goes to the bill details action. Any other operator requests charges
     * for selectedAmount, for example 500.0, and the button keeps loading until handleChargesEvent
     * stops it. A success with no operator or a zero amount leaves the button loading.
     */
    private fun handleBillFetchEvent(
        eventStatus: OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>
    ) {
        if (mViewModel.isPaymentInProgress) return

        val billEvent = eventStatus.contentIfNotHandled

        if (billEvent is NetworkStatus.Success) {
            val selectedOperator = mViewModel.selectedOperator
            if (selectedOperator != null) {
                if (selectedOperator.supportsFetchBill()) {
                    setInputsEnabled(true)
                    mViewModel.resetAction(ViewIds.action_bill_details)
                    mProgressView.stopLoading()
                } else if (selectedAmount > 0.0) {
                    mViewModel.startFetchingCharges(selectedAmount, null, selectedOperator.isBBPSTransaction)
                }
            }
        } else if (billEvent is NetworkStatus.Error && OlaClient.getSessionVersion() < 3) {
            setInputsEnabled(true)
            BBPSUtils.showErrorBottomSheet(
                context,
                "Operation Failed",
                billEvent.error?.message ?: "Unable to get Bill Id"
            )
            mProgressView.stopLoading()
        }
    }

    private fun finishActivity() {
        activity?.finish()
    }

    // Permission request launcher for READ_CONTACTS
    private lateinit var requestContactPermissionLauncher: ActivityResultLauncher<String>

    /**
     * A grant opens the picker right away, so the user does not tap the link again. A denial only
     * shows a toast.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            Utils.showToast(requireContext(), getString(StringIds.contact_permission_granted))
            mLauncher.launch(Unit)
        } else {
            Utils.showToast(requireContext(), getString(StringIds.contact_permission_denied))
        }
    }

    private fun onNavigationClick(view: View?) {
        finishActivity()
    }

    // Contract for picking a contact
    inner class ContactPickContract : ActivityResultContract<Unit, Uri?>() {
        /**
         * Picks from contacts but narrows the type to phone entries, so the returned Uri points at
         * a phone row, which handleContactUri queries for its NUMBER column.
         */
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI
            ).apply {
                type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            }
        }

        /**
         * Any result other than RESULT_OK, or a missing intent, gives null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return if (resultCode == Activity.RESULT_OK) intent?.data else null
        }
    }

    /**
     * Must match the key handed to OperatorUtils.needsOperatorRefresh in onCreateView, because it
     * names the cached operator list for this category.
     */
    private fun buildCoverageKey(): String {
        val tmpImageWithCoverage = OperatorImageWithCoverage()
        tmpImageWithCoverage.category = "postpaid"
        tmpImageWithCoverage.typeOfPlan = "mobile"
        tmpImageWithCoverage.state = "ALL"
        tmpImageWithCoverage.city = "ALL"
        return OperatorUtils.coverageKey(tmpImageWithCoverage)
    }

    /**
     * Expects validateInputs to have run, since that fills subscriptionDetails. Without a selected
     * operator, operatorId and isBBPSTransaction keep whatever FetchBillRequest sets by default.
     */
    private fun buildFetchBillRequest(): FetchBillRequest {
        val request = FetchBillRequest()
        request.deviceType = "mobile_postpaid"
        request.SubscriptionDetails = mViewModel.subscriptionDetails
        mViewModel.selectedOperator?.let { operator ->
            request.isBBPSTransaction = operator.isBBPSTransaction
            request.operatorId = operator.operator
        }
        request.deviceNumber = mViewModel.operatorName
        return request
    }

    /**
     * Fully disables the number and amount fields. The operator field only loses touch focus, so
     * it still sends clicks to onClick, where the isRunning check ignores them while the button is
     * loading.
     */
    private fun setInputsEnabled(isEnabled: Boolean) {
        mNumberEditText.apply {
            this.isFocusable = isEnabled
            this.isEnabled = isEnabled
            this.isFocusableInTouchMode = isEnabled
        }
        mAmountToPay.apply {
            this.isFocusable = isEnabled
            this.isEnabled = isEnabled
            this.isFocusableInTouchMode = isEnabled
        }
        mOperatorEditText.apply {
            this.isFocusableInTouchMode = isEnabled
        }
    }

    /**
     * Does nothing when the fragment is not added, since requireContext would throw. A dialog that
     * is already showing is thrown away and rebuilt with the new message. One that exists but is
     * hidden is shown again with its old message. An empty message uses loading_message.
     */
    protected fun showProgressDialog(message: String?) {
        if (!isAdded) {
            return
        }
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
        if (progressDialog == null) {
            progressDialog = LollipopAlertDialog.showProgressDialog(
                requireContext(),
                if (TextUtils.isEmpty(message)) getString(StringIds.loading_message) else message
            )
        }
        progressDialog?.apply {
            show()
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Refills the number and operator from the view model every time the screen resumes, including
     * after the contact picker closes. The amount field and button text follow the same rule as a
     * recently paid tap, but the button reads pay_now instead of proceed_to_pay.
     */
    override fun onResume() {
        super.onResume()
        mNumberEditText.setNumber(mViewModel.operatorName)
        mViewModel.selectedOperator?.let {
            mOperatorEditText.setText(mViewModel.selectedOperator!!.operatorName)
            if (!mViewModel.selectedOperator!!.supportsFetchBill()) {
                mAmountToPay.visibility = View.VISIBLE
                mProgressView.setText(this@MobilePostpaidFragment.getText(StringIds.pay_now))
            } else {
                mAmountToPay.visibility = View.GONE
                mProgressView.setText(this@MobilePostpaidFragment.getText(StringIds.fetch_bill))
            }
        }
    }

    // --- Handle legacy permission callback ---
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only shows a toast. Unlike onPermissionResult, it never opens the contact picker.
        if (requestCode == contactPermissionRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Utils.showToast(getContext(), getString(StringIds.contact_permission_granted))
            } else {
                Utils.showToast(getContext(), getString(StringIds.contact_permission_denied))
            }
        }
    }

    /**
     * Three observers use the fragment as owner, so observing the same field again after a view
     * recreation adds nothing new in LiveData. The recently paid observer uses viewLifecycleOwner.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.operatorsStatusLiveData.observe(this, operatorsStatusObserver)
        mViewModel.billDetailLiveData.observe(this, billFetchObserver)
        mViewModel.chargesLiveData.observe(this, chargesObserver)

        // When the view model already holds a mobile bill operator, the recently paid tap path is
        // replayed for it. This method then returns without observing or fetching the recent list.
        if (mViewModel.selectedOperator != null) {
            var rechargeEnum: RechargeTypeEnum? =
                RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan(mViewModel.selectedOperator?.typeOfPlan)
            if (rechargeEnum == RechargeTypeEnum.TYPE_MOBILE_BILL) {
                operatorClickListener.onItemClick(null, mViewModel.selectedOperator)
                return
            }
        }

        mViewModel.operatorsLiveData.observe(viewLifecycleOwner, operatorsObserver)
        // Recent transactions are requested only when the view model has a recharge type and that
        // type maps to a plan type.
        mViewModel.rechargeType?.let { type ->
            RechargeTypeEnum.getTypeOfPlanForRechargeTypeEnum(type)?.let {
                mViewModel.fetchRecentTransactions(
                    it.toString(),
                    UtilityBBSFragment.getDefaultPlanId()
                )
            }
        }
    }

    /**
     * Inflated root, assigned in onCreateView and returned from it.
     */
    lateinit var mView: View

    /**
     * Handed to the payment flow as this fragment in startPayment. requireActivity throws if the
     * fragment is detached.
     */
    override val parentActivity: FragmentActivity get() {
        return requireActivity()
    }
}
