/*
 * Four plain constants naming payment view variants, with no data or behaviour.
 */
package daltetia.payment;

public enum PaymentViewType {
    DEFAULT,
    CARD_PAY,
    SETUP_UPI,
    SETUP_CARD,
}
