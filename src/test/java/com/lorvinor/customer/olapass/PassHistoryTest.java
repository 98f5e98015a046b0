package com.lorvinor.customer.olapass;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHistoryActivity;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** A user who took the stand-in's free trial cab pass opens the pass history, as the pass home's History opens it,
 * and sees the pass with its rides left. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PassHistoryTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void historyShowsTheUsersPass() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500011", "Ravi Kumar");
        StandIn.call(backend, user, "POST", "v1/ola_pass/initiate_bill", "{\"package_id\":\"cab_pass-0-2\",\"city\":\"Mumbai\"}");

        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), OlaPassHistoryActivity.class)
                .putExtra("entry_point", "History");
        Activity history = Robolectric.buildActivity(OlaPassHistoryActivity.class, intent).setup().get();
        waitFor(() -> texts(history.findViewById(R.id.ola_pass_history_scroll_view)).contains("Free trial"));
        String shown = texts(history.findViewById(R.id.ola_pass_history_scroll_view));
        assertTrue(shown, shown.contains("Mumbai") && shown.contains("2"));
    }
}
