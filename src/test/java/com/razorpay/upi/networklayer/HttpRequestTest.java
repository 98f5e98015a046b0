/*
 * Checks that parsing a server error body keeps its error code and maps an action string that has
 * no matching ErrorAction to ErrorAction.none, rather than throwing.
 */
package com.razorpay.upi.networklayer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.razorpay.upi.Error;
import com.razorpay.upi.ErrorAction;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK, network errors: a server error whose action the app does not know is reported, not thrown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    @Test
    public void unknownErrorActionIsReportedAsNone() throws Exception {
        JSONObject payload = new JSONObject("{\"error\":{\"code\":\"BAD_REQUEST_ERROR\","
                + "\"description\":\"Try again later\",\"action\":\"retry\"}}");

        // 400 is passed as the HTTP status along with the body; "retry" in the body is the action
        // with no match.
        Error error = HttpRequest.Companion.parseError(payload, 400);

        assertEquals("BAD_REQUEST_ERROR", error.getErrorCode());
        assertEquals(ErrorAction.none, error.getErrorAction());
    }
}
