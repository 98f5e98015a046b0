/*
 * Signs in on a StandIn backend and opens the main screen. It then answers v3/user/getProfile with
 * a FAILURE carrying a temp ban type, a header and a message. The navigation header's tap asks for
 * the profile, and the test polls until the main screen starts an activity. That activity must be
 * AccountBlockedActivity, built from the intent, showing the header and finished by back.
 */
package yoda.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.AccountBlockedActivity;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** A banned account's profile opens the blocked screen as a ban (no pending deletion request), which back leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ProfileBanTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void banOpensTheBlockedScreenWhichBackLeaves() throws Exception {
        StandIn.signIn(backend, "9876512363", "Dev Patel");
        FragmentActivity main = StandIn.openMain();
        // Registered only after the main screen is open, so the ban answers the profile request
        // that the header tap makes.
        backend.on("v3/user/getProfile", request -> Map.of("status", "FAILURE", "ban_type", "temp",
                "ban_message_header", "Account on hold", "ban_message", "Your account is on hold for 24 hours."));
        ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // peek leaves the intent queued, and the next line takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent blocked = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountBlockedActivity.class.getName(), blocked.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AccountBlockedActivity.class, blocked).setup().get();
        // The header from the FAILURE answer must reach the blocked screen's text.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Account on hold"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
