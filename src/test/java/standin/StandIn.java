package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.Assert;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The tests' use of the stand-in backend. Call {@link #start()} from a static initialiser or @BeforeClass, before the
 * app's classes load: it starts the stand-in on a free port and sets backend.url, which the app reads once.
 */
public final class StandIn {

    private StandIn() {
    }

    public static Backend start() {
        try {
            Backend backend = Backend.start(0);
            System.setProperty("backend.url", backend.url());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A user known to the stand-in, signed in on the device as the OTP step stores one (updateUserOnVerify). */
    public static Accounts.User signIn(Backend backend, String mobile, String name) {
        Accounts.User user = backend.accounts.create(mobile);
        user.name = name;
        user.email = mobile + "@example.com";
        OlaApp app = ApplicationProvider.getApplicationContext();
        DataManager dataManager = app.getDataManager2();
        dataManager.getCurrentRide().updateUserInfoOnLogin(user.id, user.extId, "", user.dialingCode, mobile, 0,
                user.email, true, name);
        AuthManagerImpl manager = app.getAuthManager();
        manager.onRefreshStart();
        manager.getStore().setSessionId(backend.accounts.token(user));
        manager.getStore().setRefreshToken(backend.accounts.token(user));
        manager.getStore().setSessionExpiry(System.currentTimeMillis() + 3_600_000L);
        manager.onRefreshEnd();
        dataManager.getSession().update("updateUserInfo-1");
        return user;
    }

    /** Calls the stand-in as the signed-in user's app does (its session token in a header): the JSON answer. */
    public static JsonObject call(Backend backend, Accounts.User user, String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-USER-TOKEN", backend.accounts.token(user));
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A ride the user booked earlier, from the pickup to a drop 3 km north, with its driver allotted: its id. */
    public static String book(Backend backend, Accounts.User user, double lat, double lng) {
        String fareId = call(backend, user, "POST", "v1/pricing", String.format(Locale.US,
                "{\"pickup\":{\"lat\":%f,\"lng\":%f},\"waypoints\":[{\"lat\":%f,\"lng\":%f}]}", lat, lng, lat + 0.027, lng))
                .get("fare_id").getAsString();
        String bookingId = call(backend, user, "POST", "v3/booking/create", "{\"fare_id\":\"" + fareId
                + "\",\"category_id\":\"mini\",\"address\":\"Home pickup\"}")
                .getAsJsonObject("booking").get("booking_id").getAsString();
        while ("RETRY".equals(call(backend, user, "GET", "v4/booking/retry?booking_id=" + bookingId, null).get("state").getAsString())) {
            // the stand-in allots a driver after a few polls
        }
        return bookingId;
    }

    /** Gives the device a location as the host's location service does: permission granted, GPS on and a fix there. */
    public static void locate(double lat, double lng) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The texts of a view and all views inside it, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Runs the app (about a second of its time a round, the stand-in's answers coming in) until the condition holds,
     * 15 rounds at most, and asserts it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            idle();
        }
        Assert.assertTrue(done.getAsBoolean());
    }

    /** About a second of the app's time: the clock moves on in steps, with the due work run after each. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            pump();
        }
    }

    /** Runs the main looper's due work, a bounded number of tasks (a running animation never lets it go idle). */
    public static void pump() {
        for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
