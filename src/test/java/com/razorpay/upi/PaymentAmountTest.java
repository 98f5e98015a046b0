package com.razorpay.upi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK, pay: an amount given in rupees goes to the payment request in paise, to the last paisa. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentAmountTest {

    @Test
    public void rupeeAmountIsSentInFullPaise() throws Exception {
        PayRequest request = new PayRequest("2.10", "INR", "Ride due", null);
        request.setAdditionalDetail(new JSONObject().put("email", "kiran@example.com").put("method", "upi"));

        JSONObject payload = ErrorMapper2.buildUpiPaymentPayload(request, "9876500033");

        assertEquals(210, payload.getInt("amount"));
    }
}
