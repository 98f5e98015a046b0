package yoda.rearch.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.open;
import static standin.StandIn.top;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Dues: a ride charged to a UPI id stays due; the payment_pending link shows the due, a payment of an amount no
 * longer due is refused, and paying the due clears it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class PendingPaymentTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void dueIsShownAndPaid() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500011", "Meera");
        StandIn.locate(12.9716, 77.5946);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Earlier, on the stand-in: a UPI id made the default, then a ride taken to its end.
        String token = backend.accounts.token(user);
        String vpa = call(token, "v1/upi/add_vpa", "{\"customerVpa\":\"meera@okbank\"}").replaceAll(
                ".*\"id\":(\\d+).*", "$1");
        call(token, "v4/payment/instrument/default", "{\"instrument_id\":\"" + vpa + "\"}");
        String booking = ride(token);

        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)); // the first start: its primer
        NewMainActivity main = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rideapp://app/launch?landing_page=payment_pending&currency_code=INR&instrument_type=VPA")));
        waitFor(() -> top(main) instanceof PendingPaymentFragment && texts(top(main).getView()).contains("Amount due"));
        String shown = texts(top(main).getView());
        assertTrue(shown, shown.contains("Ride " + booking) && shown.contains("meera@okbank")
                && shown.contains(call(token, "v3/rides/list", "{}").replaceAll(".*\"total_fare\":\"([^\"]+)\".*", "$1")));

        assertTrue(shown, !java.util.regex.Pattern.compile("(?m)^(Pending payment title|Payment instrument|Due amount|Clear pending payment|Change instrument|Toast|Sub header|Tnc|Positive)$").matcher(shown).find());

        // Another ride ends meanwhile: the amount shown is no longer what is due, and the payment is refused.
        ride(token);
        top(main).getView().findViewById(R.id.clear_pending_payment).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The amount due has changed"));
        assertTrue(top(main) instanceof PendingPaymentFragment);

        // Shown again, the due holds both rides, and paying it clears it.
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        idle();
        NewMainActivity again = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rideapp://app/launch?landing_page=payment_pending&currency_code=INR&instrument_type=VPA")));
        waitFor(() -> top(again) instanceof PendingPaymentFragment && texts(top(again).getView()).contains("Amount due"));
        top(again).getView().findViewById(R.id.clear_pending_payment).performClick();
        waitFor(() -> !(top(again) instanceof PendingPaymentFragment));
        assertTrue(call(token, "v3/payment/outstanding", "{}").contains("You have no pending payments"));
    }

    /** A ride booked on the stand-in and taken to its end (the stand-in moves it on as it is polled). */
    private static String ride(String token) throws Exception {
        String booking = call(token, "v3/booking/create", "{\"lat\":12.9716,\"lng\":77.5946}").replaceAll(
                ".*\"booking_id\":\"(\\w+)\".*", "$1");
        for (int i = 0; i < 10; i++) call(token, i < 2 ? "v4/booking/retry" : "v1/track", "{\"booking_id\":\"" + booking + "\"}");
        return booking;
    }

    private static String call(String token, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
                .readAllBytes(), StandardCharsets.UTF_8);
    }
}
