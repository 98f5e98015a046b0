/*
 * Drives the app from sign-in to the wallet screen under Robolectric, with one Backend started for
 * the class. The test signs a user in and sets a location, then opens the main screen and clears
 * the phone-state permission dialog. It picks the wallet entry from the side menu and builds the
 * activity from the intent it started. Finally it polls that screen's view text until the balance
 * lines appear.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.frames;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Wallet: a signed-in user opens the side menu's wallet from the main screen and sees the stand-in's balance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class WalletFromSideMenuTest {

    /**
     * Started once in startStandIn and shared by every test in the class; StandIn.signIn is given
     * it so the sign-in is tied to this backend.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void sideMenuWalletShowsTheBalance() throws InterruptedException {
        StandIn.signIn(backend, "9876500025", "Meera Iyer");
        StandIn.locate(12.9716, 77.5946);
        FragmentActivity main = openMain();
        // The permission is granted on the shadow application before the allow button is clicked,
        // so whatever the click triggers runs with it already held.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_permission).performClick();
        // Runs the work queued by the click before the side menu is used.
        idle();
        fromMenu(main, R.id.nav_ola_money);
        frames(main);
        // The intent the main screen started is checked to target the wallet activity, then reused
        // to build that activity so it gets the same extras.
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(OlaMoneyActivity.class.getName(), wallet.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(OlaMoneyActivity.class, wallet).setup().get();
        // The trailing "\n" makes each string match a whole entry as texts returns it, so a longer
        // amount such as "₹05" does not satisfy the "₹0" check.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Wallet balance\n")
                && texts(screen.getWindow().getDecorView()).contains("₹0\n"));
        assertFalse(screen.isFinishing());
        String shown = texts(screen.getWindow().getDecorView());
        // With (?m), ^ and $ match at each line, so the check fails only when a whole line is
        // exactly one of these labels; the full shown text is the failure message.
        assertFalse(shown, java.util.regex.Pattern.compile("(?m)^(Bbps offer text|Instrument header|Instrument highlight|Card switch|Tile header|Transaction date text|Transaction amount text|Recent amount)$").matcher(shown).find());
    }
}
