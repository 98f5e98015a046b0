/*
 * Callbacks for a chosen instrument type and a chosen payment type with an optional template.
 */
package daltetia.payment

interface PaymentEventListener {
    fun onInstrumentSelected(instrumentType: String)
    fun onPaymentTypeSelected(paymentType: String?, template: String?)
}
