package com.lorvinor.customer.start;

import static com.lorvinor.customer.start.SignInSteps.*;
import static standin.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
import standin.StandIn;
import yoda.ui.login.IvrActivity;

/** Known numbers whose account needs a step at sign-in, as the stand-in answers the OTP step's next_screen: a pending
 * request to forget the account shows it blocked; a new device confirms by e-mail (its link on the stand-in's log)
 * or, with no e-mail, by a call; a deactivated account is reactivated, which signs in, ending at the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AccountRecoveryTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void stepsAfterTheCode() throws Exception {
        // Numbers ending 11, 12, 13 and 14 in turn carry a forget request, another device with an
        // e-mail, another device with no e-mail, and a deactivated account named Dev.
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
        // This single verify screen is reused, and each number goes through its own next call.
        Activity verify = Robolectric.buildActivity(VerifyMobileNoActivity.class, toVerify.intent).setup().get();

        Activity blocked = afterCode(verify, "9876500011", AccountBlockedActivity.class);
        assertTrue(texts(blocked.getWindow().getDecorView()).contains("Account deletion requested"));

        Activity email = afterCode(verify, "9876500012", EmailVerificationActivity.class);
        assertTrue(texts(email.getWindow().getDecorView()).contains("k****@example.com"));
        // The \S+ parts stop at whitespace, so group 1 is the whole URL that holds confirm_email.
        Matcher link = Pattern.compile("open (http\\S+confirm_email\\S+)").matcher(StandIn.log.toString());
        assertTrue(link.find());
        // Opening the URL plays the rider following the e-mailed link. Reading all bytes lets the
        // request complete, and try-with-resources closes the stream.
        try (InputStream opened = new URL(link.group(1)).openStream()) {
            opened.readAllBytes();
        }
        waitFor(email::isFinishing);
        // The shadow's result code shows that the screen finished with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());

        Activity ivr = afterCode(verify, "9876500013", IvrActivity.class);
        // The test gives the call screen no input, so it finishes without any tap.
        waitFor(ivr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ivr).getResultCode());

        // Done by hand rather than through afterCode, because both started intents are needed
        // later to pass results back.
        IntentForResult toOtp = next(verify, "9876500014");
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, toOtp.intent).setup().get();
        enterCode(otp, codeFor("9876500014"), () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        IntentForResult toReactivate = shadowOf(otp).getNextStartedActivityForResult();
        Activity reactivate = Robolectric.buildActivity(AccountReactivateActivity.class, toReactivate.intent)
                .setup().get();
        assertTrue(texts(reactivate.getWindow().getDecorView()).contains("Welcome back, Dev"));
        reactivate.findViewById(R.id.blackButton).performClick();
        waitFor(reactivate::isFinishing);
        // Results pass back innermost first, each to the screen that started the one finishing:
        // reactivate to OTP, OTP to verify, verify to splash.
        passBack(reactivate, otp, toReactivate);
        passBack(otp, verify, toOtp);
        passBack(verify, splash, toVerify);
        assertMainStartedFor(splash, deactivated.id);
    }

    /** Number, Next, the code from the stand-in's log: the screen the OTP step starts, opened with its intent. */
    private static Activity afterCode(Activity verify, String mobile, Class<? extends Activity> screen)
            throws InterruptedException {
        // Each call builds a fresh OTP screen from the intent that verify starts for this number.
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, next(verify, mobile).intent).setup().get();
        // The code is done once the OTP screen has started a screen for a result.
        enterCode(otp, codeFor(mobile), () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(otp).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        // Lets the opened screen's posted setup run before the caller reads its text.
        idle();
        return opened;
    }
}
