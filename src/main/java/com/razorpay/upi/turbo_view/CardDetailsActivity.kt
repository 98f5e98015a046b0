/*
 * Collects the last six digits and the expiry date of a bank card so the user can either link a
 * bank account and set its UPI PIN, or reset the PIN of a UPI account that is already linked.
 * onCreate reads the action, the account JSON and the prefetch flag from the intent.
 * getToolBarHeading both picks the heading and fills the account header; an unknown action leaves
 * the heading null, which closes the screen before any views are wired. The button listener
 * validates the two fields, splits the expiry into month and year, and hands a Card to
 * performAction, which routes it by action. Linking runs linkVPA and then setUpUPIPin on the same
 * selectedBankAccount, while resetting calls resetUpiPin on upiAccount, so each flow needs the
 * fields that getToolBarHeading set earlier.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.razorpay.upi.AccountCredentials
import com.razorpay.upi.AnalyticEvent
import com.razorpay.upi.AnalyticEventFlow
import com.razorpay.upi.AnalyticsEventAction
import com.razorpay.upi.Bank
import com.razorpay.upi.BankAccount
import com.razorpay.upi.BankAccountState
import com.razorpay.upi.Callback
import com.razorpay.upi.Card
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.Upipin
import com.razorpay.upi.turbo_view.databinding.VpaEntryBinding
import com.razorpay.upi.turbo_view.model.ModelBank
import com.razorpay.upi.turbo_view.model.ModelBankAccount

class CardDetailsActivity : ToolbarActivity() {

    private lateinit var binding: VpaEntryBinding
    private lateinit var eventFlow: AnalyticEventFlow
    /**
     * Set only in the reset flow, from the SELECTED_UPI_ACCOUNT extra, and then read by
     * resetUPIPin and the header.
     */
    private lateinit var upiAccount: UpiAccount
    /**
     * Parsed form of the selected_bank_account extra, read for the header's bank logo, name,
     * number and type.
     */
    private lateinit var modelBankAccount: ModelBankAccount
    /**
     * Built in getSelectedBankAccount for the link flow. linkVPA and setupUpiPin both act on it,
     * and its state is set to LINKING_FAILED when linking fails.
     */
    private lateinit var selectedBankAccount: BankAccount
    /**
     * Analytics properties reused across clicks; values written by the button listener stay in the
     * map and go out with the CLICKED event in performAction.
     */
    private var properties = HashMap<String, Any>()
    /**
     * Either link_vpa_and_set_upi_pin or reset_upi_pin selects the flow in getToolBarHeading and
     * performAction; any other value, or none, ends the activity in onCreate.
     */
    private var action: String? = null
    /**
     * Chooses the success exit after PIN setup: the prefetch callback that closes only this
     * screen, or the link callback that finishes all activities.
     */
    private var isPrefetchSupports = false
    /**
     * JSON of a ModelBankAccount, parsed only in the link flow.
     */
    private var stringModelBankAccount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.rzp_turbo_activity_card_details)
        eventFlow = AnalyticEventFlow(AnalyticEvent.ONBOARDING_DEBIT_CARD_DETAILS_SCREEN)
        // The VIEWED event is logged before the action is checked, so it is sent even when the
        // screen closes at once for an unknown action.
        eventFlow.logEvent(AnalyticsEventAction.VIEWED)
        if (intent.hasExtra("action")) {
            action = intent.extras?.getString("action")
        }
        if (intent.hasExtra("selected_bank_account")) {
            stringModelBankAccount = intent.extras?.getString("selected_bank_account")
        }
        if (intent.hasExtra("prefetch_support_flag")) {
            // getBoolean yields false for a missing key; the elvis covers the case where the
            // extras are null.
            isPrefetchSupports = intent.extras?.getBoolean("prefetch_support_flag") ?: false
        }
        // Getting the heading also fills the bank header and, depending on the action, initializes
        // either modelBankAccount and selectedBankAccount or upiAccount, so it has to run before
        // the listeners that use them.
        val headerOfToolbar = getToolBarHeading()
        if (!headerOfToolbar.isNullOrEmpty()) {
            setUpToolBar(headerOfToolbar)
            setupUIComponents()
            setupButtonClickListener()
        } else {
            // A null or empty heading means the action was neither supported value; the activity
            // closes with no listeners attached.
            finish()
        }
    }

    private fun getToolBarHeading(): String? {
        var heading: String? = null
        when (action) {
            "link_vpa_and_set_upi_pin" -> {
                // Must run before setupBankAccountDetails, which reads modelBankAccount.
                getSelectedBankAccount()
                setupBankAccountDetails(
                    modelBankAccount.bank.imageUrl,
                    ModelBank.bankPlaceholderUrl,
                    modelBankAccount.bank.name,
                    modelBankAccount.accountNumber,
                    modelBankAccount.type
                )
                heading = getString(R.string.rzp_turbo_set_up_your_upi_pin)
            }
            "reset_upi_pin" -> {
                // The extra is a precondition: without it upiAccount stays uninitialized, and the
                // read just below throws UninitializedPropertyAccessException.
                if (intent.hasExtra(UtilConstants.SELECTED_UPI_ACCOUNT)) {
                    upiAccount = getUpiAccountFromExtras(intent)
                }
                setupBankAccountDetails(
                    upiAccount.bankLogoURL,
                    upiAccount.bankPlaceholderUrl,
                    upiAccount.bankName,
                    upiAccount.accountNumber,
                    upiAccount.type
                )
                heading = getString(R.string.rzp_turbo_reset_your_upi_pin)
            }
        }
        return heading
    }

    /**
     * Copies the parsed ModelBankAccount into SDK types. Its credential flags become a Upipin
     * inside AccountCredentials, its bank becomes a Bank, and both are nested in the BankAccount
     * used for linking.
     */
    private fun getSelectedBankAccount() {
        modelBankAccount = Gson().fromJson(stringModelBankAccount, ModelBankAccount::class.java)

        val upipin: Upipin =
            Upipin(
                modelBankAccount.accountCred.isUpiSet,
                modelBankAccount.accountCred.upiLength
            )
        val cred: AccountCredentials = AccountCredentials(upipin)
        val bank: Bank =
            Bank(
                modelBankAccount.bank.id,
                modelBankAccount.bank.ifsc,
                modelBankAccount.bank.name,
                modelBankAccount.bank.isUpi,
                modelBankAccount.bank.imageUrl
            )
        selectedBankAccount = BankAccount(
            modelBankAccount.id,
            modelBankAccount.ifsc,
            modelBankAccount.accountNumber,
            modelBankAccount.beneficiaryName,
            cred,
            bank
        )
    }

    /**
     * Parses the JSON in the SELECTED_UPI_ACCOUNT extra with Gson into an SDK UpiAccount.
     */
    private fun getUpiAccountFromExtras(intent: Intent): UpiAccount {
        val stringSelectedUpiAccount = intent.extras?.getString(UtilConstants.SELECTED_UPI_ACCOUNT)
        return Gson().fromJson(stringSelectedUpiAccount, UpiAccount::class.java)
    }

    /**
     * First half of the link flow: links a VPA to selectedBankAccount and, on success, passes the
     * returned UpiAccount and the same card to setUpUPIPin, which keeps the loader showing.
     */
    private fun linkDefaultVPAAndSetUpiPin(card: Card) {
        binding.button.showLoader()
        RazorpayUpi.getInstance().linkVPA(selectedBankAccount, object :
            Callback<UpiAccount> {
            override fun onSuccess(`object`: UpiAccount) {
                setUpUPIPin(card, `object`)
            }

            override fun onFailure(error: Error) {
                binding.button.hideLoader()
                selectedBankAccount.state = BankAccountState.LINKING_FAILED
                var errorDesc = getString(R.string.rzp_turbo_something_went_wrong)
                // Only a missing connection shows the SDK's own description; every other error
                // code gets the generic message.
                if (error.errorCode == "NO_INTERNET_CONNECTION") {
                    errorDesc = error.errorDescription
                }
                UtilApp.showCustomSnackBarWithoutButton(binding.button, errorDesc)
            }
        }, this)
    }

    /**
     * Logs the continue click with whatever flags the listener set, then builds one Card and
     * routes it by action. Other actions do nothing here, but onCreate has already closed the
     * screen for them.
     */
    private fun performAction(cardMonth: String, cardYear: String, lastSixDigitOfCard: String) {
        properties["click_text"] = "continue"
        eventFlow.logEvent(AnalyticsEventAction.CLICKED, properties)
        when (action) {
            "link_vpa_and_set_upi_pin" -> {
                linkDefaultVPAAndSetUpiPin(requestParam(cardMonth, cardYear, lastSixDigitOfCard))
            }
            "reset_upi_pin" -> {
                resetUPIPin(requestParam(cardMonth, cardYear, lastSixDigitOfCard))
            }
        }
    }
    private fun requestParam(cardMonth: String, cardYear: String, lastSixDigit: String): Card {
        return Card(
            cardMonth,
            cardYear,
            lastSixDigit
        )
    }

    /**
     * Resets the PIN of upiAccount with the card details. On success it returns RESULT_OK with the
     * success message as the intent action and closes; on failure the screen stays open and shows
     * the SDK error.
     */
    private fun resetUPIPin(card: Card) {
        binding.button.showLoader()
        RazorpayUpi.getInstance().resetUpiPin(
            upiAccount,
            card,
            object : Callback<UpiAccount> {
                override fun onSuccess(`object`: UpiAccount) {
                    binding.button.hideLoader()
                    setResult(
                        Activity.RESULT_OK,
                        Intent()
                            .setAction(getString(R.string.rzp_turbo_upi_pin_reset_successfully))
                    )
                    finish()
                }

                override fun onFailure(error: Error) {
                    // The failure handling is posted to the main thread before it touches the
                    // views.
                    runOnUiThread {
                        binding.button.hideLoader()
                        UtilApp.showCustomSnackBarWithoutButton(
                            binding.button,
                            error.errorDescriptions
                        )
                    }
                }
            },
            this
        )
    }

    /**
     * Fills the shared toolbar: shows the second logo, sets the heading and wires the back arrow
     * to the normal back handling.
     */
    private fun setUpToolBar(heading: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val ivBackButton = toolbar.findViewById<ImageView>(R.id.back)
        val ivLogo = toolbar.findViewById<AppCompatImageView>(R.id.ivLogo2)
        val header = toolbar.findViewById<AppCompatTextView>(R.id.heading)
        ivLogo.visibility = View.VISIBLE
        header.text = heading
        ivBackButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Second half of the link flow. On success the account is cached for prefetch as
     * LINKING_IN_PROGRESS, ranked, given the logo and name of the bank saved under SELECTED_BANK,
     * and cached again as a UPI account, and then one of three exits runs.
     */
    private fun setUpUPIPin(card: Card, upiAccount: UpiAccount) {
        binding.button.showLoader()
        selectedBankAccount.setupUpiPin(
            card,
            object : Callback<BankAccount> {
                override fun onSuccess(bankAccount: BankAccount) {
                    binding.button.hideLoader()
                    bankAccount.state = BankAccountState.LINKING_IN_PROGRESS
                    RazorpayUpi.getInstance().updatePrefetchAccounts(bankAccount)
                    UPIAccountRankManager.getInstance(this@CardDetailsActivity).addNewAccount(upiAccount)
                    // The SELECTED_BANK entry must hold ModelBank JSON; its logo and name replace
                    // those on the returned upiAccount before that account is cached.
                    val modelBank: ModelBank =
                        Gson().fromJson(
                            SecurePrefs.getSecure(
                                this@CardDetailsActivity.activity,
                                UtilConstants.SELECTED_BANK
                            ),
                            ModelBank::class.java
                        )
                    upiAccount.bankLogoURL = modelBank.imageUrl
                    upiAccount.bankName = modelBank.name
                    RazorpayUpi.getInstance().updatePrefetchAccounts(upiAccount)
                    // When the payment dialog flag is set, the account joins the linked list and
                    // the dialog is shown; this screen is not finished on that path.
                    if (RazorpayUpi.showPaymentDialog) {
                        RazorpayUpi.linkedAccountsList.add(upiAccount)
                        RazorpayTurboUI.getInstance().isRoamingProfilesRoute = false
                        RazorpayTurboUI.getInstance().showPaymentDialog()
                    } else {
                        // Prefetch callers get the single account and only this screen closes.
                        // Other callers get a one-item list with -1 and false, and every activity
                        // is finished.
                        if (isPrefetchSupports) {
                            RazorpayTurboUI.getInstance().onPrefetchLinkSuccess(upiAccount)
                            finish()
                        } else {
                            RazorpayTurboUI.getInstance().onUPIAccountLinkSuccess(
                                listOf(upiAccount),
                                -1,
                                false
                            )
                            UtilApp.finishAllActivities(this@CardDetailsActivity)
                        }
                    }
                }

                override fun onFailure(error: Error) {
                    // The refusal shows on this screen, as a reset's does, and the card can be
                    // entered again.
                    binding.button.hideLoader()
                    UtilApp.showCustomSnackBarWithoutButton(binding.button, error.errorDescriptions)
                }
            },
            this
        )
    }

    /**
     * Header of the screen: a type of credit_card, in any letter case, switches all three texts to
     * the credit card wording, and any other type, or null, uses the debit card texts.
     */
    private fun setupBankAccountDetails(
        bankImageUrl: String?,
        bankPlaceholder: String,
        bankName: String?,
        accountNumber: String?,
        type: String?,
    ) {
        // Glide shows bankPlaceholder if the logo fails to load, and the bundled placeholder
        // drawable if the URL is null.
        Glide.with(this)
            .load(bankImageUrl)
            .error(bankPlaceholder)
            .fallback(R.drawable.rzp_turbo_bank_placeholder)
            .into(binding.icon)

        val isCreditCard = type.equals("credit_card", ignoreCase = true)

        binding.messageText.text =
            getString(
                if (isCreditCard) R.string.rzp_turbo_details_of_credit_card
                else R.string.rzp_turbo_details_of_debit_card
            )

        binding.subtitleText.text =
            if (isCreditCard) getString(R.string.rzp_turbo_bank_name_for_credit_card, bankName)
            else bankName

        // Credit card numbers are masked by UtilApp; debit card numbers are inserted into a format
        // string.
        binding.titleText.text =
            if (isCreditCard)
                UtilApp.formatMaskedAccountNumber(accountNumber, true)
            else getString(R.string.rzp_turbo_account_number_bank_account_item, accountNumber)
    }

    /**
     * Each click validates both fields, colors an invalid field red and resets a valid one to the
     * normal colors. It calls performAction only when the expiry has at least five characters and
     * the digits at least six.
     */
    private fun setupButtonClickListener() {
        // secondInput holds the expiry date (MM/YY), firstInput the last six card digits
        binding.button.setOnClickListener {
            // The flags start as false on every click and become true only just before
            // performAction.
            properties["six_digit_card_clicked_flag"] = "false"
            properties["valid_upto_clicked_flag"] = "false"
            // Both fields are marked red only if both are blank or both are too short. Example:
            // expiry 08/27 with digits 1234 skips this branch, passes the expiry test and marks
            // only firstInput. Expiry 08 with 123456 falls through to the last branch and marks
            // only secondInput.
            if (
                (binding.secondInput.text?.isBlank()!! && binding.firstInput.text?.isBlank()!!) ||
                (binding.secondInput.text?.length!! < 5 && binding.firstInput.text?.length!! < 6)
            ) {
                binding.secondInput.setTextColor(Color.RED)
                binding.secondInput.setHintTextColor(Color.RED)
                binding.firstInput.setTextColor(Color.RED)
                binding.firstInput.setHintTextColor(Color.RED)
            } else if (
                !binding.secondInput.text?.isBlank()!! && binding.secondInput.text?.length!! >= 5
            ) {
                if (!binding.firstInput.text?.isBlank()!! && binding.firstInput.text?.length!! >= 6) {
                    properties["six_digit_card_clicked_flag"] = "true"
                    properties["valid_upto_clicked_flag"] = "true"
                    binding.secondInput.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.rzp_turbo_surface_text_color_blue_grey
                        )
                    )
                    binding.secondInput.setHintTextColor(
                        ContextCompat.getColor(this, R.color.rzp_turbo_text_color_dark_grey)
                    )
                    binding.firstInput.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.rzp_turbo_surface_text_color_blue_grey
                        )
                    )
                    binding.firstInput.setHintTextColor(
                        ContextCompat.getColor(this, R.color.rzp_turbo_text_color_dark_grey)
                    )
                    val last6DigitsEditText = binding.firstInput.text.toString()
                    val date = binding.secondInput.text.toString()
                    // With the slash at index 2, the expiry 08/27 gives month 08 and year 27.
                    val cardMonth = date.substring(0, 2)
                    val cardYear = date.substring(3, 5)
                    performAction(cardMonth, cardYear, last6DigitsEditText)
                } else {
                    binding.firstInput.setTextColor(Color.RED)
                    binding.firstInput.setHintTextColor(Color.RED)
                    binding.secondInput.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.rzp_turbo_surface_text_color_blue_grey
                        )
                    )
                    binding.secondInput.setHintTextColor(
                        ContextCompat.getColor(this, R.color.rzp_turbo_text_color_dark_grey)
                    )
                }
            } else {
                binding.secondInput.setTextColor(Color.RED)
                binding.secondInput.setHintTextColor(Color.RED)
                binding.firstInput.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.rzp_turbo_surface_text_color_blue_grey
                    )
                )
                binding.firstInput.setHintTextColor(
                    ContextCompat.getColor(this, R.color.rzp_turbo_text_color_dark_grey)
                )
            }
        }
    }

    /**
     * Formats the expiry field as MM/YY while the user types.
     */
    private fun setupUIComponents() {
        binding.secondInput.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    return
                }

                // Inserts the slash after the month and removes it again on backspace
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Fires when the second character is typed. The month is clamped, so 15
                    // becomes 12/ and 00 becomes 01/, with the cursor after the slash. setText
                    // re-enters this method with start 0, which matches neither branch, so it does
                    // not loop.
                    if (start == 1 && start + count == 2 && s != null && !s.contains('/')) {
                        var text = binding.secondInput.getText().toString()
                        if (text.toInt() > 12) {
                            text = "12"
                        } else if (text.toInt() == 0) {
                            text = "01"
                        }
                        binding.secondInput.setText("$text/")
                        binding.secondInput.setSelection(3)
                    } else if (start == 3 && start - before == 2 && s != null && s.contains('/')) {
                        binding.secondInput.setText(s.toString().replace("/", ""))
                        binding.secondInput.setSelection(2)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    return
                }
            }
        )
    }
}
