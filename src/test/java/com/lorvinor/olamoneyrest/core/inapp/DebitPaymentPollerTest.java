/*
 * Feeds one debit poller a fixed series of success and failure responses. It checks which listener
 * calls they cause and in what order. The listener writes each call as a line in heard. The final
 * list therefore shows which branch each response took and which responses added nothing.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import com.lorvinor.olamoneyrest.models.ExternalMerchantPaymentBreakup;
import com.lorvinor.olamoneyrest.models.responses.DebitPaymentResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Merchant pay: how each answer of a debit reaches the pay screen (breakup, result, error, sign-in, polls). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebitPaymentPollerTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * The weak reference holds null, so the poller runs with no activity at all.
     */
    private final DebitPaymentPoller poller = new DebitPaymentPoller(new WeakReference<Activity>(null), new PaymentResultListener() {
        @Override
        public void onPaymentError(int which, String message) {
            heard.add("error " + which + " " + message);
        }

        @Override
        public void onAuthRequired(int which) {
            heard.add("auth " + which);
        }

        @Override
        public void onDebitResult(DebitPaymentResponse response, int which) {
            heard.add("result " + which + " " + response.status);
        }

        @Override
        public void onBreakup(ExternalMerchantPaymentBreakup breakup) {
            heard.add("breakup " + breakup.action);
        }
    });

    private static DebitPaymentResponse debit(String status) {
        DebitPaymentResponse response = new DebitPaymentResponse();
        response.status = status;
        return response;
    }

    @Test
    public void eachAnswerReachesItsBranch() {
        ExternalMerchantPaymentBreakup breakup = new ExternalMerchantPaymentBreakup();
        breakup.action = "accept_pp_pay";
        // Code 234 carrying a breakup reaches onBreakup with its action.
        poller.onSuccess(new OlaResponse(777, "", 234, breakup));
        // Code 236 with a pending debit is heard as "result 235 pending", so the listener gets
        // 235, not the response's own 236.
        poller.onSuccess(new OlaResponse(777, "", 236, debit("pending")));
        // Code 213 with a pending debit adds nothing to heard.
        poller.onSuccess(new OlaResponse(777, "", 213, debit("pending")));
        // Code 214 reports an error with the response message "declined"; the debit's failure
        // status is not passed on.
        poller.onSuccess(new OlaResponse(777, "declined", 214, debit("failure")));
        // A 605 failure for 213 adds nothing.
        poller.onFailure(new OlaResponse(605, "late", 213, null));
        // Code 637 for 235 asks for sign-in.
        poller.onFailure(new OlaResponse(637, "", 235, null));
        // A 605 failure for 235 passes its message to onPaymentError.
        poller.onFailure(new OlaResponse(605, "Your wallet balance is low", 235, null));

        // Five lines for seven responses: the two 213 responses are the ones that leave no trace.
        assertEquals(List.of("breakup accept_pp_pay", "result 235 pending", "error 214 declined", "auth 235",
                "error 235 Your wallet balance is low"), heard);
    }
}
