package payflow.paypal.link.ui.listeners;

/**
 * Told how linking a PayPal account ended: on failure the header and description to show (either
 * may be null or empty, the screen then shows its own texts); on success the screen reloads its
 * payment instruments.
 */
public interface PaypalLinkListener {

    void onPaypalFailure(String header, String desc);

    void onPaymentsUpdated();
}
