package yoda.payment;

import java.util.Map;

import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;

/**
 * Questions about a payment response that the payment screens ask before choosing an instrument.
 */
public final class PaymentOptionsManagerHelper {

    private PaymentOptionsManagerHelper() {
    }

    /**
     * True when one of the response's instruments is the one the user set as default
     * (user_set_instrument); false for a null response or one without instruments.
     */
    public static boolean hasDefault(PaymentResponse response) {
        if (response == null || response.instruments == null) {
            return false;
        }
        for (Map.Entry<String, Instrument> entry : response.instruments.entrySet()) {
            Instrument instrument = entry.getValue();
            if (instrument != null && instrument.attributes != null && instrument.attributes.isUserSetInstrument) {
                return true;
            }
        }
        return false;
    }
}
