/*
 * Sends PayCheckoutListener a failed-payment Error whose description contains double quotes,
 * captures the JSON string passed to onPaymentError, and parses it to read data.error.description.
 */
package com.razorpay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.razorpay.upi.Error;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Checkout pay on a linked UPI account: a failed payment reaches the checkout with the bank's own description. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayCheckoutListenerTest {

    private String reported;

    @Test
    public void failureWithQuotedDescriptionReachesCheckout() throws Exception {
        PayCheckoutListener listener = new PayCheckoutListener(new RzpInternalCallback() {
            public void onPaymentSuccess(String response) { }
            public void onPaymentError(int code, String response) { reported = response; }
        });

        // The embedded quotes must be escaped when the response JSON is built; otherwise parsing
        // fails or the description comes back altered.
        listener.onFailure(new Error("PAYMENT_FAILED", "Bank says \"daily limit exceeded\"", false));

        // Parsing with org.json throws on malformed text, so reaching the assertion already shows
        // the response is valid JSON.
        JSONObject error = new JSONObject(reported).getJSONObject("data").getJSONObject("error");
        assertEquals("Bank says \"daily limit exceeded\"", error.getString("description"));
    }
}
