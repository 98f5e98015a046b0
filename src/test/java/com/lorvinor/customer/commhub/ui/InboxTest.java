/*
 * Signs a user in on the backend that StandIn.start returns and opens NotificationInboxActivity,
 * then waits for its empty state. It asks the backend's send endpoint to post a message; the push
 * payload in the reply is copied into a Bundle and given to
 * ConnectGcmListenerService.onMessageReceived as a Firebase RemoteMessage. The test then polls the
 * page's texts until the message appears. One backend, held in a static field, serves the whole
 * class.
 */
package com.lorvinor.customer.commhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lorvinor.connect.push.ConnectGcmListenerService;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Inbox, opened as the bell opens it: empty at first (the first-visit text); a message sent to the user comes with
 * a push that has the app sync its hub, and the inbox lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class InboxTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void aPushedMessageShowsInTheInbox() throws Exception {
        // Signing in comes before the activity is built, so the inbox loads for this user.
        StandIn.signIn(backend, "9876545678", "Ravi Kumar");
        Context context = ApplicationProvider.getApplicationContext();
        NotificationInboxActivity inbox = Robolectric.buildActivity(NotificationInboxActivity.class,
                new Intent(context, NotificationInboxActivity.class)).setup().get();
        View page = inbox.findViewById(R.id.container);
        String empty = context.getString(R.string.no_notifications_title_first_time);
        // Polls because the inbox loads off the main thread. Both the first-visit text and a
        // visible no_notification view are required.
        waitFor(() -> texts(page).contains(empty) && inbox.findViewById(R.id.no_notification).getVisibility() == View.VISIBLE);

        Map<String, String> push = send("9876545678", "Your ride pass is ready", "Use it on your next five rides.");
        Bundle data = new Bundle();
        // putString takes String values. If the reply held a non-string JSON value, Gson would
        // yield another type and this copy would throw ClassCastException.
        push.forEach(data::putString);
        // setupService creates the service with its context attached. The message is delivered by
        // a direct call, not through the platform.
        Robolectric.setupService(ConnectGcmListenerService.class).onMessageReceived(new RemoteMessage(data));
        waitFor(() -> texts(page).contains("Your ride pass is ready"));
        assertTrue(texts(page).contains("Use it on your next five rides."));
    }

    /** Sends a message to the user's inbox as the campaign tool does; the answer is the push it sends. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> send(String mobile, String title, String text) throws Exception {
        // Only title and text are URL-encoded; the mobile number is plain digits.
        String query = "mobile=" + mobile + "&title=" + URLEncoder.encode(title, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8");
        HttpURLConnection call = (HttpURLConnection) new URL(backend.url() + "olaconnect/olacast/inbox/send?" + query).openConnection();
        // Fails on any status other than 200 before trying to parse the body.
        assertEquals(200, call.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(call.getInputStream(), StandardCharsets.UTF_8)) {
            // A raw Map.class is why the unchecked warning is suppressed. Gson maps a JSON object
            // of strings to String values here.
            return new Gson().fromJson(in, Map.class);
        }
    }
}
