/*
 * Lets the user replace the stored mobile number and restarts the UPI session with it. Each
 * constructor first reads the stored number, then builds a view model, then inflates the layout,
 * so the input field can be prefilled. Tapping Next with a network and a 10-character entry shows
 * a loading state and calls loadNextView. That method keeps a fixed set of secure preferences
 * across a clearAll and resets SDK and prefetch state. It then saves the new number and a number
 * map, and re-runs RazorpayUpi.init. A successful init leads to getSimDetails, which opens the
 * next bottom sheet in BottomSheetTransparentActivity and finishes the current activity.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.razorpay.upi.Callback
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.PrefetchManager
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.Sim
import com.razorpay.upi.Sims
import com.razorpay.upi.TurboSessionDelegate
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.HANDLE
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.MERCHANT_KEY
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.PACKAGE_NAME
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.RZP_CUST_ID
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.RZP_ORDER_ID
import com.razorpay.upi.turbo_view.UtilConstants.SHARED_PREF_KEYS.TURBO_UI_NUMBER_MAP
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton
import com.razorpay.upi.turbo_view.viewmodel.SimSelectionViewModel

class ChangeMobileNumberDialogView: BottomSheetCustomView {
    /**
     * Filled from secure prefs during construction and read only by setUpChangeMobileDialogLayout
     * to prefill the input, so getMobileNumber must run before it.
     */
    private var mobileNumber: String? = null
    /**
     * Assigned in setUpChangeMobileDialogLayout; loadNextView and every init or SIM callback that
     * ends the flow call hideLoading on it.
     */
    private lateinit var btnNext: RZPLoadingButton
    private lateinit var viewModel: SimSelectionViewModel

    /**
     * All four constructors run the same three steps in the same order; setText in the layout step
     * reads mobileNumber, so getMobileNumber has to come first.
     */
    constructor(activity: Activity, state: TurboSessionState): super(activity, state) {
        getMobileNumber()
        findOrCreateViewModel()
        setUpChangeMobileDialogLayout()
    }

    constructor(
        activity: Activity, state: TurboSessionState, attrs: AttributeSet
    ): super(activity, state, attrs) {
        getMobileNumber()
        findOrCreateViewModel()
        setUpChangeMobileDialogLayout()
    }

    constructor(activity: Activity, state: TurboSessionState, attrs: AttributeSet, defStyleAttr: Int): super(activity, state, attrs, defStyleAttr) {
        getMobileNumber()
        findOrCreateViewModel()
        setUpChangeMobileDialogLayout()
    }

    constructor(activity: Activity, state: TurboSessionState, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(activity, state, attrs, defStyleAttr, defStyleRes) {
        getMobileNumber()
        findOrCreateViewModel()
        setUpChangeMobileDialogLayout()
    }

    private fun findOrCreateViewModel() {
        viewModel = SimSelectionViewModel(activity)
    }

    private fun getMobileNumber() {
        // When nothing is stored this yields null, and setText(null) leaves the input empty.
        mobileNumber = SecurePrefs.getSecure(activity, MOBILE_NUMBER)
    }

    /**
     * Runs only after init succeeds. On success the next view class is chosen by UtilApp from the
     * SIM list. On failure the flow goes to SimErrorDialogView through showNextDialog. Both paths
     * finish the current activity.
     */
    private fun getSimDetails() {
        RazorpayUpi.getInstance().getSimDetails(object : Callback<Sims> {
            override fun onSuccess(data: Sims) {
                data as Sims
                btnNext.hideLoading()
                val simList = data.sims
                val className =
                    UtilApp.getClassNameAsPerSimDetails(activity, ArrayList(simList))
                val simSelectionIntent =
                    Intent(activity, BottomSheetTransparentActivity::class.java)
                simSelectionIntent.putExtra(
                    "custom_view_class_name",
                    className
                )
                // The two dialogBackNavigation booleans are forwarded under these keys so the next
                // view receives the same values this one had.
                simSelectionIntent.putExtra("prefetch_support_flag", dialogBackNavigation.isActive)
                simSelectionIntent.putExtra("user_consent", dialogBackNavigation.isEnabled)
                // This path always adds FLAG_ACTIVITY_NEW_TASK, while showNextDialog skips it when
                // it forwards results.
                simSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(simSelectionIntent)
                activity.finish()

            }

            override fun onFailure(error: Error) {
                btnNext.hideLoading()
                showNextDialog("SimErrorDialogView")
            }

        }, activity)
    }

    /**
     * Rebuilds the session for the entered number in the order params, preference wipe, SDK reset,
     * re-init, SIM lookup; every early exit hides the button's loading state.
     */
    private fun loadNextView(mobileNumber: String) {
        // Hands the screen name, click text and entered number to dialogBackNavigation before any
        // state is cleared.
        dialogBackNavigation.setPaymentParams(hashMapOf<String, Any>().apply {
            put("screen", "change_mobile_number_screen")
            put("click_text", "continue")
            put("mobile_number", mobileNumber)
        })

        // These seven values are read before clearAll and written back right after it, so they are
        // the ones carried across the reset.
        var merchantKey = SecurePrefs.getSecure(activity, MERCHANT_KEY)
        var  rzpCustomerId = SecurePrefs.getSecure(activity, RZP_CUST_ID)
        var  rzpOrderId = SecurePrefs.getSecure(activity, RZP_ORDER_ID)
        var  handle = SecurePrefs.getSecure(activity, HANDLE)
        var  packageName = SecurePrefs.getSecure(activity, PACKAGE_NAME)
        var turboUiNumberMap = SecurePrefs.getSecure(activity, TURBO_UI_NUMBER_MAP)
        var mobileNumberInPref = SecurePrefs.getSecure(activity, MERCHANT_PASSED_MOBILE_NUMBER)


        SecurePrefs.clearAll(activity);
        SecurePrefs.putSecure(activity, MERCHANT_KEY, merchantKey)
        SecurePrefs.putSecure(activity, RZP_CUST_ID, rzpCustomerId)
        SecurePrefs.putSecure(activity, RZP_ORDER_ID, rzpOrderId)
        SecurePrefs.putSecure(activity, HANDLE, handle)
        SecurePrefs.putSecure(activity, PACKAGE_NAME, packageName)
        SecurePrefs.putSecure(activity, TURBO_UI_NUMBER_MAP, turboUiNumberMap)
        SecurePrefs.putSecure(activity, MERCHANT_PASSED_MOBILE_NUMBER, mobileNumberInPref)


        // SDK state and prefetch data are reset before the delegate check, so the missing-delegate
        // path also leaves them cleared.
        RazorpayUpi.getInstance().clearSDKState(activity)
        PrefetchManager.resetData()
        var turboDelegate: TurboSessionDelegate? = RazorpayUpi.getSessionDelegate()
        // Init needs a session delegate; without one the user stays on this screen with a toast
        // and the button enabled again.
        if (turboDelegate == null) {
            btnNext.hideLoading()
            Toast.makeText(
                activity,
                activity.getString(R.string.rzp_turbo_session_delegate_missing),
                Toast.LENGTH_SHORT
            ).show()
            return
        } else {
            merchantKey = SecurePrefs.getSecure(activity, MERCHANT_KEY)
            // The new number becomes MOBILE_NUMBER, which getMobileNumber reads next time this
            // view is built.
            SecurePrefs.putSecure(activity, MOBILE_NUMBER, mobileNumber)
            // Map the merchant-passed number to the newly entered one
            val phoneNumberMapper = PhoneNumberMapper.getInstance(activity)
            // Overwrites the map restored above with a single entry from the merchant-passed
            // number to the entered one, e.g. merchant passed 9000000001 and user typed 9000000002
            // gives {"9000000001":"9000000002"}.
            val numberMap = HashMap<String, String>()
            val merchantPassedNumber: String =
                SecurePrefs.getSecure(phoneNumberMapper.context, MERCHANT_PASSED_MOBILE_NUMBER)
            numberMap[merchantPassedNumber] = mobileNumber
            SecurePrefs.putSecure(phoneNumberMapper.context, TURBO_UI_NUMBER_MAP, Gson().toJson(numberMap))
            // Any exception from destroy is ignored, so the cached list is still cleared and init
            // still runs.
            try {
                RazorpayUpi.getInstance().destroy(activity)
            } catch (e: Exception) {}
            RazorpayUpi.linkedAccountsList.clear()

            // With no merchant key stored, the flow only hides loading and the user stays here
            // with the cleared state.
            if (merchantKey != null) {
                RazorpayUpi.init(
                    merchantKey,
                    mobileNumber,
                    System.currentTimeMillis().toString(),
                    turboDelegate,
                    activity,
                    object : Callback<Empty> {
                        override fun onSuccess(data: Empty) {
                            data as Empty
                            // The button keeps loading until getSimDetails answers, since only its
                            // callbacks hide it.
                            getSimDetails()
                        }

                        // Init failure shows the internet-error toast and re-enables the button so
                        // the user can retry.
                        override fun onFailure(error: Error) {
                            btnNext.hideLoading()
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.rzp_turbo_internet_error),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
            } else {
                btnNext.hideLoading()
            }
        }
    }

    private fun onSimDetailsAvailable(
        simList: ArrayList<Sim>,
        mobile: String
    ) {
        val bottomSheetActivityIntent = Intent(
            activity,
            BottomSheetTransparentActivity::class.java
        )
        SecurePrefs.putSecure(activity, MOBILE_NUMBER, mobile)
        var className = ""
        if (SecurePrefs.getSecure(activity, UtilConstants.SELECTED_BANK) == null) {
            className = UtilApp.getClassNameAsPerSimDetails(activity, ArrayList(simList))
            bottomSheetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        } else {
            val action = dialogBackNavigation.amount
            if (action != null) {
                when (action) {
                    "link_vpa_and_set_upi_pin" -> {
                        bottomSheetActivityIntent.putExtra(
                            "action",
                            action
                        )
                        bottomSheetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    }
                }
            }
            className = "AccountFetchingAndSelectionDialogView"
        }

        if ((bottomSheetActivityIntent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT) == 0) {
            bottomSheetActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        bottomSheetActivityIntent.putExtra("custom_view_class_name", className)
        activity.startActivity(bottomSheetActivityIntent)
        activity.finish()
    }

    private fun setUpChangeMobileDialogLayout() {
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val changeMobileDialogLayout: View =
            layoutInflater.inflate(R.layout.rzp_turbo_dialog_change_mobile, null)

        val etMobile: TextInputEditText = changeMobileDialogLayout.findViewById(R.id.etMobileNumber)
        etMobile.setText(mobileNumber)
        btnNext = changeMobileDialogLayout.findViewById(R.id.btnNext)
        btnNext.setOnClickListener {
            // The network check comes first; without a network nothing is validated or cleared.
            if (UtilApp.isNetworkAvailable(activity)) {
                val mobile = etMobile.getText().toString()
                // Only the length is tested here: exactly 10 characters proceeds, while 9 or 11
                // shows the snackbar.
                if (mobile.length == 10) {
                    // Loading is shown before loadNextView, which hides it on every path that does
                    // not leave the screen.
                    btnNext.showLoading()
                    loadNextView(mobile)
                } else {
                    UtilApp.showCustomSnackBarWithoutButton(
                        it,
                        activity.getString(R.string.rzp_turbo_enter_valid_mobile)
                    )
                }
            } else {
                UtilApp.showErrorOnUI(
                    activity,
                    "There is no internet connection to proceed further. Turn on your mobile data and try again."
                )
            }
        }

        // The inflated layout has no parent until this call, so it is added here with full width
        // and content height.
        this.addView(
            changeMobileDialogLayout,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        )
    }

    /**
     * Opens BottomSheetTransparentActivity with the given view class and the two forwarded flags,
     * then finishes the current activity.
     */
    private fun showNextDialog(className: String) {
        val simSelectionIntent = Intent(activity, BottomSheetTransparentActivity::class.java)
        // dialogBackNavigation.amount is read as an action string; only "link_vpa_and_set_upi_pin"
        // adds the action extra and FLAG_ACTIVITY_FORWARD_RESULT, and null or any other value
        // leaves the intent unchanged.
        val action = dialogBackNavigation.amount

        simSelectionIntent.putExtra("prefetch_support_flag", dialogBackNavigation.isActive)
        simSelectionIntent.putExtra("user_consent", dialogBackNavigation.isEnabled)

        if (action != null) {
            when (action) {
                "link_vpa_and_set_upi_pin" -> {
                    simSelectionIntent.putExtra("action", action)
                    simSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                }
            }
        }
        // NEW_TASK is added only when FORWARD_RESULT is not set, so the two flags never appear
        // together.
        if ((simSelectionIntent.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT) == 0) {
            simSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        simSelectionIntent.putExtra("custom_view_class_name", className)
        activity.startActivity(simSelectionIntent)
        activity.finish()
    }

}
