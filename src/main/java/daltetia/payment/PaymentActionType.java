package daltetia.payment;

/**
 * What an in-trip payment action asks for: choose a UPI app, change the instrument, or open the
 * payments screen (from the card or from its call to action).
 */
public enum PaymentActionType {
    SELECT_UPI_INTENT_ACTION,
    CHANGE,
    OPEN_PAYMENTS,
    OPEN_PAYMENTS_FROM_CTA
}
