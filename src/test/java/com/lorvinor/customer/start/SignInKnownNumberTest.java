/*
 * Checks the known-number path through the number and OTP screens, using the shared step helpers.
 * The account is created on the backend before the splash starts, so the server treats the number
 * as known. A refused code is shown as a dialog, and the test confirms the screen neither finishes
 * nor starts anything. The OTP screen then finishes with no account-creation step in between.
 */
package com.lorvinor.customer.start;

import static com.lorvinor.customer.start.SignInSteps.*;
import static standin.StandIn.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.ValidateOTPActivity;
import com.lorvinor.customer.ui.VerifyMobileNoActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Sign-in with a number the stand-in knows: a number too short or with a wrong first digit keeps Next off; a wrong
 * code is refused with the stand-in's text and the OTP screen stays; the right one goes straight to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SignInKnownNumberTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void knownNumberSignsStraightIn() throws Exception {
        // Creating the account before the welcome opens is what makes the backend answer for a
        // known user.
        backend.accounts.create("9876500004").name = "Meera Iyer";
        Activity splash = welcome();
        IntentForResult toVerify = continueWithPhone(splash);
        Activity verify = Robolectric.buildActivity(VerifyMobileNoActivity.class, toVerify.intent).setup().get();
        TextView number = verify.findViewById(R.id.mobile_number);
        View next = verify.findViewById(R.id.blackButton);
        // Five digits is too short; "1234567890" has ten digits but starts with 1. Both must leave
        // Next disabled.
        number.setText("98765");
        assertFalse(next.isEnabled());
        number.setText("1234567890");
        assertFalse(next.isEnabled());

        IntentForResult toOtp = next(verify, "9876500004");
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, toOtp.intent).setup().get();
        String code = codeFor("9876500004");
        // The wrong code is chosen so that it can never equal the real one. If the real code is
        // "0000", "1111" is typed; otherwise "0000" is typed.
        enterCode(otp, code.equals("0000") ? "1111" : "0000",
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(texts(refused.getWindow().getDecorView()).contains("The OTP you entered is incorrect"));
        assertFalse(otp.isFinishing());
        assertNull(shadowOf(otp).peekNextStartedActivityForResult());
        // Closing the refusal first keeps it from standing over the screen during the second
        // attempt.
        refused.dismiss();

        // A known number signs straight in, so the OTP screen finishes itself and nothing is
        // started for a result.
        enterCode(otp, code, otp::isFinishing);
        passBack(otp, verify, toOtp);
        passBack(verify, splash, toVerify);
        assertMainStartedFor(splash, backend.accounts.find("9876500004").id);
    }
}
