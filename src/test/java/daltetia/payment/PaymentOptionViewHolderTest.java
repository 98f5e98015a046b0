/*
 * Binds one payment row's view holder first to a credit instrument and then to a wallet
 * instrument. It then changes the credit model's LiveData text. The assertion requires the
 * subtitle to keep the wallet's text, so the holder must follow only the model it was last bound
 * to.
 */
package daltetia.payment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.payment.ExpandedPaymentViewFactoryImpl;

/** A payment row bound to another instrument keeps that instrument's text when the earlier one's text changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentOptionViewHolderTest {

    private static InstrumentUiModel row(String heading, String text) {
        InstrumentUiModel model = new InstrumentUiModel();
        model.heading = heading;
        // Both rows share the same instrumentKey, so only the model objects tell them apart.
        model.instrumentKey = "cash";
        model.status = View.VISIBLE;
        // setValue runs on the test thread, which Robolectric treats as the main thread that
        // LiveData.setValue requires.
        model.textLiveData.setValue(text);
        return model;
    }

    @Test
    public void reboundRowKeepsItsOwnText() {
        Application app = ApplicationProvider.getApplicationContext();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        View itemView = LayoutInflater.from(app).inflate(PaymentOptionViewHolder.getLayoutId(), null, false);
        PaymentOptionViewHolder holder = new PaymentOptionViewHolder(itemView, new ExpandedPaymentViewFactoryImpl(), null, null);
        InstrumentUiModel credit = row("Credit", "Balance 120");
        InstrumentUiModel wallet = row("Wallet", "Balance 250");

        holder.bindIcon(credit, 0);
        holder.bindIcon(wallet, 0);
        // Changes the earlier model after the rebind; a still-attached observer would overwrite
        // the subtitle with Balance 90.
        credit.textLiveData.setValue("Balance 90");

        assertEquals("Balance 250", holder.subtitleView.getText().toString());
    }
}
