/*
 * Drives the whole profile path for a freshly signed-in rider. It goes from the drawer header to
 * the profile fragment, then to account details, then to change name, and finally to sign-out,
 * against a backend that logs its calls. Started activities are not launched by Robolectric: each
 * next intent is read from the shadow and built by hand. Because of that the steps must run in
 * this order. The helpers shown and dialogWith are package-private statics that the other profile
 * tests reuse.
 */
package yoda.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Profile from the drawer header (which shows the verified user's name): the stand-in's profile shows (its two-step
 * row opens the intro page); account details -> name: an empty name can't be
 * saved, a new one is saved on the stand-in and shown; sign-out ends the session on the stand-in (its token is
 * refused afterwards) and returns to the welcome. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ProfileTest {

    /**
     * Started once per class with logging, which the sign-out check reads through StandIn.log.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.startLogged();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerHeaderOpensProfileNameIsSavedAndSignOutLeaves() throws Exception {
        // Signing in must come before openMain, since the drawer header is expected to show the
        // verified name.
        StandIn.signIn(backend, "9876512345", "Asha Rao");
        Application app = ApplicationProvider.getApplicationContext();
        FragmentActivity main = StandIn.openMain();

        NavigationView drawer = main.findViewById(R.id.navigation_view);
        TextView header = drawer.getHeaderView(0).findViewById(R.id.item_name);
        waitFor(() -> "Asha Rao".contentEquals(header.getText()));
        drawer.getHeaderView(0).performClick();
        // A one-element array, because the lambda passed to waitFor can only capture effectively
        // final locals. It carries the found fragment out of the poll.
        Fragment[] profile = new Fragment[1];
        waitFor(() -> (profile[0] = shown(main)) != null && profile[0].getView() != null
                && "Asha Rao".contentEquals(((TextView) profile[0].requireView().findViewById(R.id.profile_name)).getText()));
        View page = profile[0].requireView();
        assertEquals("+91 9876512345", ((TextView) page.findViewById(R.id.profile_mobile)).getText().toString());
        // two-step verification, off, opens its intro page on the stand-in
        page.findViewById(R.id.profile_two_fa).performClick();
        // With two-step verification off, the row starts an activity whose "url" extra is the
        // backend's intro page. TwoStepTest covers the row when it is on.
        assertEquals(backend.url() + "2fa/intro", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        page.findViewById(R.id.profile_account_details).performClick();
        Intent detailsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        ActivityController<AccountDetailsActivity> details =
                Robolectric.buildActivity(AccountDetailsActivity.class, detailsIntent).setup();
        assertEquals("Asha Rao", ((TextView) details.get().findViewById(R.id.textName)).getText().toString());
        details.get().findViewById(R.id.layoutName).performClick();
        Intent nameIntent = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(ChangeNameActivity.class.getName(), nameIntent.getComponent().getClassName());
        // The details screen is paused while the name screen runs and resumed afterwards. The
        // updated name is expected to show only after that resume.
        details.pause();

        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, nameIntent).setup().get();
        EditText name = change.findViewById(R.id.textName);
        View save = change.findViewById(R.id.save);
        name.setText("");
        // An empty name must leave save disabled and show the error text; typing a name at 159
        // enables it again.
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, change.findViewById(R.id.errorText).getVisibility());
        name.setText("Asha Rao Iyer");
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor(() -> dialogWith(R.id.button_ok) != null);
        dialogWith(R.id.button_ok).findViewById(R.id.button_ok).performClick();
        // Pressing OK on the success dialog is what finishes the change-name activity.
        assertTrue(change.isFinishing());

        details.resume();
        assertEquals("Asha Rao Iyer", ((TextView) details.get().findViewById(R.id.textName)).getText().toString());

        page.findViewById(R.id.profile_logout).performClick();
        // the sign-out dialog asks in words and its Yes/No buttons carry theirs
        String signOut = standin.StandIn.texts(dialogWith(R.id.button_yes).getWindow().getDecorView());
        assertTrue(signOut, signOut.trim().startsWith("Sign out\nAre you sure?\nYes\nNo\n"));
        // The session id is read before Yes is pressed, so the same token can be replayed at the
        // end and expected to be refused.
        String token = ((com.lorvinor.customer.app.OlaApp) app).getAuthManager().getStore().getSessionId();
        dialogWith(R.id.button_yes).findViewById(R.id.button_yes).performClick();
        // The welcome screen is started from the application context, so its intent is read from
        // the application's shadow rather than the activity's.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSplashActivity.class.getName(), welcome.getComponent().getClassName());
        Activity signedOut = Robolectric.buildActivity(NewSplashActivity.class, welcome).setup().get();
        idle();
        assertNotNull(signedOut.findViewById(R.id.continue_with_phone_number));
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.continue_with_phone_number).getVisibility());
        // The log is polled rather than checked once. Only after the backend has logged the
        // session end is the old token expected to be refused with INVALID_USER.
        waitFor(() -> StandIn.log.toString().contains("signed out +91 9876512345: session ended"));
        assertEquals("INVALID_USER", StandIn.call(backend, token, "GET", "v4/coupon/user_vouchers", null).get("reason").getAsString());
    }

    /**
     * Returns the ProfileFragment among the children of the fragment tagged
     * NavHostOverlayFragment. It returns null if that overlay is absent or has no profile child,
     * which lets waitFor keep polling.
     */
    static Fragment shown(FragmentActivity main) {
        Fragment overlay = main.getSupportFragmentManager().findFragmentByTag("NavHostOverlayFragment");
        if (overlay == null) return null;
        for (Fragment fragment : overlay.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) return fragment;
        }
        return null;
    }

    /**
     * Looks only at the latest dialog and returns it if it is showing and contains the given view
     * id, otherwise null. An older dialog still open underneath is never found.
     */
    static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }
}
