package com.lorvinor.customer.olapass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.olapass.ui.OlaPassBuyActivity;
import com.lorvinor.customer.olapass.ui.activities.OlaPassDetailsActivity;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHistoryActivity;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** A user takes the stand-in's free trial cab pass on the buy screen (opened with the package as the package list
 * opens it), then opens the pass history as the pass home's History does: the pass shows, and a tap shows its
 * details with the rides left. With ten passes more, scrolling to the end of the history's first page adds the
 * second page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PassHistoryTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void trialBoughtShowsInHistoryAndDetails() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500011", "Ravi Kumar");
        PackageDetails trial = new Gson().fromJson(StandIn.call(backend, user, "GET",
                "v1/ola_pass/get_package_details?package_id=cab_pass-0-2&city=Mumbai", null), PackageDetails.class);
        Bundle extras = new Bundle();
        extras.putParcelable("package_details", Parcels.wrap(trial));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), OlaPassBuyActivity.class).putExtras(extras);
        Activity buy = Robolectric.buildActivity(OlaPassBuyActivity.class, intent).setup().get();
        buy.findViewById(R.id.buy_pass).performClick();
        waitFor(() -> buy.findViewById(R.id.success_layout).isShown());

        intent = new Intent(ApplicationProvider.getApplicationContext(), OlaPassHistoryActivity.class)
                .putExtra("entry_point", "History");
        Activity history = Robolectric.buildActivity(OlaPassHistoryActivity.class, intent).setup().get();
        waitFor(() -> texts(history.findViewById(R.id.ola_pass_history_scroll_view)).contains("Free trial"));
        assertTrue(texts(history.findViewById(R.id.ola_pass_history_scroll_view)).contains("Mumbai"));

        ((androidx.recyclerview.widget.RecyclerView) history.findViewById(R.id.ola_pass_history_scroll_view)).getChildAt(0).performClick();
        Intent opened = shadowOf(history).getNextStartedActivityForResult().intent;
        Activity details = Robolectric.buildActivity(OlaPassDetailsActivity.class, opened).setup().get();
        assertEquals("2 of 2 rides left", ((android.widget.TextView) details.findViewById(R.id.rides_left_value)).getText().toString());

        // Ten more passes: the history's first page holds ten, and scrolling to its end adds the one pass of the
        // second page (the user's position unknown), not the first page again.
        for (int i = 0; i < 10; i++) {
            StandIn.call(backend, user, "GET", "v1/ola_pass/initiate_bill?package_id=cab_pass-0-2&city=Mumbai", null);
        }
        Activity again = Robolectric.buildActivity(OlaPassHistoryActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = again.findViewById(R.id.ola_pass_history_scroll_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        StandIn.idle();
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
