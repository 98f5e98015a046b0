package com.lorvinor.customer.pool.ui.activities;

import static org.junit.Assert.assertSame;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Car pool: a rating whose call fails after the rider has left the rate screen shows nothing on that screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PoolRatingTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void aRatingFailingAfterTheRiderLeftShowsNoDialog() throws Exception {
        StandIn.signIn(backend, "9876500011", "Ravi");
        AtomicBoolean answered = new AtomicBoolean();
        backend.on("v3/pool/ride/rate", request -> {
            answered.set(true);
            return Backend.refuse(503, Map.of("header", "Busy"));
        });
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PoolRateRideActivity.class)
                .putExtra("ARG_POOL_BOOKING_ID", "P1").putExtra("type_of_user", "passenger");
        PoolRateRideActivity rate = Robolectric.buildActivity(PoolRateRideActivity.class, intent).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.summary_rating_submit).performClick();
        // Read before finish, so any dialog the late failure opens would become the newest and
        // fail the assertSame. If no dialog exists yet, both reads are null and still match.
        Dialog loader = ShadowDialog.getLatestDialog();
        rate.finish();
        waitFor(answered::get);
        // The answer is handled on the main looper, so idling here lets the app's failure handling
        // run before the check.
        StandIn.idle();
        assertSame(loader, ShadowDialog.getLatestDialog());
    }
}
