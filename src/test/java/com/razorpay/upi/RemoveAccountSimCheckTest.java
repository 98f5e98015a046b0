/*
 * Checks that removing a UPI account whose linked bank account id the SDK does not hold reports
 * ACCOUNT_NOT_FOUND through the callback, instead of leaving the caller waiting. The account is
 * built from JSON with Gson, and a new flow controller is passed in.
 */
package com.razorpay.upi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Removing a UPI account whose bank account the SDK does not hold ends with a failure, not a wait. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoveAccountSimCheckTest {

    @Test
    public void unknownAccountFailsRemoval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The nested bank_account carries the id ba_1, which no earlier step in this test gives
        // the SDK.
        UpiAccount account = new Gson().fromJson("{\"account_number\":\"XXXX1234\",\"ifsc\":\"UTIB0000001\","
                + "\"vpa\":{\"address\":\"9876500033@bank\",\"bank_account\":{\"id\":\"ba_1\","
                + "\"ifsc\":\"UTIB0000001\",\"masked_account_number\":\"XXXX1234\"}}}", UpiAccount.class);
        List<String> failures = new ArrayList<>();
        new RemoveAccountSimCheck(activity, new Callback<Empty>() {
            public void onSuccess(Empty result) { failures.add("success"); }
            public void onFailure(Error error) { failures.add(error.getErrorCode()); }
        }, account, new FlowController()).invoke(true);
        // A success or a second failure would add another entry, so the list must hold exactly
        // this one code.
        assertEquals(List.of("ACCOUNT_NOT_FOUND"), failures);
    }
}
