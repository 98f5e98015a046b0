package yoda.rearch.paymentsdkhelper

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.payments.models.InstrumentItem
import com.lorvinor.paymentsreact.card.intent.CardIntentMode
import com.lorvinor.paymentsreact.extension.logCardDebug
import yoda.payment.model.Instrument
import yoda.payment.model.PaymentType2
import yoda.rearch.core.BookingRepository
import yoda.rearch.models.allocation.AllocationFailureResponse
import yoda.rearch.models.allocation.CtaDetail
import yoda.utils.ObjectsUtils

object PaymentInstrumentUtils {

    /**
     * Applies the slide-in transition when opening card screens in add, view or add-and-pay mode.
     */

    @JvmStatic
    fun setCardIntentTransition(mode: CardIntentMode, activity: AppCompatActivity) {
        // Other modes keep the default activity transition.
        when (mode) {
            CardIntentMode.ADD, CardIntentMode.VIEW, CardIntentMode.ADD_AND_PAY -> {
                activity.overridePendingTransition(
                    R.anim.slide_in_right_to_left_no_alpha,
                    R.anim.slide_out_right_to_left_no_alpha,
                )
            }

            else -> {
                // no-op
            }
        }
    }

    /**
     * Ensures instrumentId is never null - sets it from selectedInstrumentId if missing.
     * Returns updated Instrument or null if input was null.
     */
    @JvmStatic
    fun ensureInstrumentId(
        selectedInstrument: Instrument?,
        selectedInstrumentId: String
    ): Instrument? {
        // A null instrument also takes this branch. It is logged and null is returned.
        if (selectedInstrument?.instrumentId.isNullOrEmpty()) {
            OLog.logException(
                Throwable(),
                "AT-21355: instrumentId is null for selectedInstrument $selectedInstrumentId"
            )
            // Mutates the passed instance in place. The returned value is that same reference.
            selectedInstrument?.instrumentId = selectedInstrumentId
        }
        return selectedInstrument
    }

    /**
     * Returns default recharge timer config JSON string.
     */
    private fun getRechargeTimerConfigJson(): String {
        val walletRechargeTimerConfig = ConfigurationResponse.WalletRechargeTimerConfig().apply {
            // Built-in defaults, used when the configuration has no matching or "default" entry.
            this.interval = 5
            this.maxDuration = 60
        }
        return Gson().toJson(walletRechargeTimerConfig)
    }

    /**
     * Finds an Instrument by its ID from cached payment response.
     */
    @JvmStatic
    fun findInstrumentById(instrumentId: String?): Instrument? {
        val paymentResponse = BookingRepository.getInstance().paymentResultLive.value
        // Null when no payment response has been cached yet or the id is not a key in it.
        return paymentResponse?.instruments?.takeIf { it.containsKey(instrumentId) }
            ?.get(instrumentId)
    }

    /**
     * Returns the first instrument ID of the first payment type matching the given instrument type
     * (by type or by setup sub-type) from cached payment response.
     */
    @JvmStatic
    fun findInstrumentIdByType(instrumentType: String?): String? {
        val paymentResponse = BookingRepository.getInstance().paymentResultLive.value
        val paymentTypes: List<PaymentType2>? = paymentResponse?.paymentsTypes
        var selectedInstrumentId: String? = null

        // A null instrumentType matches a payment type whose type is also null. If nothing
        // matches, the result is null.
        paymentTypes?.forEach { paymentType ->
            val shouldAdd = instrumentType.equals(paymentType.type) ||
                    paymentType.typeDetails?.get(0)?.setups?.subTypes?.contains(
                        instrumentType
                    ) == true
            if (shouldAdd) {
                selectedInstrumentId =
                    paymentType.typeDetails?.get(0)?.instrumentIds?.firstOrNull()
                // Returns from the function at the first match, so later matching types are never
                // considered.
                return selectedInstrumentId
            }
        }
        return selectedInstrumentId
    }

    /**
     * Gets the type of a payment instrument from InstrumentItem, or null if not available.
     */
    @JvmStatic
    fun getInstrumentType(paymentMode: InstrumentItem): String? {
        return paymentMode.mInstrument?.attributes?.type
    }

    /**
     * Maps status string to corresponding icon resource.
     */
    @JvmStatic
    fun getStatusIconRes(status: String?): Int {
        // Case-insensitive, so "success" and "Success" both give the success icon. Null and
        // unknown values give the default icon.
        return when (status?.uppercase()) {
            "SUCCESS" -> R.drawable.ic_dialog_success
            "FAILURE" -> R.drawable.ic_dialog_failure
            else -> R.drawable.icr_default
        }
    }

    /**
     * Fetches recharge config JSON for the instrument type, or falls back to default.
     */
    @JvmStatic
    fun getRechargeConfigJson(instrumentType: String): String {
        var rechargeConfigJson: String? = null
        // Lookup order is the exact instrument type, then the "default" key, then the built-in
        // defaults.
        BookingRepository.getInstance().configurationLive?.value?.walletRechargeTimerConfigMap?.let { configMap ->
            rechargeConfigJson = when {
                configMap.containsKey(instrumentType) -> Gson().toJson(configMap[instrumentType])
                configMap.containsKey("default") -> Gson().toJson(configMap["default"])
                else -> getRechargeTimerConfigJson()
            }
        }
        // Covers a missing configuration or map. Every branch assigns a non-null string, so the !!
        // below always holds.
        if (rechargeConfigJson == null) {
            rechargeConfigJson = getRechargeTimerConfigJson()
        }
        logCardDebug("Recharge config $rechargeConfigJson")
        return rechargeConfigJson!!
    }

    /**
     * Converts Instrument object to JSON string, or null if instrumentDetail is null.
     */
    @JvmStatic
    fun instrumentToJson(instrumentDetail: Instrument?): String? {
        return if (instrumentDetail != null) Gson().toJson(instrumentDetail) else null
    }

    /**
     * The rider's instrument of the given type (e.g. "paytm_wallet") as JSON, as the wallet SDK
     * requests take it, or null when the cached payment response has none.
     */
    @JvmStatic
    fun getInstrumentInfo(instrumentType: String): String? =
        instrumentToJson(findInstrumentById(findInstrumentIdByType(instrumentType)))

    /**
     * The same JSON as instrumentToJson, under the name the payment screens call.
     */
    @JvmStatic
    fun toJson5(instrumentDetail: Instrument?): String? = instrumentToJson(instrumentDetail)

    /**
     * The instrument of a payment response with its id filled in (see ensureInstrumentId).
     */
    @JvmStatic
    fun getInstrumentDetail(instrument: Instrument?, instrumentId: String): Instrument? =
        ensureInstrumentId(instrument, instrumentId)

    /**
     * An instrument as the JSON the card SDK takes, or null for none.
     */
    @JvmStatic
    fun serialize(instrumentDetail: Instrument?): String? = instrumentToJson(instrumentDetail)

    /**
     * Checks if ctaObject map has a "primary" CTA with a non-empty displayName.
     */
    @JvmStatic
    fun hasPrimaryCta(ctaObject: Map<String, CtaDetail>?): Boolean {
        // Requires a non-empty map, a "primary" entry, and a non-empty displayName on that entry.
        if (ObjectsUtils.isNotEmptyMap(ctaObject) && ObjectsUtils.isNonNull(ctaObject!!["primary"]) &&
            ObjectsUtils.isNotEmpty(ctaObject["primary"]!!.displayName)
        ) {
            return true
        }
        return false
    }

    /**
     * Returns true if reason indicates insufficient wallet balance or wallet inactive.
     */
    @JvmStatic
    fun isWalletInsufficient(reason: String?): Boolean {
        // Case-insensitive, so "wallet_inactive" also returns true.
        return reason != null && (
                "INSUFFICIENT_WALLET_BALANCE".equals(reason, ignoreCase = true) ||
                        "WALLET_INACTIVE".equals(reason, ignoreCase = true)
                )
    }

    /**
     * Returns true if InsufficientBalanceData has non-empty header and a primary CTA.
     */
    fun hasInsufficientBalanceCta(balanceData: AllocationFailureResponse.InsufficientBalanceData?): Boolean {
        // Null data or an empty header returns false before any CTA is checked.
        if (balanceData?.header.isNullOrEmpty()) return false
        return hasPrimaryCta(balanceData?.ctaObject)
    }
}
