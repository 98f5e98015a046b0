/*
 * The kinds of payment view that a PaymentViewFactory can be asked to create.
 */
package daltetia.payment

enum class PaymentViewType {
    DEFAULT, CARD_PAY, SETUP_UPI, SETUP_CARD
}
