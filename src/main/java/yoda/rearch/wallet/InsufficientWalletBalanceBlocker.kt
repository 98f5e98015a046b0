/*
 * Builds and shows a bottom sheet that blocks a ride when the chosen wallet is inactive or short
 * of funds. Its title, sub-title, image and up to three buttons are filled from an
 * InsufficientWalletBalanceData object. The init block binds every view once at construction.
 * show() logs the shown event and creates the dialog, so it must run before any button handler or
 * dismissSheet() touches the lateinit dialog. Each button keeps its action string as a view tag,
 * and a click parses that string into a WalletBlockerAction. The matching handler logs analytics,
 * then either hands control to the BlockerClickListener or starts a top-up activity whose result
 * goes back to the hosting Activity.
 */
package yoda.rearch.wallet

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode as AmazonPayWalletIntentMode
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode
import yoda.extensions.isEqualString
import yoda.extensions.parseAmount
import yoda.extensions.parseAmountOrZero
import yoda.rearch.models.allocation.CtaDetail
import yoda.rearch.models.wallet.InsufficientWalletBalanceData
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider
import yoda.utils.ObjectsUtils

/**
 * The context has to be an Activity because the top-up flows call startActivityForResult on it.
 * With a null listener, the change-payment, continue and postpaid actions only log and dismiss.
 */
class InsufficientWalletBalanceBlocker(
    private val context: Activity,
    private val blockData: InsufficientWalletBalanceData,
    private val blockClickListener: BlockerClickListener?
) {
    /**
     * Inflated with a null parent, so the view only joins a window when show() hands it to the
     * dialog; the init block can still bind it beforehand.
     */
    private val contentView =
        LayoutInflater.from(context).inflate(R.layout.insufficient_wallet_balance_blocker_dialog, null)
    /**
     * Assigned only in show(), so every method that reads it depends on show() having run first.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog

    init {
        val dialogTitleText = contentView.findViewById<TextView>(R.id.dialog_title)
        val subTitle = contentView.findViewById<TextView>(R.id.dialog_sub_title)
        val imageView = contentView.findViewById<ImageView>(R.id.dialog_image)
        val positiveCta: AppCompatTextView = contentView.findViewById(R.id.positive_cta)
        val negativeCta: AppCompatTextView = contentView.findViewById(R.id.negative_cta)
        val tertiaryCta: AppCompatTextView = contentView.findViewById(R.id.tertiary_cta)
        val customerSession = CustomerSession.getInstance(context)
        var text = blockData.header
        // A null or empty header hides the title entirely, and neither placeholder substitution
        // runs.
        if (!text.isNullOrEmpty()) {
            if (blockData.tripAmount != null) {
                // Amount still missing from the wallet to cover the trip
                val tripAmount = blockData.tripAmount!!.toInt()
                // A missing balance counts as "0", so the whole trip amount becomes the minimum.
                // For example, a trip amount of 250 and a balance of "180" put the currency symbol
                // plus 70 in place of the placeholder.
                val insufficientBalance = parseAmount(blockData.walletBalance ?: "0")
                val minBalance = tripAmount - insufficientBalance
                // ignoreCase is false, so only the exact lower-case placeholder is replaced, every
                // occurrence of it.
                text = text.replace(MIN_BALANCE, customerSession.currencySymbol + minBalance, false)
            }
            // Wallet-name substitution runs after the amount, so a header can carry both
            // placeholders.
            text = WalletBalanceHelper.fillWalletName(blockData.instrumentType, text)
            dialogTitleText.text = text
            dialogTitleText.visibility = View.VISIBLE
        } else {
            dialogTitleText.visibility = View.GONE
        }

        // If the sub-header holds neither balance placeholder, it is shown verbatim, without
        // wallet-name substitution. If it holds both, only the wallet_balance form is processed.
        if (ObjectsUtils.isNotEmpty(blockData.subHeader)) {
            var ss = SpannableString(blockData.subHeader)
            if (blockData.subHeader?.contains("{{wallet_balance}}") == true) {
                ss = applyCurrencyColor(ss, "{{wallet_balance}}", customerSession.currencySymbol)
            } else if (blockData.subHeader?.contains("{{balance}}") == true) {
                ss = applyCurrencyColor(ss, "{{balance}}", customerSession.currencySymbol)
            }
            subTitle.text = ss
            subTitle.visibility = View.VISIBLE
        } else {
            subTitle.visibility = View.GONE
        }

        // The map is keyed by "primary", "secondary" and "tertiary". When the whole map is null,
        // the three buttons keep whatever visibility the layout gives them.
        if (blockData.ctaObject != null) {
            bindCtaButton(positiveCta, blockData.ctaObject!!["primary"])
            bindCtaButton(negativeCta, blockData.ctaObject!!["secondary"])
            bindCtaButton(tertiaryCta, blockData.ctaObject!!["tertiary"])
        }

        if (ObjectsUtils.isNotEmpty(blockData.instrumentType)) {
            imageView.visibility = View.VISIBLE
            // An instrument type not listed here leaves the image visible with the layout's own
            // drawable.
            when (blockData.instrumentType) {
                "ola_money", "om" -> imageView.setImageResource(R.drawable.ic_ola_money_dialog_error)
                "corporate_wallet" -> imageView.setImageResource(R.drawable.ic_corp_wallet_error)
                "paytm_wallet" -> imageView.setImageResource(R.drawable.ic_paytm_dialog_error)
                "amazonpay_wallet" -> imageView.setImageResource(R.drawable.ic_amazonpay_error)
                "phonepe_wallet" -> imageView.setImageResource(R.drawable.ic_phonepe_error)
                "ola_credit" -> imageView.setImageResource(R.drawable.ic_ola_postpaid_dialog_error)
            }
        } else {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Only dismisses when the sheet is actually on screen, so it can be called more than once from
     * the click handlers.
     */
    fun dismissSheet() {
        if (bottomSheetDialog.isShowing) {
            bottomSheetDialog.dismiss()
        }
    }

    fun show() {
        // Only the reason "WALLET_INACTIVE" picks the inactive-wallet event; any other reason is
        // logged as insufficient balance.
        val isInactiveReason = isEqualString("WALLET_INACTIVE", blockData.reason)
        val eventName = if (isInactiveReason) EVENT_INACTIVE_WALLET_BLOCKER_SHOWN else EVENT_INSUFFICIENT_WALLET_BALANCE_BLOCKER_SHOWN
        if (contentView != null) {
            // Missing text and CTA fields are sent through StringUtils.valueOrNA, while balances
            // and the source screen are sent as they are.
            InsufficientWalletBalanceBlockerAnalytics.trackBlockerShown(
                eventName,
                StringUtils.valueOrNA(blockData.rideStatus),
                StringUtils.valueOrNA(blockData.instrumentType),
                blockData.walletBalance,
                blockData.sufficientBalance,
                blockData.upfrontAmount,
                StringUtils.valueOrNA(blockData.header),
                StringUtils.valueOrNA(blockData.subHeader),
                StringUtils.valueOrNA(blockData.ctaObject?.get("primary")?.displayName),
                StringUtils.valueOrNA(blockData.ctaObject?.get("secondary")?.displayName),
                StringUtils.valueOrNA(blockData.ctaObject?.get("tertiary")?.displayName),
                StringUtils.valueOrNA(blockData.ctaObject?.get("primary")?.action),
                StringUtils.valueOrNA(blockData.ctaObject?.get("secondary")?.action),
                StringUtils.valueOrNA(blockData.ctaObject?.get("tertiary")?.action),
                blockData.sourceScreen
            )

            // A new dialog is created on each call around the same content view.
            bottomSheetDialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
            bottomSheetDialog.setOnDismissListener(null)
            bottomSheetDialog.setContentView(contentView)
            // Outside touches and the back key cannot close the sheet, so the user has to leave
            // through one of the buttons.
            bottomSheetDialog.setCanceledOnTouchOutside(false)
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.show()
        }
    }

    private fun bindCtaButton(ctaButton: AppCompatTextView, ctaDetails: CtaDetail?) {
        // A button is shown only when its CtaDetail exists and has a non-empty display name;
        // otherwise it is hidden.
        if (ObjectsUtils.isNonNull(ctaDetails) && !ctaDetails!!.displayName.isNullOrEmpty()) {
            ctaButton.visibility = View.VISIBLE
            ctaButton.text =
                WalletBalanceHelper.fillWalletName(blockData.instrumentType, ctaDetails.displayName)
            // The action string is stored on the view and read back from the tag on click, not
            // from ctaDetails.
            ctaButton.tag = ctaDetails.action
            ctaButton.setOnClickListener { view: View ->
                val ctaName = ctaButton.text.toString()
                // With no tag, parseWalletAction receives null and the click falls through to the
                // NONE path.
                dispatchCtaAction(ctaName, parseWalletAction(if (view.tag != null) view.tag.toString() else null))
            }
        } else {
            ctaButton.visibility = View.GONE
        }
    }

    private fun dispatchCtaAction(ctaName: String, action: WalletBlockerAction) {
        when (action) {
            WalletBlockerAction.ADD_BALANCE -> onAddBalanceClicked(ctaName)
            WalletBlockerAction.PAY_VIA_POSTPAID -> onPayViaPostpaidClicked(ctaName, INSTRUMENT_TYPE_OLA_CREDIT)
            WalletBlockerAction.CHANGE_PAYMENT -> onChangePaymentClicked(ctaName)
            WalletBlockerAction.CONTINUE_BOOKING -> onContinueBookingClicked(ctaName)
            else -> dismissSheet()
        }
    }

    private fun parseWalletAction(action: String?): WalletBlockerAction {
        // Any name that fromName cannot map becomes NONE, so this never returns null.
        return WalletBlockerAction.fromName(action) ?: WalletBlockerAction.NONE
    }

    /**
     * When subHeader is null, the passed-in span is returned unchanged; otherwise a new string is
     * built from subHeader itself.
     */
    private fun applyCurrencyColor(ss: SpannableString, placeholder: String, currencySymbol: String): SpannableString {
        var ss = ss
        if (blockData.subHeader != null) {
            val subHeaderText: String = WalletBalanceHelper.fillWalletName(blockData.instrumentType, blockData.subHeader)
            // The index is taken before the placeholder is replaced, so it marks where the balance
            // text will begin. For "Balance: {{balance}}", prefixIndex is 9.
            val prefixIndex = subHeaderText.indexOf(placeholder)
            val balanceText = currencySymbol + parseAmountOrZero(blockData.walletBalance)
            // Every occurrence is replaced, but only the first receives the red colour span.
            val formattedText = subHeaderText.replace(placeholder, balanceText, false)
            ss = SpannableString(formattedText)
            // The span runs from the placeholder's old start for the length of the currency symbol
            // plus the amount text. A flag of 0 sets no particular inclusive or exclusive
            // behaviour.
            ss.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.ola_red_dark)),
                prefixIndex,
                prefixIndex + balanceText.length,
                0
            )
        }
        return ss
    }

    private fun onChangePaymentClicked(ctaName: String) {
        // Handlers close the sheet, log the click, then notify the listener, so the listener
        // always acts with the sheet already gone.
        dismissSheet()
        val sourceScreen = blockData.sourceScreen
        val instrumentType = StringUtils.valueOrNA(blockData.instrumentType)
        InsufficientWalletBalanceBlockerAnalytics.trackEvent(EVENT_CHANGE_PAYMENT_METHOD_CLICKED, ctaName, false, sourceScreen, instrumentType)
        bottomSheetDialog.dismiss()
        blockClickListener?.onChangePaymentMethod()
    }

    private fun onContinueBookingClicked(ctaName: String) {
        dismissSheet()
        val sourceScreen = blockData.sourceScreen
        val instrumentType = StringUtils.valueOrNA(blockData.instrumentType)
        InsufficientWalletBalanceBlockerAnalytics.trackEvent(EVENT_CONTINUE_BOOKING_CLICKED, ctaName, false, sourceScreen, instrumentType)
        bottomSheetDialog.dismiss()
        // Without a template type, the sheet still closes and the click is logged, but the
        // listener is not told to continue.
        val template = blockData.insufficientOmBalanceTemplate ?: return
        blockClickListener?.onContinueBooking(template)
    }

    private fun onPayViaPostpaidClicked(ctaName: String, instrumentType: String) {
        dismissSheet()
        val sourceScreen = blockData.sourceScreen
        val instrumentTypeLabel = StringUtils.valueOrNA(blockData.instrumentType)
        // The analytics label is the blocked wallet's type, while the listener receives the fixed
        // OLA_CREDIT type passed in by dispatchCtaAction.
        InsufficientWalletBalanceBlockerAnalytics.trackEvent(EVENT_CHANGE_INSTR_CONTINUE_CLICKED, ctaName, false, sourceScreen, instrumentTypeLabel)
        bottomSheetDialog.dismiss()
        blockClickListener?.onChangeInstrument(instrumentType)
    }

    /**
     * Unlike the other handlers, this one leaves the sheet showing while the top-up screen opens.
     * It keeps the sheet non-cancellable and marks its content view disabled.
     */
    private fun onAddBalanceClicked(ctaName: String) {
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        bottomSheetDialog.setCancelable(false)
        contentView?.isEnabled = false
        val sourceScreen = blockData.sourceScreen
        val instrumentType = StringUtils.valueOrNA(blockData.instrumentType)
        InsufficientWalletBalanceBlockerAnalytics.trackEvent(EVENT_WALLET_ADD_BALANCE_CLICKED, ctaName, false, sourceScreen, instrumentType)
        startPaymentFlow()
    }

    private fun startPaymentFlow() {
        // A missing or unparseable shortfall becomes zero, and then none of the three SDK-backed
        // wallet branches launches anything.
        val topUpAmount = parseAmountOrZero(blockData.insufficientWalletBalance)
        val instrumentId = blockData.instrumentId
        // The instrument JSON is null when there is no instrument id or the id matches no known
        // instrument; the SDK requests receive it either way.
        val instrument = if (instrumentId != null) PaymentInstrumentUtils.findInstrumentById(instrumentId) else null
        val instrumentJson = if (instrument != null) PaymentInstrumentUtils.instrumentToJson(instrument) else null
        when (blockData.instrumentType) {
            "ola_money", "om" -> {
                // This branch passes the raw shortfall as a nullable Double instead of
                // topUpAmount, so it is not gated on a positive amount.
                val amount = blockData.insufficientWalletBalance?.toDouble()
                val intent =
                    Intent(context, OlaMoneyActivity::class.java).putExtra("launch_state", "add_money")
                        .putExtra("amount", amount)
                        .putExtra("show_biometric", true)
                        .putExtra("source", "payment_page")
                // Each branch uses a distinct request code, so the host Activity's result handling
                // can tell the flows apart.
                context.startActivityForResult(intent, 120)
            }
            "ola_credit" -> {
                val intentOM = Intent(context, OMPostpaidActivity::class.java)
                    .putExtra("launch_state", 3)
                    .putExtra("show_biometric", true)
                intentOM.putExtra("source", "Payments click")
                context.startActivityForResult(intentOM, 121)
            }
            "phonepe_wallet" -> {
                if (topUpAmount > 0) {
                    // Unlike the other two SDK requests, this one also carries the header text and
                    // the upfront amount as a string.
                    val request = PhonepeWalletIntentRequestObject(
                        PhonepeWalletMode.RECHARGE,
                        PaymentParameterProvider.getStandardHeaders(context),
                        PaymentParameterProvider.getHeadersForSource(context, blockData.sourceScreen),
                        instrumentJson, PaymentInstrumentUtils.getRechargeConfigJson("phonepe_wallet"),
                        blockData.header, blockData.upfrontAmount.toString(), topUpAmount
                    )
                    context.startActivityForResult(
                        PaymentReactSdk.createIntent("phonepe_wallet", context, request),
                        1017
                    )
                }
            }
            "paytm_wallet" -> {
                if (topUpAmount > 0) {
                    val request = PaytmWalletIntentRequest(
                        IntentMode.RECHARGE,
                        PaymentParameterProvider.getStandardHeaders(context),
                        PaymentParameterProvider.getHeadersForSource(context, blockData.sourceScreen),
                        instrumentJson, PaymentInstrumentUtils.getRechargeConfigJson("paytm_wallet"),
                        topUpAmount
                    )
                    context.startActivityForResult(
                        PaymentReactSdk.createIntent("paytm_wallet", context, request),
                        1027
                    )
                }
            }
            "amazonpay_wallet" -> {
                if (topUpAmount > 0) {
                    val request = AmazonPayWalletIntentRequestObject(
                        AmazonPayWalletIntentMode.RECHARGE,
                        PaymentParameterProvider.getStandardHeaders(context),
                        PaymentParameterProvider.getHeadersForSource(context, blockData.sourceScreen),
                        instrumentJson, PaymentInstrumentUtils.getRechargeConfigJson("amazonpay_wallet"),
                        topUpAmount
                    )
                    context.startActivityForResult(
                        PaymentReactSdk.createIntent("amazonpay_wallet", context, request),
                        1022
                    )
                }
            }
            else -> dismissSheet()
        }
    }

    /**
     * Implemented by the screen that shows the blocker, so it can change the instrument or payment
     * method or continue booking after the sheet closes.
     */
    interface BlockerClickListener {
        fun onChangeInstrument(instrumentType: String)
        fun onContinueBooking(templateType: String)
        fun onChangePaymentMethod()
    }

    companion object {
        /**
         * The placeholder in the header that is replaced with the currency symbol and the computed
         * shortfall.
         */
        private const val MIN_BALANCE = "{{min_balance}}"
        /**
         * Passed to onChangeInstrument by the postpaid action; it is upper-case, unlike the
         * lower-case instrument types matched elsewhere in this class.
         */
        private const val INSTRUMENT_TYPE_OLA_CREDIT = "OLA_CREDIT"
        /**
         * The analytics event names below are passed to InsufficientWalletBalanceBlockerAnalytics;
         * show() picks between the first two, and each click handler uses one of the rest.
         */
        private const val EVENT_INACTIVE_WALLET_BLOCKER_SHOWN = "inactive_wallet_blocker_shown"
        private const val EVENT_INSUFFICIENT_WALLET_BALANCE_BLOCKER_SHOWN = "insufficient_wallet_balance_blocker_shown"
        private const val EVENT_WALLET_ADD_BALANCE_CLICKED = "wallet_add_balance_cta_clicked"
        private const val EVENT_CHANGE_INSTR_CONTINUE_CLICKED = "change_instr_continue_cta_clicked"
        private const val EVENT_CHANGE_PAYMENT_METHOD_CLICKED = "change_payment_method_cta_clicked"
        private const val EVENT_CONTINUE_BOOKING_CLICKED = "continue_booking_cta_clicked"
    }
}
