/*
 * Checks the path for turning two-step verification off when it is already on. The test first
 * switches it on with a direct authorised HTTP call to the backend. Then it opens the profile from
 * the drawer, follows the two-step row to TwoStepVerificationActivity, and confirms the switch-off
 * in a dialog. Enabling must happen before main is opened, because the profile and the switch are
 * expected to reflect the server's state. The activity is built from the intent recorded on main's
 * shadow, as Robolectric does not launch it.
 */
package yoda.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Two-step verification, turned on for the user (as its web page does): the profile's row opens the switch screen,
 * which turns it off on the stand-in after the rider confirms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TwoStepTest {

    /**
     * Set once for the class; the sign-in and the direct HTTP call both go through it.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void twoStepIsTurnedOff() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876512347", "Dev Patel");
        // Sent as this user with a bearer token from the backend's account store. This is the same
        // state the web page would leave.
        HttpURLConnection on = (HttpURLConnection) new URL(backend.url()
                + "v4/user/update_multi_factor_authentication?enable_multifactor_authentication=true").openConnection();
        on.setRequestProperty("Authorization", "Bearer " + backend.accounts.token(user));
        // Asserting 200 here makes a failed enable show up at this point, not later as an
        // unchecked switch.
        assertEquals(200, on.getResponseCode());

        FragmentActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // Polls until the profile fragment has a view whose texts include the signed-in name,
        // which means its data has loaded.
        waitFor(() -> shown(main, ProfileFragment.class) != null && shown(main, ProfileFragment.class).getView() != null
                && texts(shown(main, ProfileFragment.class).requireView()).contains("Dev Patel"));
        View row = shown(main, ProfileFragment.class).requireView().findViewById(R.id.profile_two_fa);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // With verification on, the row opens the switch screen rather than the intro web page
        // that ProfileTest sees when it is off.
        assertEquals(TwoStepVerificationActivity.class.getName(), intent.getComponent().getClassName());

        TwoStepVerificationActivity screen = Robolectric.buildActivity(TwoStepVerificationActivity.class, intent).setup().get();
        SwitchCompat toggle = screen.findViewById(R.id.twoStepSwitch);
        // Checked on arrival, taken from the state set through the HTTP call.
        assertTrue(toggle.isChecked());
        assertEquals("Two-step verification", toggle.getText().toString());
        // The click goes to the clickable view over the switch, not the switch itself, and is
        // expected to raise a confirmation dialog.
        screen.findViewById(R.id.twoStepClickableView).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Pending work runs before got_it is clicked.
        idle();
        confirm.findViewById(R.id.got_it).performClick();
        // The screen finishes after the confirmed change, and only then is the switch expected to
        // be unchecked.
        waitFor(screen::isFinishing);
        assertFalse(toggle.isChecked());
    }
}
