/*
 * Checks that a link-success event reaches the callback passed to linkNewUpiAccount when linking
 * was started from the payment dialog. The static flag and the UI singleton are shared state that
 * persists across tests in one process. For that reason the after-hook resets the flag and
 * destroys the instance.
 */
package com.razorpay.upi.turbo_view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Error;
import com.razorpay.upi.RazorpayUpi;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK, linking an account from the payment dialog: the link result reaches the caller that waits for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkFromPaymentDialogTest {

    @After
    public void reset() {
        RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog = false;
        RazorpayTurboUI.getInstance().destroy();
    }

    @Test
    public void linkSuccessReachesThePaymentDialogCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RazorpayTurboUI ui = RazorpayTurboUI.getInstance();
        ui.activity = activity;
        // Marks the link as started from the payment dialog; it is set before linkNewUpiAccount so
        // the call takes that path.
        RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog = true;
        List<String> results = new ArrayList<>();
        ui.linkNewUpiAccount(activity, "10.00", new Callback<HashMap<String, Object>>() {
            public void onSuccess(HashMap<String, Object> result) { results.add("success"); }
            public void onFailure(Error error) { results.add(error.getErrorCode()); }
        }, false);
        // Drops anything the start call itself reported, so the check covers only the outcome of
        // the success event below.
        results.clear();

        // An empty account list, 0 and false are the event's arguments; the assertion depends only
        // on the event reaching the caller.
        ui.onUPIAccountLinkSuccess(Collections.emptyList(), 0, false);

        assertEquals(List.of("success"), results);
    }
}
