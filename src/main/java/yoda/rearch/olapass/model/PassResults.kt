package yoda.rearch.olapass.model

/** A failed load or purchase: the dialog's header and text, and what its button does (null: only closes it). */
class PassFailureDetail(val messages: Pair<String, String>, var action: (() -> Unit)? = null, val shouldShow: Boolean = true)

/** A purchase that went through: the dialog's header and text. */
class PassSuccessDetail(val messages: Pair<String, String>, val shouldShow: Boolean = true)

/** What the payment sheet offers for a pass purchase. */
class PassPaymentParams(val isInstrumentSelectionEnabled: Boolean, val isAddInstrumentEnabled: Boolean, val profile: String?,
                        val rideMode: String?, val isCashHidden: Boolean, val flowName: String, val isSheetDismissable: Boolean,
                        val isOlaMoneyHidden: Boolean, val isCorporateEnabled: Boolean, val isOffersHidden: Boolean,
                        val isDeferredEnabled: Boolean, val isSplitEnabled: Boolean)
