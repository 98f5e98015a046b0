package core.payment;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.HashMap;

import payflow.paypal.link.ui.listeners.PaypalLinkListener;
import yoda.payment.http.PaymentApi;
import yoda.payment.model.SessionResponseData;

/**
 * Links a PayPal account as a payment instrument: asks the payment service for a merchant session
 * for PAYPAL in the user's currency, then tells the listener to reload the instruments, or of the
 * failure with the server's header and text.
 */
public class PaypalLinker {

    public void startLinking(String currencyCode, AppCompatActivity activity, PaymentApi paymentService,
                             final PaypalLinkListener listener, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("instrument_type", "PAYPAL");
        params.put("currency_code", currencyCode);
        params.put("source", source);
        paymentService.getMerchantSessionToken(params).enqueue("v3/payment/get_merchant_session_token",
                new ResponseCallback<SessionResponseData, HttpsErrorCodes>() {
                    @Override
                    public void onSuccess(SessionResponseData response) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (response != null && response.getSessionResponse() != null) {
                            listener.onPaymentsUpdated();
                        } else {
                            listener.onPaypalFailure(null, response != null ? response.getMessage() : null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes error) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        listener.onPaypalFailure(error != null ? error.getHeader() : null,
                                error != null ? error.getText() : null);
                    }
                });
    }
}
