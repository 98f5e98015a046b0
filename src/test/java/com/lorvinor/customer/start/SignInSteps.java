package com.lorvinor.customer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.NewSplashActivity;
import com.lorvinor.customer.ui.ValidateOTPActivity;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** The steps of sign-in as a user takes them, on the stand-in started by the test with StandIn.startLogged (its log
 * read as a user reads it). */
final class SignInSteps {

    private SignInSteps() {
    }

    /** The launcher's screen, signed out: the welcome. */
    static Activity welcome() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        return splash;
    }

    /** "Continue with phone number": the number screen, started for a result (request 1231). */
    static IntentForResult continueWithPhone(Activity splash) {
        splash.findViewById(R.id.continue_with_phone_number).performClick();
        IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(1231, started.requestCode);
        return started;
    }

    /** Types the number and taps Next: the OTP screen, started for a result (request 1232). */
    static IntentForResult next(Activity verify, String mobile) throws InterruptedException {
        ((TextView) verify.findViewById(R.id.mobile_number)).setText(mobile);
        verify.findViewById(R.id.blackButton).performClick();
        waitFor(() -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(verify).getNextStartedActivityForResult();
        assertEquals(ValidateOTPActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1232, started.requestCode);
        return started;
    }

    /** Types the code digit by digit and taps the button; waits until the screen moves on or shows a dialog. */
    static void enterCode(Activity otp, String code, BooleanSupplier done) throws InterruptedException {
        ViewGroup pin = otp.findViewById(R.id.verification_code);
        for (int i = 0; i < code.length(); i++) {
            ((TextView) pin.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.blackButton).performClick();
        waitFor(done);
    }

    /** The last code the stand-in's log shows for the number. */
    static String codeFor(String mobile) {
        Matcher matcher = Pattern.compile("OTP for \\S+ " + mobile + ": (\\d{4})").matcher(StandIn.log.toString());
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        assertNotNull("no OTP on the stand-in's log for " + mobile, code);
        return code;
    }

    /** The child's result, as it finished, delivered to the screen that started it. */
    static void passBack(Activity child, Activity parent, IntentForResult started) throws InterruptedException {
        assertTrue(child.getClass().getSimpleName() + " is finishing", child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** The splash started the main screen, with the user stored as signed in with a session. */
    static void assertMainStartedFor(Activity splash, String userId) {
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        OlaApp app = ApplicationProvider.getApplicationContext();
        UserProfile user = app.getDataManager2().getCurrentRide();
        assertTrue(user.isLoggedIn());
        assertEquals(userId, user.getUserId());
        assertNotNull(app.getAuthManager().getStore().getSessionId());
    }
}
