/*
 * Builds the view model directly, calls verifyCouponForLocation with a code but with null for the
 * location and the other arguments, and reads the header of the error event it posts.
 */
package yoda.rearch.category.core.coupons;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Verifying a coupon without a pickup position reports the failure with the app's own words. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ApplyCouponViewModelTest {

    @Test
    public void aCouponWithoutPickupReportsTheFailure() {
        ApplyCouponViewModel viewModel = new ApplyCouponViewModel();
        // Only the code and the two false flags are given; with no pickup the call reports a
        // failure instead of verifying.
        viewModel.verifyCouponForLocation(null, null, "RIDE20", null, false, null, null, null, null, null, false);
        Application app = ApplicationProvider.getApplicationContext();
        // The header is compared with the resource string, not a literal, so the check follows the
        // app's own wording.
        assertEquals(app.getString(R.string.connection_time_out_error_title),
                viewModel.getErrorResult().getValue().peekContent().getHeader());
    }
}
