/*
 * Collects the details of a transaction complaint for a bill payment and starts the OTP step that
 * registers it. While the activity-scoped RegisterComplaintViewModel fetches the complaint config,
 * the screen shows a progress dialog; configObserver then fills in the transaction id and the
 * reason options. Tapping the reason field opens a bottom-sheet picker, and the chosen reason
 * comes back through onDispositionPicked. Tapping register validates both fields, stores a
 * ComplaintRequest on the view model and asks it for an OTP. registerObserver then saves the
 * verification id and posts the OTP action, so the view model carries state from this screen to
 * the next.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.viewmodel.RegisterComplaintViewModel
import com.lorvinor.olamoneyrest.core.widgets.DispositionPickerView
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.BBPSUtils
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class BBPSComplainDetailFragment : BaseOMFragment(), View.OnClickListener,
    DispositionPickerView.DispositionListener {
    private lateinit var mView: View
    private lateinit var mToolbar: Toolbar
    private lateinit var mComplaintDescLayout: TextInputLayout
    private lateinit var mComplaintDescText: AppCompatEditText
    private lateinit var mTransactionIdText: AppCompatEditText
    private lateinit var mDispositionLayout: TextInputLayout
    private lateinit var mDispositionText: AppCompatEditText
    private lateinit var mMobileText: AppCompatEditText
    private lateinit var mTypeET: AppCompatEditText
    private lateinit var mRegisterButton: Button
    private lateinit var bbpsImage: AppCompatImageView

    private lateinit var mViewModel: RegisterComplaintViewModel
    private var reasonsByType: Map<String, List<String>> = HashMap()
    /**
     * Stays null until populateForm runs, so opening the picker before the config arrives passes
     * null options to DispositionPickerView.
     */
    private var dispositionOptions: ArrayList<String>? = null

    /**
     * Set to 1 when the reason field opens the picker; onDispositionPicked applies a picked value
     * only in that mode.
     */
    private var pickerMode = 0
    private var bottomSheet: BottomSheetDialog? = null
    private var progressDialog: AlertDialog? = null
    private var rechargeType: RechargeTypeEnum? = null

    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.fragment_complain_detail, container, false)
        // The view model is scoped to the activity, so its config, request and verification id
        // outlive this fragment and are shared with the activity's other screens.
        mViewModel = ViewModelProvider(requireActivity())[RegisterComplaintViewModel::class.java]

        mToolbar = mView.findViewById(R.id.toolbar)
        mComplaintDescLayout = mView.findViewById(R.id.complaint_desc_layout)
        mComplaintDescText = mView.findViewById(R.id.complaint_desc)
        mTransactionIdText = mView.findViewById(R.id.transaction_id_text)
        mDispositionLayout = mView.findViewById(R.id.disposition_layout)
        mDispositionText = mView.findViewById(R.id.disposition_text)
        mMobileText = mView.findViewById(R.id.mobile_no)
        mTypeET = mView.findViewById(R.id.complaint_type)
        mRegisterButton = mView.findViewById(R.id.register_complaint_button)
        bbpsImage = mView.findViewById(R.id.bbps_image)

        mMobileText.setText(OMSessionInfo.getInstance().phoneNumber)
        // Moves the cursor to the end of the prefilled number; a null text gives position 0.
        mMobileText.setSelection(mMobileText.text?.length ?: 0)
        mTypeET.setText("Transactional")
        bindListeners()
        // Without a context the sheet stays null, and the safe calls in onClick and
        // onDispositionPicked then do nothing.
        context?.let { bottomSheet = BottomSheetDialog(it) }

        // The request starts here, before onViewCreated attaches the observers; its result reaches
        // configObserver once observation begins.
        fetchComplaintDetails()

        return mView
    }

    private fun populateForm() {
        mTransactionIdText.setText(mViewModel.status)
        // A fresh list is built on every successful config, so repeated calls do not append the
        // same options twice.
        dispositionOptions = ArrayList()
        if (mViewModel.complaintConfig?.reason != null) {
            for (reason in mViewModel.complaintConfig!!.reason!!) {
                // Only reasons whose type equals "Transaction", ignoring case, contribute, and the
                // options from all their participation lists are merged in iteration order.
                if (reason.complaintType.equals("Transaction", ignoreCase = true)) {
                    // A matching reason with no participation map adds no options.
                    for (option in reason.reasonsByParticipation.orEmpty()) {
                        dispositionOptions?.addAll(option.value)
                    }
                }
            }
        }
        // This placeholder is the value validateAndSubmit compares against, so the two strings
        // must stay identical.
        mDispositionText.setText("Select a reason")
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun bindListeners() {
        mToolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        mRegisterButton.setOnClickListener(this)
        mDispositionText.setOnClickListener(this)
        mComplaintDescText.addTextChangedListener(textWatcher)
        mDispositionText.addTextChangedListener(textWatcher)
    }

    /**
     * Checks both fields before returning, so every invalid field is marked at once. For example,
     * with an empty description and the placeholder still showing, both layouts get an error and
     * false is returned. The request is stored on the view model only when it is valid, and this
     * method sends nothing itself.
     */
    private fun validateAndSubmit(): Boolean {
        var isValid = true
        val complaintRequest = ComplaintRequest()
        // The contact number and bill fields come from view-model values set elsewhere, not from
        // the edit texts on this screen.
        complaintRequest.contactNo = mViewModel.phoneNumber
        val complaint = ComplaintRequest.Complaint()
        complaint.complaintType = "Transaction"
        complaint.paymentRefNo = mViewModel.complaintNumber
        complaint.uniqueBillId = mViewModel.category
        complaint.billerId = mViewModel.description

        if (mComplaintDescText.text?.isEmpty() == true) {
            mComplaintDescLayout.error = "Please provide valid input for this field"
            isValid = false
        } else {
            complaint.description = mComplaintDescText.text.toString()
        }

        if (mDispositionText.text.toString() == "Select a reason") {
            mDispositionLayout.error = "Please provide valid input for this field"
            isValid = false
        } else {
            complaint.disposition = mDispositionText.text.toString()
        }

        complaintRequest.complaintGenerationRequestDetails = complaint
        if (isValid) {
            mViewModel.complaintRequest = complaintRequest
            EventTagger.trackBbpsServiceEvent(
                "bbps_otp_validation_for_complaint_registration",
                rechargeType,
                context,
                tag
            )
        }

        return isValid
    }

    private fun fetchComplaintDetails() {
        showProgress("Fetching Details")
        mViewModel.fetchComplaintConfig()
    }

    /**
     * A dialog that is already showing is dismissed and replaced by one with the new message. A
     * dialog that exists but is hidden is reused and keeps its old message. A null or empty
     * message falls back to the default string.
     */
    protected fun showProgress(message: String?) {
        if (!isAdded) {
            return
        }

        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }

        if (progressDialog == null) {
            progressDialog = LollipopAlertDialog.showProgressDialog(
                requireContext(),
                if (TextUtils.isEmpty(message)) getString(R.string.default_progress_message) else message
            )
        }
        progressDialog?.show()
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * The sheet is dismissed on every pick, but the text changes only in picker mode 1.
     */
    override fun onDispositionPicked(content: String?) {
        bottomSheet?.dismiss()
        if (pickerMode == 1) {
            mDispositionText.setText(content)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.register_complaint_button -> {
                // The button stays disabled until registerObserver receives either result, which
                // blocks repeated OTP requests in the meantime.
                if (validateAndSubmit()) {
                    val mobile = OMSessionInfo.getInstance().phoneNumber
                    mViewModel.generateOtp(mobile)
                    mRegisterButton.isEnabled = false
                } else {
                    Toast.makeText(context, "Please provide valid input", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.disposition_text -> {
                pickerMode = 1
                // A new picker view is built on every tap, so it always shows the current
                // dispositionOptions.
                bottomSheet?.setContentView(
                    DispositionPickerView(
                        context,
                        R.string.disposition_picker_title, this, dispositionOptions
                    )
                )
                bottomSheet?.show()
            }
        }
    }

    private val configObserver: Observer<OneTimeEvent<NetworkStatus<ComplaintConfig>>> = Observer<OneTimeEvent<NetworkStatus<ComplaintConfig>>> {
        // Content that is neither Success nor Error, including null, falls through both branches
        // and is ignored.
        val networkStatus = it.contentIfNotHandled

        if (networkStatus is NetworkStatus.Success) {
            mViewModel.complaintConfig = networkStatus.body
            populateForm()
            progressDialog?.dismiss()
        } else if (networkStatus is NetworkStatus.Error) {
            progressDialog?.dismiss()
            val error: ErrorResponse? = networkStatus.error
            BBPSUtils.showErrorBottomSheet(context, error?.header, error?.message)
        }
    }

    private val registerObserver: Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> = Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> {
        val networkStatus = it.contentIfNotHandled

        if (networkStatus is NetworkStatus.Success) {
            // The verification id is kept on the shared view model for use after the posted
            // action.
            mViewModel.pendingInput = networkStatus.body?.verificationId
            mRegisterButton.isEnabled = true
            mViewModel.postAction(R.id.action_complaint_otp)
        } else if (networkStatus is NetworkStatus.Error) {
            BBPSUtils.showErrorBottomSheet(
                context,
                null,
                "Unable to generate complaintOTP at the moment"
            )
            mRegisterButton.isEnabled = true
        }
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Any edit in either field clears both errors, not only the error of the field being
        // edited.
        override fun afterTextChanged(s: Editable?) {
            mDispositionLayout.error = null
            mComplaintDescLayout.error = null
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers follow the fragment's own lifecycle.
        mViewModel.configLiveData.observe(this, configObserver)
        mViewModel.bareBoneLiveData.observe(this, registerObserver)
    }

    companion object
}
