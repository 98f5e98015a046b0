/*
 * Checks the coupon-count text of two booking CTAs when applyCoupon gets a null coupon and a
 * count. The first test reads the text from a SingleLayerCta's inflated view. The second
 * subclasses BaseBookingCta with empty view methods and captures the subText handed to showCta.
 */
package daltetia.confirmation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With no coupon applied and coupons to pick from, the booking CTA shows how many there are. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponCountTextTest {

    @Test
    public void bookingCtaShowsTheCouponCount() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SingleLayerCta cta = new SingleLayerCta(activity, BookingCta.CtaType.BOOK);

        // A null coupon with count 3 expects the plural wording.
        cta.applyCoupon(null, 3);

        assertEquals("3 coupons available",
                ((TextView) cta.getParentView().findViewById(R.id.singleLayerCoupon)).getText().toString());
    }

    @Test
    public void baseBookingCtaShowsTheCouponCount() {
        // A one-element array lets the anonymous subclass record the text it is given.
        String[] shown = new String[1];
        BaseBookingCta cta = new BaseBookingCta(ApplicationProvider.getApplicationContext(), BaseBookingCta.CtaType.REVIEW) {
            @Override protected void initViews() { }
            @Override public void setActionListener(ActionListener actionListener) { }
            @Override public void setPaymentVisible(boolean visible) { }
            @Override public void showCta(String title, String subText, boolean isApplied) { shown[0] = subText; }
        };

        // Count 1 expects the singular word, so the count picks the wording.
        cta.applyCoupon(null, 1);

        assertEquals("1 coupon available", shown[0]);
    }
}
