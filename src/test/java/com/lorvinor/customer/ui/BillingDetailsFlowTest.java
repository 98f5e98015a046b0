/*
 * Plays a whole ride on the backend over HTTP, exactly as the app's calls would. It reads the fare
 * text from the pricing answer, books with a pickup address, advances the booking, then polls
 * until the ride is completed. It then builds the bill screen from a bundle shaped like a history
 * row's arguments. After real time passes for the backend's replies, it checks that the shown
 * texts contain that fare and that the pickup line shows the booked address. The call helper is
 * shared by every step and sends the signed-in user's token with each request.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/**
 * The bill of a past ride, opened with the intent the ride history builds for it (RideDetailsFragment: the row's
 * arguments in ride_details_bundle): it shows the stand-in's fare for the ride, made from its pickup-drop distance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class BillingDetailsFlowTest {
    /**
     * Started once for the class; the call helper reads its URL for every request.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void billOfACompletedRideShowsItsFare() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        // The token goes in the X-USER-TOKEN header, so every call acts as this user.
        String token = backend.accounts.token(user);
        // a ride taken to its end, as the app's calls take it: priced, booked, allotted, tracked, rated
        JsonObject pricing = call("v1/pricing", token,
                "{\"pickup\":{\"lat\":12.9716,\"lng\":77.5946},\"waypoints\":[{\"lat\":12.9352,\"lng\":77.6245}]}");
        // The fare to expect is the mini category's default fare text, the same category that is
        // booked and put in the bundle.
        String fare = pricing.getAsJsonObject("category_map").getAsJsonObject("mini").getAsJsonObject("pricing")
                .getAsJsonObject("fare").getAsJsonObject("default").get("fare_text").getAsString();
        // The fare_id ties the booking to this price; "MG Road" is the pickup address that the
        // bill's pickup line must show.
        String id = call("v3/booking/create", token, "{\"fare_id\":\"" + pricing.get("fare_id").getAsString()
                + "\",\"category_id\":\"mini\",\"address\":\"MG Road\"}").getAsJsonObject("booking").get("booking_id").getAsString();
        // A body of null makes these GET requests; the two retries are the allotment steps named
        // above.
        for (int i = 0; i < 2; i++) call("v4/booking/retry?booking_id=" + id, token, null);
        String state = "";
        // Each track call returns the current state, and the loop keeps calling until the state
        // reads COMPLETED.
        while (!"COMPLETED".equals(state)) {
            state = call("v1/track?booking_id=" + id, token, null).getAsJsonObject("booking_details").get("booking_state").getAsString();
        }

        // The keys and values follow the history row's arguments; the bill reads them from the
        // ride_details_bundle extra.
        Bundle args = new Bundle();
        args.putString("booking_id", id);
        args.putString("car_category", "mini");
        args.putString("billing_type", "booking");
        args.putBoolean("new_app_flow", true);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BillingDetailsActivity.class);
        intent.putExtra("ride_details_bundle", args);
        Activity bill = Robolectric.buildActivity(BillingDetailsActivity.class, intent).setup().get();
        // Ten rounds move the looper's clock 5 seconds while about 1 real second passes, so the
        // bill's request to the backend can be answered.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        String shown = texts(bill.getWindow().getDecorView());
        // The message carries the expected fare and every shown text, so a failure shows what the
        // screen held instead.
        assertTrue(fare + " in " + shown, shown.contains(fare));
        assertEquals("MG Road", ((TextView) bill.findViewById(R.id.pickup_address)).getText().toString());
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Unlike the other collectors, this one keeps only views that are shown, meaning the view
        // and all its ancestors are visible.
        if (view instanceof TextView && view.isShown()) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * A null body means a GET request; any other body is sent as UTF-8 in a POST. The reply must
     * be a JSON object, since getAsJsonObject throws on anything else.
     */
    private static JsonObject call(String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestProperty("X-USER-TOKEN", token);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
