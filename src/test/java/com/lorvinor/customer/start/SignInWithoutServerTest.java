/*
 * No backend is started here, so the session request that Next makes has no server to reach. A
 * private idle advances the main looper by three seconds of its clock after each step, letting
 * posted work run. The number screen is built from the intent the splash recorded. The test then
 * checks three things: the time-out dialog's title is among the dialog's texts, no recorded start
 * is the OTP screen, and the typed number stays in place.
 */
package com.lorvinor.customer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.NewSplashActivity;
import com.lorvinor.customer.ui.ValidateOTPActivity;
import com.lorvinor.customer.ui.VerifyMobileNoActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in with no backend running: on the number screen that "Continue with phone number" opens, Next first gets a
 * session, which fails (no server): the time-out dialog shows and no OTP screen starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class SignInWithoutServerTest {

    @Test
    public void nextWithoutServerShowsTimeOut() {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        splash.findViewById(R.id.continue_with_phone_number).performClick();
        IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(VerifyMobileNoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1231, started.requestCode);
        // The number screen gets its mode as this string extra.
        assertEquals("phone", started.intent.getStringExtra("arg_login_mode"));

        Activity verify = Robolectric.buildActivity(VerifyMobileNoActivity.class, started.intent).setup().get();
        idle();
        TextView number = verify.findViewById(R.id.mobile_number);
        number.setText("9876543210");
        verify.findViewById(R.id.blackButton).performClick();
        // This gives the failed session request time to be handled on the main looper before the
        // dialog is read.
        idle();
        // The latest dialog is the one to check; its texts are collected before asserting so a
        // failure message can show them all.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(dialog.isShowing());
        assertTrue(texts.toString(), texts.indexOf(verify.getString(R.string.connection_time_out_error_title)) >= 0);
        // This drains every intent the number screen recorded until none is left, and fails if any
        // of them names the OTP screen.
        for (Intent next; (next = shadowOf(verify).getNextStartedActivity()) != null; ) {
            assertNotEquals(ValidateOTPActivity.class.getName(), next.getComponent().getClassName());
        }
        // The typed number must survive the failure so that the user can retry without typing it
        // again.
        assertEquals("9876543210", number.getText().toString());
    }

    /**
     * Walks depth first and appends each TextView's text on its own line, including views that are
     * not shown.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs every main-looper task due within the next three seconds of the looper's clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
