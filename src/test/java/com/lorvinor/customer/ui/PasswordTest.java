/*
 * Drives the password flow end to end against the backend StandIn starts. SetPasswordActivity
 * saves a first password and finishes once its alert is confirmed. VerifyPasswordActivity refuses
 * a wrong current password with an alert; given the right one, it finishes and starts
 * ChangePasswordActivity, which saves a new password and, after its OK dialog, leads to
 * NewSplashActivity. Dialogs are found through ShadowDialog.getLatestDialog, so each check reads
 * the newest dialog shown. waitFor polls with both real and emulated time, and aMoment spaces taps
 * apart on the emulated clock.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.pump;
import static standin.StandIn.texts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ExtraDataPassword;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import standin.Backend;
import standin.StandIn;
import yoda.ui.profile.VerifyPasswordActivity;

/** Password from the account details: set one; to change it the current one is asked first (a wrong one is refused
 * with the stand-in's text), then the new one is saved and the rider is signed out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PasswordTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void setThenChangeWithTheCurrentOne() throws Exception {
        StandIn.signIn(backend, "9876545678", "Ravi Menon");
        Application app = ApplicationProvider.getApplicationContext();
        Intent set = new Intent(app, SetPasswordActivity.class).putExtra("extra_data", new ExtraDataPassword(0));
        Activity setScreen = Robolectric.buildActivity(SetPasswordActivity.class, set).setup().get();
        ((TextView) setScreen.findViewById(R.id.passwordText)).setText("secret12");
        ((TextView) setScreen.findViewById(R.id.reEnterPasswordText)).setText("secret12");
        setScreen.findViewById(R.id.save).performClick();
        // The alert is not showing at the moment of the tap, so waitFor polls until it is.
        waitFor(() -> alert(null) != null);
        alert(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(setScreen.isFinishing());

        Activity verify = Robolectric.buildActivity(VerifyPasswordActivity.class, new Intent(app, VerifyPasswordActivity.class))
                .setup().get();
        TextView current = verify.findViewById(R.id.textPassword);
        current.setText("wrong99");
        // The dialog showing now is remembered, so that alert(before) skips it and only a dialog
        // shown after the next tap counts.
        Dialog before = ShadowDialog.getLatestDialog();
        aMoment();
        verify.findViewById(R.id.save).performClick();
        waitFor(() -> alert(before) != null);
        // The text of the whole dialog window is checked, and it is passed as the message so that
        // a failure shows what was on screen.
        String shown = texts(alert(before).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Wrong password") && shown.contains("The password you entered is not right."));
        alert(before).dismiss();
        pump();
        // A refused password leaves the verify screen open for another try.
        assertFalse(verify.isFinishing());
        current.setText("secret12");
        aMoment();
        verify.findViewById(R.id.save).performClick();
        // Finishing is the sign that the right password was accepted; the next activity the screen
        // started is then the change screen.
        waitFor(verify::isFinishing);
        Intent change = shadowOf(verify).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());

        Activity changeScreen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((TextView) changeScreen.findViewById(R.id.passwordText)).setText("fresh123");
        ((TextView) changeScreen.findViewById(R.id.reEnterPasswordText)).setText("fresh123");
        aMoment();
        changeScreen.findViewById(R.id.save).performClick();
        waitFor(() -> okDialog() != null);
        // The dialog is recognised by its button_ok view rather than by its type, and its header
        // must read the password_changed string.
        assertEquals(changeScreen.getString(R.string.password_changed),
                ((TextView) okDialog().findViewById(R.id.item_header)).getText().toString());
        okDialog().findViewById(R.id.button_ok).performClick();
        // The splash is started through the application, not through the change screen, so it is
        // waited for and read from the application's shadow.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertNotNull(welcome);
        assertEquals(NewSplashActivity.class.getName(), welcome.getComponent().getClassName());
    }

    /**
     * Returns the latest dialog only if it is a showing AlertDialog other than not; with null, any
     * showing AlertDialog qualifies, and otherwise the result is null.
     */
    private static AlertDialog alert(Dialog not) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog != not && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Returns the latest dialog only while it is showing and holds a button_ok view, or else null.
     */
    private static Dialog okDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_ok) != null ? dialog : null;
    }

    /**
     * Polls up to 50 times, each time sleeping 100 ms of real time, moving the emulated clock by
     * 100 ms and then pumping pending work. Work posted with a delay and work from another thread
     * both get a chance to run. After about 5 seconds the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            pump();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The rider takes a moment before the next tap (taps within half a second of another are dropped). */
    private static void aMoment() {
        // One second clears the half-second window, and pump runs whatever the clock advance made
        // due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pump();
    }
}
