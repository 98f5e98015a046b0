@file:JvmName("PaymentInstrumentLookup")

package yoda.payment

import yoda.extensions.isEqualsIgnoreCase
import yoda.payment.model.Instrument
import yoda.payment.model.OlaUpiAccount
import yoda.payment.model.PaymentResponse

/*
 * ============================================================================
 * PaymentInstrumentLookup
 * ============================================================================
 * Utility for finding payment instruments and linked UPI account details
 * from payment responses
 * ============================================================================
 */
fun PaymentResponse?.getInstrumentDetails(instrumentType: String): OlaUpiAccount? {
    // A null receiver gives null through findInstrument.
    val yInstrument = findInstrument(instrumentType)
    if (yInstrument != null && yInstrument.attributes != null) {
        // The icon URL is always empty here.
        return OlaUpiAccount(
            yInstrument.attributes.title,
            yInstrument.attributes.subTitle,
            yInstrument.attributes.bankIfsc,
            ""
        )
    }
    return null
}

/*
 * Finds instrument by type from payment response: the first instrument id
 * of the first type detail of a matching payment type.
 */
fun PaymentResponse?.findInstrument(
    instrumentType: String = "upi_account"
): Instrument? {
    if (this != null) {
        paymentsTypes?.let { types ->
            for (yPaymentTy in types){
                // Types are compared ignoring case. A matching type with no first instrument id
                // does not stop the loop.
                if (isEqualsIgnoreCase(instrumentType, yPaymentTy.type)){
                    val instrumentId = yPaymentTy.typeDetails
                        ?.getOrNull(0)
                        ?.instrumentIds
                        ?.getOrNull(0)
                    if (instrumentId != null) {
                        // Returns on the first matching type with an id, even when that id is not
                        // in instruments.
                        return instruments?.get(instrumentId)
                    }
                }
            }
        }
    }
    // Null for a null response, no payment types, or no matching type with an instrument id.
    return null
}
