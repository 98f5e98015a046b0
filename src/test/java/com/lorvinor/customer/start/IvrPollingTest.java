package com.lorvinor.customer.start;

import static com.lorvinor.customer.start.SignInSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import com.lorvinor.customer.ui.ValidateOTPActivity;
import com.lorvinor.customer.ui.VerifyMobileNoActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.Backend;
import standin.StandIn;
import yoda.ui.login.IvrActivity;

/** A sign-in confirmed by a call: once the status poll answers that the user signed in, no further poll follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class IvrPollingTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void callStopsPollingOnceSignedIn() throws Exception {
        backend.accounts.create("9876500015").devices.add("another-device");
        Activity verify = Robolectric.buildActivity(VerifyMobileNoActivity.class, continueWithPhone(welcome()).intent)
                .setup().get();
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, next(verify, "9876500015").intent).setup().get();
        enterCode(otp, codeFor("9876500015"), () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(otp).getNextStartedActivityForResult();
        // Checking the class first makes a wrong route fail here rather than in the wait below.
        assertEquals(IvrActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity ivr = Robolectric.buildActivity(IvrActivity.class, started.intent).setup().get();
        waitFor(ivr::isFinishing);
        // With limit -1, split keeps trailing empty strings, so the piece count is always the
        // number of occurrences plus one. A log with two get_ivr_status gives 3, even when it ends
        // with the path. Only the equality of the two counts matters.
        int polls = StandIn.log.toString().split("get_ivr_status", -1).length;
        // Each idle gives any poll still posted on the looper a chance to run and reach the log
        // before the second count.
        for (int i = 0; i < 8; i++) idle();
        assertEquals(polls, StandIn.log.toString().split("get_ivr_status", -1).length);
    }
}
