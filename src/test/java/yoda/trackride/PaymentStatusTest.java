package yoda.trackride;

import static org.junit.Assert.assertTrue;

import java.util.Locale;
import org.junit.Test;

/** A payment status sent in capitals is read whatever the phone's language. */
public class PaymentStatusTest {

    @Test
    public void capitalFailedStatusIsReadOnTurkishPhone() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(PaymentStatus.isPaymentFailed("FAILED"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
