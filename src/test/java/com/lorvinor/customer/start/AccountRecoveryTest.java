package com.lorvinor.customer.start;

import static com.lorvinor.customer.start.SignInSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.AccountBlockedActivity;
import com.lorvinor.customer.ui.AccountReactivateActivity;
import com.lorvinor.customer.ui.EmailVerificationActivity;
import com.lorvinor.customer.ui.ValidateOTPActivity;
import com.lorvinor.customer.ui.VerifyMobileNoActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.Accounts;
import standin.Backend;
import yoda.ui.login.IvrActivity;

/** Known numbers whose account needs a step at sign-in, as the stand-in answers the OTP step's next_screen: a pending
 * request to forget the account shows it blocked; a new device confirms by e-mail (or, with no e-mail, by a call); a
 * deactivated account is reactivated, which signs in and ends at the main screen's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AccountRecoveryTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = SignInSteps.startStandIn();
    }

    @Test
    public void stepsAfterTheCode() {
        backend.accounts.create("9876500011").forgetRequested = true;
        Accounts.User kiran = backend.accounts.create("9876500012");
        kiran.email = "kiran@example.com";
        kiran.devices.add("another-device");
        backend.accounts.create("9876500013").devices.add("another-device");
        Accounts.User deactivated = backend.accounts.create("9876500014");
        deactivated.name = "Dev";
        deactivated.deactivated = true;

        Activity splash = welcome();
        IntentForResult toVerify = continueWithPhone(splash);
        Activity verify = Robolectric.buildActivity(VerifyMobileNoActivity.class, toVerify.intent).setup().get();

        Activity blocked = afterCode(verify, "9876500011", AccountBlockedActivity.class).get();
        assertTrue(texts(blocked.getWindow().getDecorView()).contains("Account deletion requested"));

        Activity email = afterCode(verify, "9876500012", EmailVerificationActivity.class).get();
        assertTrue(texts(email.getWindow().getDecorView()).contains("k****@example.com"));

        Activity ivr = afterCode(verify, "9876500013", IvrActivity.class).get();
        idleUntil(ivr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ivr).getResultCode());

        IntentForResult toOtp = next(verify, "9876500014");
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, toOtp.intent).setup().get();
        enterCode(otp, codeFor("9876500014"), () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        IntentForResult toReactivate = shadowOf(otp).getNextStartedActivityForResult();
        Activity reactivate = Robolectric.buildActivity(AccountReactivateActivity.class, toReactivate.intent).setup().get();
        assertTrue(texts(reactivate.getWindow().getDecorView()).contains("Welcome back, Dev"));
        reactivate.findViewById(R.id.blackButton).performClick();
        idleUntil(reactivate::isFinishing);
        passBack(reactivate, otp, toReactivate);
        passBack(otp, verify, toOtp);
        passBack(verify, splash, toVerify);
        assertMainStartedFor(splash, deactivated.id);
    }

    /** Number, Next, the code from the stand-in's log: the screen the OTP step starts, opened with its intent. */
    private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> afterCode(
            Activity verify, String mobile, Class<T> screen) {
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, next(verify, mobile).intent).setup().get();
        enterCode(otp, codeFor(mobile), () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(otp).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, started.intent);
        controller.setup();
        idle();
        return controller;
    }
}
