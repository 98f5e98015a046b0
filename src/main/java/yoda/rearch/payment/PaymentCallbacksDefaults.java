package yoda.rearch.payment;

/**
 * The default bodies of {@link PaymentCallbacks}' optional callbacks, for implementations that
 * override them and still want the default: nothing happens.
 */
public final class PaymentCallbacksDefaults {

    private PaymentCallbacksDefaults() {
    }

    public static void onClose(PaymentCallbacks callbacks) {
    }

    public static void onUrlClicked(PaymentCallbacks callbacks, String url) {
    }
}
