package com.lorvinor.connect.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import com.google.gson.Gson;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** In-app message: a campaign sent to the user for an event the main screen sends (its home page loaded); the app
 * fetches the rules (retrying until the user is signed in), and the message shows as a dialog over the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class InAppMessageTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void aCampaignShowsOverTheMainScreen() throws Exception {
        StandIn.signIn(backend, "9876541122", "Meera Iyer");
        send("9876541122", "Rides at half price", "This weekend only, on Daily rides.", "home_page_api_end");
        NewMainActivity main = StandIn.openMain();
        Dialog[] shown = new Dialog[1];
        waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && texts(shown[0].getWindow().getDecorView()).contains("Rides at half price"));
        Context over = shown[0].getContext();
        while (over instanceof ContextWrapper && over != main) over = ((ContextWrapper) over).getBaseContext();
        assertSame(main, over);
        assertTrue(texts(shown[0].getWindow().getDecorView()).contains("This weekend only, on Daily rides."));
    }

    /** Sends an in-app campaign to a user as the campaign tool does. */
    private static void send(String mobile, String title, String text, String event) throws Exception {
        String query = "mobile=" + mobile + "&title=" + URLEncoder.encode(title, "UTF-8") + "&text="
                + URLEncoder.encode(text, "UTF-8") + "&event=" + event;
        HttpURLConnection call = (HttpURLConnection) new URL(backend.url() + "olaconnect/olacast/inapp/send?" + query).openConnection();
        assertEquals(200, call.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(call.getInputStream(), StandardCharsets.UTF_8)) {
            assertTrue(new Gson().fromJson(in, Map.class).containsKey("campaign_id"));
        }
    }
}
