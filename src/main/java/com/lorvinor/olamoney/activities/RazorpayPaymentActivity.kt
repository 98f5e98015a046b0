/*
 * Builds one JSON payment payload from the launching intent's "payment_data" map and submits it
 * through the Razorpay SDK by card, UPI or net banking. onCreate inflates the binding, then
 * initViews wires the listeners, then loadPaymentData fills the payload and may rebuild the
 * Razorpay client with a merchant key. Each pay path first clears keys left by an earlier method
 * with removeMethodKeys, adds its own keys to the shared payload, and passes it to submitPayment,
 * which validates it and swaps the form for the web view. The SDK reports back through
 * onPaymentSuccess or onPaymentError, and both of these, like back navigation, end in
 * finishWithResult.
 */
package com.lorvinor.olamoney.activities

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.adapters.SelectableListAdapter
import com.lorvinor.olamoneyrest.core.inapp.InAppListView
import com.lorvinor.olamoneyrest.core.viewmodel.SharedViewModel
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText
import com.lorvinor.olamoneyrest.databinding.PaymentOptionsBinding
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.razorpay.PaymentMethodsCallback
import com.razorpay.PaymentResultListener
import com.razorpay.Razorpay
import com.razorpay.ValidationListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RazorpayPaymentActivity : AppCompatActivity(), PaymentResultListener {

    /**
     * Client used by every SDK call. It is created in onCreate and replaced in loadPaymentData
     * when the payload carries "merchant_key", so all uses go through safe calls.
     */
    var razorpay: Razorpay? = null
        private set
    lateinit var mDataBinding: PaymentOptionsBinding
    /**
     * Shared, mutable request body that every pay path writes into. initViews sets it to an empty
     * object, and loadPaymentData replaces it only when the "payment_data" extra exists.
     */
    lateinit var payload: JSONObject
    private var adapter: SelectableListAdapter? = null
    lateinit var creditCardEditText: CreditCardEditText
    lateinit var dateEditText: ExpiryDateEditText
    lateinit var EditTextCvv: EditText
    private var checkBox: CheckBox? = null
    /**
     * bankCodes and bankNames are parallel lists filled by parseBanks, so index i of one always
     * pairs with index i of the other.
     */
    private var bankCodes = ArrayList<String>()
    private var bankNames = ArrayList<String>()
    private var listAdapter: ArrayAdapter<String>? = null
    /**
     * Non-null only while a bank sheet is open, because itemSelectListener nulls it on dismissal.
     */
    private var bottomSheet: BottomSheetDialog? = null
    private var sharedViewModel = SharedViewModel()

    // Click Listeners
    private val clickListener = View.OnClickListener { v ->

        when {
            // Disables the pay button and marks radioButton2, then fetches payment methods. The
            // bank sheet appears later, only when parseBanks succeeds.
            v.id === ViewIds.bankListOption -> {
                mDataBinding.borderButtonLayout.isEnabled = false
                showPanelTwo()
                fetchPaymentMethods()
            }
            // UPI submits at once, with no further input from the user.
            v.id === ViewIds.upiOption -> {
                mDataBinding.borderButtonLayout.isEnabled = false
                payWithUpi()
            }

            v.id === ViewIds.netBankingOption -> {
                mDataBinding.borderButtonLayout.isEnabled = false
                showNetBankingPanel()
            }
            // This branch is the only one here that turns the pay button back on.
            v.id === ViewIds.cardOption -> {
                if (!mDataBinding.borderButtonLayout.isEnabled) {
                    mDataBinding.borderButtonLayout.isEnabled = true
                }
                showCardPanel()
            }
            // Pay Now proceeds only for a card payment, because the other methods submit from
            // their own options.
            v.id === ViewIds.payNowButton -> {
                Toast.makeText(this, "Pay Now", Toast.LENGTH_SHORT).show()
                if (mDataBinding.radioButton1.isChecked) {
                    payWithCard()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A client exists even when the intent carries no merchant key, and loadPaymentData may
        // replace it.
        razorpay = Razorpay(this, "RAZORPAY_KEY_ID_PLACEHOLDER")
        mDataBinding = PaymentOptionsBinding.inflate(layoutInflater)
        setContentView(mDataBinding.root)
        mDataBinding.toolbar.setNavigationOnClickListener { v: View? -> goBack() }
        setSecureFlag()
        // initViews must run before loadPaymentData. initViews assigns an empty payload, so
        // calling it second would discard the payload built from the intent.
        initViews()
        loadPaymentData()
    }

    private fun payWithUpi() {
        try {

            // Configuring payment method on the basis of user selection of radio button
            resetPanels()

            val preferredApps = JSONArray()
            preferredApps.put("in.org.npci.upiapp")

            // Removing first keeps card or bank fields from an earlier attempt out of this UPI
            // request.
            removeMethodKeys()
            payload.put("upi_app_package_name", "com.google.android.apps.nbu.paisa.user")
            payload.put("display_logo", true)
            payload.put("method", "upi")
            payload.put("_[flow]", "intent")
            payload.put("preferred_apps_order", preferredApps)
            payload.put("upi_app_package_name", "in.org.npci.upiapp")

            submitPayment(payload)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showBankSheet(banksList: ArrayList<String>, banksCodesList: ArrayList<String>) {
        // Creates a new dialog on each call and replaces any earlier reference.
        bottomSheet = BottomSheetDialog(this)
        // The adapter receives names and codes in the same order. The value the list reports on
        // selection reaches payWithNetBanking as the "bank" field.
        adapter = SelectableListAdapter(applicationContext, banksList, banksCodesList, itemSelectListener)
        val view: View = InAppListView(applicationContext, adapter)
        bottomSheet!!.setContentView(view)
        // The parent exists once setContentView has attached the view. Making it transparent lets
        // the list's own background show.
        if (view.parent != null) {
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
        }
        bottomSheet!!.show()
    }

    /**
     * Dismisses the sheet and clears the reference before submitting, so a later fetch starts with
     * no open sheet.
     */
    private val itemSelectListener = InAppListView.ItemSelectListener { bankName ->
        if (bottomSheet != null && bottomSheet!!.isShowing) {
            bottomSheet?.dismiss()
            bottomSheet = null
        }
        payWithNetBanking(bankName)
    }

    private fun goBack() {
        finishWithResult(false, "back")
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of this window, where card number and
     * CVV are typed.
     */
    private fun setSecureFlag() {
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Bottom pay button. It acts only when the card radio is checked, so pressing it for any other
     * method does nothing.
     */
    private var buttonClickListener = View.OnClickListener {
        if (mDataBinding.radioButton1.isChecked) {
            payWithCard()
        }
    }

    private fun fetchPaymentMethods() {
        razorpay?.getPaymentMethods(object : PaymentMethodsCallback {
            // Hands the raw JSON string of methods to parseBanks, which builds and shows the bank
            // sheet.
            override fun onPaymentMethodsReceived(result: String) {
                parseBanks(result)
            }

            // Errors are reported with a toast; no bank sheet appears and the pay button stays disabled.
            override fun onError(error: String) {
                runOnUiThread {
                    Toast.makeText(this@RazorpayPaymentActivity, error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun showCardPanel() {
        // Acts only while the card panel is hidden, so repeated taps don't rerun the transition or
        // the scroll.
        if (mDataBinding.view1.visibility == View.GONE) {
            mDataBinding.borderButtonLayout.isEnabled = true
            // Animates the visibility changes that follow inside the scroll view.
            TransitionManager.beginDelayedTransition(mDataBinding.scrollView)
            mDataBinding.viewPager.visibility = View.GONE
            mDataBinding.view2.visibility = View.GONE
            mDataBinding.view1.visibility = View.VISIBLE
            mDataBinding.radioButton4.isChecked = false
            mDataBinding.radioButton1.isChecked = true
            mDataBinding.radioButton3.isChecked = false
            mDataBinding.radioButton2.isChecked = false
            mDataBinding.view3.visibility = View.GONE
            mDataBinding.scrollView.scrollTo(0, mDataBinding.view1.bottom)
            mDataBinding.appCompatTextView2.visibility = View.GONE
        }
    }

    private fun loadPaymentData() {
        // The cast yields null when the extra is absent and throws if it is another type.
        // isFromPostpaid is true only when that extra exists and is the Boolean true.
        val paymentData = intent.extras?.get("payment_data") as HashMap<*, *>?
        val isFromPostpaid = intent.extras != null && intent.extras!!.containsKey("isFromPostpaid") && intent.extras!!["isFromPostpaid"] as Boolean? == true
        if (paymentData != null) {
            payload = JSONObject(paymentData)
            // A merchant key from the payload replaces the client. submitPayment later strips the
            // key before sending.
            if (payload.has("merchant_key")) {
                val key = payload["merchant_key"].toString()
                razorpay = Razorpay(this, key)
            }
            // Gives the SDK the web view it renders checkout in. This happens only when payment
            // data was supplied.
            razorpay?.setWebView(mDataBinding.webView)
            // Integer division drops the fraction, e.g. 49950 becomes 499. A missing "amount"
            // gives 0.
            val amount = payload.optInt("amount", 0) / 100
            if (isFromPostpaid) {
                mDataBinding.borderButtonLayout.setButtonText("Clear Dues")
                mDataBinding.toolbar.title = "Clear Dues"
            } else {
                try {
                    // Formats the payAmount string with the whole amount. If formatting fails, the
                    // error is logged and the button keeps its earlier text.
                    mDataBinding.borderButtonLayout.setButtonText(StringIds.payAmount.let { resources.getString(it, amount.toString()) })
                } catch (e: Exception) {
                    Log.e("string", e.toString())
                }
            }
        }
    }

    private fun hideKeyboard(view: View?) {
        if (view != null) {
            // Called from showNetBankingPanel with currentFocus. A null view skips everything.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun parseBanks(result: String) {
        try {
            // Expects an object like {"netbanking":{"CODE1":"Bank One"}}, which yields codes
            // [CODE1] and names [Bank One].
            val netBankingObj = JSONObject(result).getJSONObject("netbanking")
            val keys = netBankingObj.keys()
            // Clearing first stops repeated fetches from duplicating entries.
            bankCodes.clear()
            bankNames.clear()
            while (keys.hasNext()) {
                val code = keys.next()
                try {
                    // getString throws before either add, so a bad entry adds neither name nor
                    // code and the lists stay aligned.
                    bankNames.add(netBankingObj.getString(code))
                    bankCodes.add(code)
                } catch (e: JSONException) {
                    Log.e("Reading Banks List", e.localizedMessage)
                }
            }
            // The sheet is shown even when no entry parsed. Any failure on the outer JSON is
            // logged and shows no sheet.
            showBankSheet(bankNames, bankCodes)
            listAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Log.e("Parsing Result", e.localizedMessage)
        }
    }

    private fun initViews() {
        // An empty payload keeps the pay paths off an uninitialized lateinit when the intent
        // carries no data.
        payload = JSONObject()
        mDataBinding.borderButtonLayout.setButtonClickListener(buttonClickListener)

        // Set Click Listeners
        mDataBinding.radioButton4.setOnClickListener(clickListener)
        mDataBinding.scrollView.setOnClickListener(clickListener)
        mDataBinding.linearLayout1.setOnClickListener(clickListener)
        mDataBinding.view1.setOnClickListener(clickListener)
        mDataBinding.view2.setOnClickListener(clickListener)
        mDataBinding.viewPager.setOnClickListener(clickListener)
        // The pay button starts disabled until the card option enables it.
        mDataBinding.borderButtonLayout.isEnabled = false
        mDataBinding.linearLayout7.setOnClickListener(clickListener)
        mDataBinding.radioButton1.setOnClickListener(clickListener)
        mDataBinding.radioButton3.setOnClickListener(clickListener)
        mDataBinding.radioButton2.setOnClickListener(clickListener)
        mDataBinding.linearLayout1.setOnClickListener(clickListener)
        mDataBinding.linearLayout2.setOnClickListener(clickListener)
        mDataBinding.linearLayout3.setOnClickListener(clickListener)
        mDataBinding.view1.setOnClickListener(clickListener)
        mDataBinding.view2.setOnClickListener(clickListener)
        mDataBinding.viewPager.setOnClickListener(clickListener)

        // Card View Elements
        creditCardEditText = mDataBinding.view1.findViewById(ViewIds.cardNumberEditText)
        // The card fields are looked up inside view1, the card panel's layout.
        dateEditText = mDataBinding.view1.findViewById(ViewIds.dateEditText)
        EditTextCvv = mDataBinding.view1.findViewById(ViewIds.cvvEditText)
        checkBox = mDataBinding.view1.findViewById(ViewIds.cardCheckBox)
        mDataBinding.borderButtonLayout.refreshState()
    }

    /**
     * Used by the UPI path only. It hides every panel and checks radioButton4.
     */
    private fun resetPanels() {
        mDataBinding.viewPager.visibility = View.GONE
        mDataBinding.view2.visibility = View.GONE
        mDataBinding.view1.visibility = View.GONE
        mDataBinding.radioButton4.isChecked = true
        mDataBinding.radioButton1.isChecked = false
        mDataBinding.radioButton3.isChecked = false
        mDataBinding.radioButton2.isChecked = false
        mDataBinding.view3.visibility = View.GONE
        mDataBinding.scrollView.scrollTo(0, mDataBinding.view1.bottom)
        mDataBinding.appCompatTextView2.visibility = View.GONE
    }

    // Functions to process payment with various modes like Card/Upi/Netbanking
    private fun payWithCard() {
        // Only the card number is checked here. Expiry and CVV go through as entered, and
        // validateFields in submitPayment is the next check.
        if (creditCardEditText.cardNumber == null || creditCardEditText.cardNumber.length == 0) {
            Toast.makeText(this, "Please enter correct card details", Toast.LENGTH_SHORT).show()
            return
        }

        removeMethodKeys()
        payload.put("method", "card")
        // Uses the session user's name, or the fixed "Wallet User" when none is set.
        if (OMSessionInfo.getInstance().name != null) {
            payload.put("card[name]", OMSessionInfo.getInstance().name)
        } else {
            payload.put("card[name]", "Wallet User")
        }

        payload.put("card[number]", creditCardEditText.cardNumber)
        payload.put("card[expiry_month]", dateEditText.expiryMonth)
        payload.put("card[expiry_year]", dateEditText.expiryYear)
        payload.put("card[cvv]", EditTextCvv.text.toString())
        submitPayment(payload)
    }

    // Panels for individual payments methods
    private fun showPanelTwo() {
        // Runs only while view2 is hidden. It hides every panel and checks radioButton2, and the
        // bank is then picked from the bottom sheet.
        if (mDataBinding.view2.visibility == View.GONE) {
            TransitionManager.beginDelayedTransition(mDataBinding.scrollView)
            mDataBinding.viewPager.visibility = View.GONE
            mDataBinding.view1.visibility = View.GONE
            mDataBinding.view2.visibility = View.GONE
            mDataBinding.radioButton4.isChecked = false
            mDataBinding.radioButton1.isChecked = false
            mDataBinding.radioButton3.isChecked = false
            mDataBinding.radioButton2.isChecked = true
            mDataBinding.view3.visibility = View.GONE
            mDataBinding.scrollView.scrollTo(0, mDataBinding.view1.bottom)
            mDataBinding.appCompatTextView2.visibility = View.GONE

        }
    }

    /**
     * Forwards results so the SDK receives the outcome of activities it launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        razorpay?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Ends the screen the same way the toolbar's back does, reporting failure without calling
     * super.
     */
    override fun onBackPressed() {
        finishWithResult(false, "back")
    }

    /**
     * relativeLayout is hidden while the screen is paused and shown again in onResume.
     */
    override fun onPause() {
        super.onPause()
        mDataBinding.relativeLayout.visibility = View.GONE
    }

    /**
     * Restores the form and shows the description from {"error":{"description":...}}, or "Payment
     * Error" if parsing fails, then finishes with failure.
     */
    override fun onPaymentError(code: Int, response: String) {
        mDataBinding.webView?.visibility = View.GONE
        mDataBinding.scrollView.visibility = View.VISIBLE
        try {
            Toast.makeText(this, JSONObject(response).getJSONObject("error").getString("description").toString(), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Payment Error", Toast.LENGTH_SHORT).show()
        }
        finishWithResult(false, response)
    }

    /**
     * Restores the form and finishes with success.
     */
    override fun onPaymentSuccess(response: String) {
        mDataBinding.webView?.visibility = View.GONE
        mDataBinding.scrollView.visibility = View.VISIBLE
        finishWithResult(true, response)
    }

    override fun onResume() {
        super.onResume()
        mDataBinding.relativeLayout.visibility = View.VISIBLE
    }

    /**
     * The keys removed below are stripped from the same object passed in, so payload loses them
     * for all later attempts.
     */
    fun submitPayment(b: JSONObject?) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
        b?.remove("transaction_id")
        b?.remove("hidden")
        b?.remove("readonly")
        b?.remove("customerId")
        b?.remove("send_sms_hash")
        b?.remove("merchant_key")
        b?.remove("timeout")
        b?.remove("retry")

        // On success, the form is swapped for the web view before submit, and this activity
        // receives the payment result.
        razorpay?.validateFields(b, object : ValidationListener {
            override fun onValidationSuccess() {
                try {
                    Log.e("payload", " valid Success")
                    mDataBinding.webView?.visibility = View.VISIBLE
                    mDataBinding.scrollView.visibility = View.GONE
                    razorpay?.submit(b, this@RazorpayPaymentActivity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onValidationError(errors: Map<String, String>?) {
                // If "description" is absent, null.toString() shows the text "null".
                Toast.makeText(this@RazorpayPaymentActivity, errors?.get("description").toString(), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Hides the keyboard first. The viewPager panel and appCompatTextView2 appear only while the
     * viewPager is hidden.
     */
    fun showNetBankingPanel() {
        hideKeyboard(currentFocus)
        if (mDataBinding.viewPager.visibility == View.GONE) {
            TransitionManager.beginDelayedTransition(mDataBinding.scrollView)
            mDataBinding.view1.visibility = View.GONE
            mDataBinding.view2.visibility = View.GONE
            mDataBinding.radioButton4.isChecked = false
            mDataBinding.radioButton3.isChecked = true
            mDataBinding.radioButton1.isChecked = false
            mDataBinding.radioButton2.isChecked = false
            mDataBinding.view3.visibility = View.GONE
            mDataBinding.viewPager.visibility = View.VISIBLE
            mDataBinding.appCompatTextView2.visibility = View.VISIBLE
        }
    }

    // Drops the keys an earlier attempt with another method left in the shared payload.
    private fun removeMethodKeys() {
        // Covers the card, UPI and net banking keys. "method" is not listed because every pay path
        // overwrites it.
        for (key in listOf("card[name]", "card[number]", "card[expiry_month]", "card[expiry_year]", "card[cvv]",
                "upi_app_package_name", "_[flow]", "preferred_apps_order", "bank")) {
            payload.remove(key)
        }
    }

    /**
     * The bank value is written as "bank". org.json's put with a null value removes the key
     * instead of storing null.
     */
    fun payWithNetBanking(bankName: String?) {
        try {
            removeMethodKeys()
            payload.put("method", "netbanking")
            payload.put("bank", bankName)
            submitPayment(payload)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closing this Activity and return RazorPay based on success/failure
     *
     * @param data            Payment Response
     * @param isPaymentSuccess RazorPay Result Status
     */
    private fun finishWithResult(isPaymentSuccess: Boolean, data: String) {

        // The result code is always RESULT_OK, and the outcome travels in the "RazorPay_Result"
        // boolean extra.
        val intent = Intent()
        intent.putExtra("RazorPay_Result", isPaymentSuccess)
        setResult(RESULT_OK, intent)
        finish()
    }
}
