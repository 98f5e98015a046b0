/*
 * Collects a complaint OTP, submits it through the activity-scoped RegisterComplaintViewModel and
 * reports the outcome. A text watcher enables the proceed button only when exactly six characters
 * are entered, and onClick routes proceed and resend taps to registerComplaint or
 * resendComplaintOtp. The view model replies through two LiveData streams of one-time events:
 * resend results become toasts, and submit results go to handleSubmitResult, which opens a
 * non-cancelable bottom sheet. Pressing OK on that sheet finishes the activity, while back
 * navigation only pops this fragment.
 */
package com.lorvinor.olamoneyrest.core.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.LayoutIds
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.viewmodel.RegisterComplaintViewModel
import com.lorvinor.olamoneyrest.kyc.CommonUtils
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus

class ComplaintOTPFragment : Fragment(), View.OnClickListener {

    lateinit var mView: View
    lateinit var mViewModel: RegisterComplaintViewModel
    lateinit var mToolbar: Toolbar
    lateinit var mProceedButton: Button
    lateinit var mOTPView: AppCompatEditText
    lateinit var mResendButton: Button
    lateinit var mOTPDescription: AppCompatTextView
    /**
     * The single source for the OTP length. Both the proceed-button check and maxEms read it.
     */
    private val otpLength = 6

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null Editable compares as unequal, so the button stays disabled. Five or seven
            // characters also disable it, and exactly six enable it.
            mProceedButton.isEnabled = s?.length == otpLength
        }
    }

    /**
     * getContentIfNotHandled returns the content at most once per event, so a redelivered event
     * shows no second toast. States other than Success and Error are ignored.
     */
    private val resendObserver =
        Observer<OneTimeEvent<NetworkStatus<BareBoneResponse>>> { event ->
            when (val result = event.getContentIfNotHandled()) {
                is NetworkStatus.Success -> Toast.makeText(context, "OTP is successfully generated again!", Toast.LENGTH_SHORT).show()
                is NetworkStatus.Error -> Toast.makeText(context, "Unable to generate OTP at this moment", Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }

    companion object {

        private const val submitFailMessage = "We encountered some issue during submitting your complaint. Please try again."

        /**
         * A Success counts as success only if body.status equals "success" ignoring case.
         * "SUCCESS" passes, while a null status or null body fails the check. A passing result
         * shows the server header and message, falling back to defaults. Any other Success shows
         * the generic failure sheet. An Error uses its own header and message where present.
         */
        private fun handleSubmitResult(fragment: ComplaintOTPFragment, event: OneTimeEvent<NetworkStatus<ComplaintResponse>>) {
            when(val result = event.getContentIfNotHandled()) {
                is NetworkStatus.Success ->
                    if(result.body?.status.equals("success", ignoreCase = true))
                        fragment.showBottomSheet(result.body?.header ?: "Successfully Submitted", result.body?.message ?: "Your complaint has been sent to BBPS for further assistance.", ResourceIdTable.ic_success, "OK")
                    else fragment.showBottomSheet("Something went wrong", submitFailMessage, ResourceIdTable.ic_failure, "Got it")
                is NetworkStatus.Error -> fragment.showBottomSheet(result.error?.header ?: "Something went wrong", result.error?.message ?: submitFailMessage, ResourceIdTable.ic_failure, "Got it")
                else -> {}
            }
        }

        private fun handleBackClick(fragment: ComplaintOTPFragment, view: View) {
            fragment.parentFragmentManager.popBackStack()
        }

        /**
         * Only the success sheet uses the label "OK", so only that sheet finishes the activity.
         * The failure sheets labelled "Got it" leave the user on this screen.
         */
        private fun onSheetButtonClick(pstvBtnText: String, fragment: ComplaintOTPFragment, view: View) {
            if(pstvBtnText == "OK")
                fragment.requireActivity().finish()
        }
    }

    private val submitObserver =
        Observer<OneTimeEvent<NetworkStatus<ComplaintResponse>>> { event ->
            handleSubmitResult(this, event)
        }

    private fun setupListeners() {
        mOTPView.addTextChangedListener(textWatcher)
        mOTPView.maxEms = otpLength
        mResendButton.setOnClickListener(this)
        mProceedButton.setOnClickListener(this)
    }

    private fun showBottomSheet(header: String, msg: String, imageResource:Int, pstvBtnText: String) {
        // Nothing is shown if the fragment has no context at that moment.
        context?.let {
            val contentView = CommonUtils.createBottomSheetView(it, BottomSheetViewBuilder().setImageResource(imageResource).setHeader(header).setMessage(msg).setButton(pstvBtnText, true))
            // The click callback passes the button label along, which lets onSheetButtonClick tell
            // the success sheet from a failure sheet.
            val alertDialog = CommonUtils.createDialogWithClick(it, contentView!!, contentView.findViewById<View>(ViewIds.bottom_sheet_positive_button), {
                onSheetButtonClick(pstvBtnText, this, it)
            }, null)
            // Making the sheet non-cancelable forces the user to leave through its button.
            alertDialog?.setCancelable(false)
            alertDialog?.setCanceledOnTouchOutside(false)
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            ViewIds.resend_button -> mViewModel.resendComplaintOtp()
            // The entered text is sent as is; the text watcher has already held the button
            // disabled until the length is six.
            ViewIds.otp_continue_button -> mViewModel.registerComplaint(mOTPView.text.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(LayoutIds.fragment_complaint_otp, container, false)
        mViewModel = ViewModelProvider(requireActivity()).get(RegisterComplaintViewModel::class.java)

        mView.run {
            mToolbar = findViewById(ViewIds.toolbar)
            mProceedButton = findViewById(ViewIds.otp_continue_button)
            mOTPView = findViewById(ViewIds.otp_number_input)
            mResendButton = findViewById(ViewIds.resend_button)
            mOTPDescription = findViewById(ViewIds.enter_otp_description_text)
        }

        mToolbar.setNavigationOnClickListener { handleBackClick(this, it) }
        // The callback is tied to the view lifecycle, so it is removed with the view. While it is
        // active, system back pops this fragment instead of closing the activity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                parentFragmentManager.popBackStack()
            }
        })

        // The phone number held by the view model fills the placeholder in the header string
        // resource.
        mOTPDescription.text = String.format(
            resources.getString(StringIds.complaint_otp_header),
            mViewModel.phoneNumber
        )

        setupListeners()

        return mView
    }

    /**
     * The fragment, not its view, is the lifecycle owner here. The observers therefore last across
     * view recreation, and re-adding the same observer with the same owner is accepted by
     * LiveData.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.bareBoneLiveData.observe(this, resendObserver)
        mViewModel.complaintLiveData.observe(this, submitObserver)
    }

}
