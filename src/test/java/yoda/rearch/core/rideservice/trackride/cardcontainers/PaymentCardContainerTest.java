/*
 * Puts payment details into the customer session with a cash entry that lists upi as a switch
 * instrument, then builds a PaymentCardContainer from a lifecycle owner and that session. It asks
 * whether a cash trip with change_payment_enabled set may change its payment. Every other
 * constructor argument is null, so isChangePaymentEnabled has to reach its answer from the session
 * and the trip info alone.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.models.track.PaymentCardInfo;

/** Track ride payment card: a cash trip may change to the instruments the server lists for cash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PaymentCardContainerTest {

    @Test
    public void aTripWithNoOriginalModeMayChangeItsPayment() {
        Gson gson = new Gson();
        CustomerSession session = CustomerSession.getInstance(ApplicationProvider.getApplicationContext());
        // In this JSON, cash sits under payment_info with sub_types ["cash"] and
        // switch_instruments ["upi"], the list of instruments a cash trip may move to.
        session.setPaymentDetails(gson.fromJson("{\"payment_info\":[{\"type\":\"cash\",\"type_detail\":[{"
                + "\"setup\":{\"sub_types\":[\"cash\"]},\"properties\":{\"switch_instruments\":[\"upi\"]}}]}]}", PaymentResponse.class));
        // A minimal owner whose LifecycleRegistry is never moved past its initial state.
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        PaymentCardContainer container = new PaymentCardContainer(owner, null, session, null, null, null, null, null,
                null, null, null, null, null, null, null, null);
        // The trip info has payment_mode cash and change_payment_enabled true, and has no field
        // for an original mode, which is the case the test's name describes.
        assertTrue(container.isChangePaymentEnabled(
                gson.fromJson("{\"payment_mode\":\"cash\",\"change_payment_enabled\":true}", PaymentCardInfo.class)));
    }
}
