/*
 * Repeats the profile path of ProfileTest for a rider whose sign-in is set up through
 * StandIn.signedInStart rather than signIn. The steps are the same: the name shows in the drawer
 * header and on the profile, a name edited through account details is saved, and sign-out
 * invalidates the old session. Activities are again built from the intents read off the shadows,
 * in the same order. The fragment and dialog lookups come from ProfileTest's package-private
 * helpers.
 */
package yoda.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** A rider signed in earlier starts the app again (the old data flow): the drawer and the profile show the name, an
 * edited name is saved, and sign-out ends the session on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ReturningRiderProfileTest {

    /**
     * Started with logging, since the sign-out wait reads StandIn.log.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.startLogged();
    }

    @Test
    public void profileShowsAndSavesTheNameAndSignOutLeaves() throws Exception {
        // Unlike the other profile tests, the session is prepared with signedInStart before main
        // is opened.
        StandIn.signedInStart(backend, "9876512377", "Meera Das");
        OlaApp app = ApplicationProvider.getApplicationContext();
        FragmentActivity main = StandIn.openMain();

        NavigationView drawer = main.findViewById(R.id.navigation_view);
        TextView header = drawer.getHeaderView(0).findViewById(R.id.item_name);
        waitFor(() -> "Meera Das".contentEquals(header.getText()));
        drawer.getHeaderView(0).performClick();
        Fragment[] profile = new Fragment[1];
        // Same single-element array trick as in ProfileTest, so the found fragment can leave the
        // lambda.
        waitFor(() -> (profile[0] = ProfileTest.shown(main)) != null && profile[0].getView() != null
                && "Meera Das".contentEquals(((TextView) profile[0].requireView().findViewById(R.id.profile_name)).getText()));
        assertEquals("+91 9876512377", ((TextView) profile[0].requireView().findViewById(R.id.profile_mobile)).getText().toString());

        profile[0].requireView().findViewById(R.id.profile_account_details).performClick();
        Intent detailsIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<AccountDetailsActivity> details =
                Robolectric.buildActivity(AccountDetailsActivity.class, detailsIntent).setup();
        assertEquals("Meera Das", ((TextView) details.get().findViewById(R.id.textName)).getText().toString());
        details.get().findViewById(R.id.layoutName).performClick();
        Intent nameIntent = shadowOf(details.get()).getNextStartedActivity();
        // Paused before the name screen and resumed at 268, after which the new name must show on
        // details.
        details.pause();
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, nameIntent).setup().get();
        ((EditText) change.findViewById(R.id.textName)).setText("Meera Das Roy");
        change.findViewById(R.id.save).performClick();
        waitFor(() -> ProfileTest.dialogWith(R.id.button_ok) != null);
        // Clicking OK on the success dialog ends the name change before the details screen is
        // resumed.
        ProfileTest.dialogWith(R.id.button_ok).findViewById(R.id.button_ok).performClick();
        details.resume();
        assertEquals("Meera Das Roy", ((TextView) details.get().findViewById(R.id.textName)).getText().toString());

        // Captured before the sign-out click so the token can be replayed afterwards.
        String token = app.getAuthManager().getStore().getSessionId();
        profile[0].requireView().findViewById(R.id.profile_logout).performClick();
        // No wait is needed before this lookup: the assertion expects the confirmation dialog to
        // be showing right after the click.
        ProfileTest.dialogWith(R.id.button_yes).findViewById(R.id.button_yes).performClick();
        assertEquals(NewSplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Waits on the backend log before replaying the old token. The refusal at 276 is expected
        // only once the session has ended.
        waitFor(() -> StandIn.log.toString().contains("signed out +91 9876512377: session ended"));
        assertEquals("INVALID_USER", StandIn.call(backend, token, "GET", "v4/coupon/user_vouchers", null).get("reason").getAsString());
    }
}
