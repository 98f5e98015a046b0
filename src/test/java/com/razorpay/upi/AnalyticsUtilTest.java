/*
 * Sets up analytics with a payload that can be inspected and default event properties, tracks one
 * Error, and checks that the single recorded event holds both the error code and the description
 * among its property values.
 */
package com.razorpay.upi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK analytics: a tracked error carries both its code and its description. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsUtilTest {

    @Test
    public void trackedErrorKeepsCodeAndDescription() {
        Context context = ApplicationProvider.getApplicationContext();
        // The payload is created here and handed to init, so events tracked afterwards can be read
        // back from it.
        LumberjackPayload payload = new LumberjackPayload(
                PayloadContext.Companion.payloadContextInfo("standalone", context), "key", new ArrayList<>());
        Lumberjack.Companion.init(context, payload, "1.0");
        // Default properties are set before trackError, so building the event does not run without
        // them.
        EventsItem.Companion.setDefaultProperties(new Properties2(1, "c1", "s1", "1.0", "bank", "app", "key", "App"));

        AnalyticsUtil.Companion.trackError(new Error("BANK_DOWN", "The bank is not reachable", false), "t1");

        // Exactly one event: trackError records a single event for a single error.
        assertEquals(1, payload.getEvents().size());
        Map<String, Object> properties = payload.getEvents().get(0).getProperties();
        // containsValue looks only at values, so the test does not depend on the key names used
        // for code and description.
        assertTrue(properties.toString(), properties.containsValue("BANK_DOWN"));
        assertTrue(properties.toString(), properties.containsValue("The bank is not reachable"));
    }
}
