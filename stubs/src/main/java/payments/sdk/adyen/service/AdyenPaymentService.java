/*
 * Stand-in for the Adyen card payments SDK's service (its 3-D Secure 2 flow), which is not served here: there is no
 * issuer to challenge the rider, so a payment started here is refused as Adyen refuses one it can't authenticate, and
 * the listener given hears it.
 */
package payments.sdk.adyen.service;

import android.app.Activity;

public class AdyenPaymentService {

    /** Hears how a started payment ended, by its request id. */
    public interface Listener {
        void onPaymentResult(String requestId, boolean authorised, String resultCode);
    }

    private final Listener listener;

    public AdyenPaymentService(Listener listener) {
        this.listener = listener;
    }

    public void startPayment(Activity activity, String directoryId, String publicKey, String token, String userId,
                             String action, String paymentData, String details, String requestId) {
        if (listener != null) {
            listener.onPaymentResult(requestId, false, "Refused");
        }
    }
}
