/*
 * Holds per-instrument-type flags and settings read by Gson from annotated JSON keys.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

/**
 * Keys differ from names: exclude fills excludeRule and switch_instruments fills
 * changeInstruments; missing boolean keys read as false.
 */
data class InstrumentTypeProperties(
    @SerializedName("can_add_more")
    val canAddMore: Boolean = false,
    @SerializedName("add_more_text")
    val addMoreText: String?,
    @SerializedName("deferred_payment")
    val deferredPayment: Boolean = false,
    @SerializedName("add_card_flow")
    val addCardFlowType: String?,
    @SerializedName("exclude")
    val excludeRule: PaymentTypeExcludeRule?,
    @SerializedName("switch_instruments")
    val changeInstruments: List<String>?
)
