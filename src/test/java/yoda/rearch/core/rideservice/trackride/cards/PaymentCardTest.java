/*
 * Builds a PaymentCard_ model with the amount ₹120 and a Cash payment model, then builds its view,
 * creates a holder, binds the holder to that view, binds the model and reads the amount text.
 */
package yoda.rearch.core.rideservice.trackride.cards;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import daltetia.Track.InTripPayCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Track ride payment card: the card of a track answer with a payment mode shows its amount. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PaymentCardTest {

    @Test
    public void aPaymentCardShowsTheTripAmount() {
        PaymentCard.UiModel uiModel = new PaymentCard.UiModel();
        uiModel.amount = "₹120";
        // A non-null payment model stands for a track answer that has a payment mode, which is the
        // case the test's name describes.
        uiModel.paymentModel = new InTripPayCard.UiModel();
        uiModel.paymentModel.title = "Cash";
        PaymentCard_ model = new PaymentCard_().id("payment").setUiModel(uiModel);
        FrameLayout parent = new FrameLayout(ApplicationProvider.getApplicationContext());
        View view = model.buildView(parent);
        // The holder is created on its own and then pointed at the view from buildView, so bind
        // writes into the view the test reads rather than into a second inflated one.
        PaymentCard.ViewHolder holder = model.createNewHolder(parent);
        holder.bindView(view);
        model.bind(holder);
        assertEquals("₹120", ((TextView) view.findViewById(R.id.tv_amount)).getText().toString());
    }
}
