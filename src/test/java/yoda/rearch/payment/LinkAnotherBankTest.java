package yoda.rearch.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.razorpay.upi.turbo_view.R;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** The ride's payment sheet links another bank: a rider with Axis Bank linked adds State Bank of India in Payments'
 * Manage accounts (the SDK's), then on the categories taps the sheet's "Link another bank account", picks it among
 * the SDK's linked accounts, and the panel names it as the ride's payment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1600dp")
public class LinkAnotherBankTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void secondBankIsPickedFromTheRideSheet() throws Exception {
        StandIn.signIn(backend, "9876500051", "Kiran");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();
        idle();
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                .setCarrierName("Jio").setMcc("405").setMnc("857").buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(sim));
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities data = ShadowNetworkCapabilities.newInstance();
        shadowOf(data).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(data).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), data);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_NUMBERS);

        // Axis Bank linked from Payments.
        fromMenu(main, com.lorvinor.customer.R.id.nav_payments);
        waitFor(() -> find(main.getWindow().getDecorView(), "Link bank account") != null);
        find(main.getWindow().getDecorView(), "Link bank account").performClick();
        Activity banks = next(next(main));
        String axis = link(banks, "Axis Bank", main);

        // State Bank of India added in the bank's Manage accounts, which only the SDK knows of.
        find(main.getWindow().getDecorView(), "A/c " + axis).performClick();
        waitFor(() -> sheet(com.lorvinor.customer.R.id.action_button) != null);
        find(sheet(com.lorvinor.customer.R.id.action_button).getRootView(), "Manage accounts").performClick();
        Activity linked = next(main);
        waitFor(() -> linked.findViewById(R.id.llAddAccount) != null && linked.findViewById(R.id.llAddAccount).isShown());
        ((View) linked.findViewById(R.id.llAddAccount)).performClick();
        String sbi = link(next(linked), "State Bank of India", linked);
        main.onBackPressed();

        // The categories with time as a phone's (about a second a round): Axis Bank on the panel.
        ShadowChoreographer.setPaused(true);
        StandIn.pickDrop(main);
        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        assertEquals("Axis Bank", paymentText(main));
        // The add row is not a payment: its accounts sheet closed unpicked, Confirm keeps Axis Bank.
        View first = paymentSheet(main);
        find(first, "Link another bank account").performClick();
        waitFor(() -> sheet(com.lorvinor.customer.R.id.upi_account_recycler_view) != null);
        ShadowDialog.getLatestDialog().dismiss();
        first.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("Axis Bank", paymentText(main));
        // State Bank of India picked on the add row's accounts sheet: registered, it is the sheet's choice, and
        // Confirm names it on the panel at once.
        View methods = paymentSheet(main);
        find(methods, "Link another bank account").performClick();
        RecyclerView[] accounts = new RecyclerView[1];
        waitFor(() -> (accounts[0] = (RecyclerView) sheet(com.lorvinor.customer.R.id.upi_account_recycler_view)) != null
                && texts(accounts[0]).contains(sbi));
        find(accounts[0], "State Bank of India").performClick();
        waitFor(() -> texts(methods).contains("State Bank of India"));
        idle();
        methods.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("State Bank of India", paymentText(main));
        // The add row tapped again on the same visit: no progress stays over the sheet.
        View again = paymentSheet(main);
        find(again, "Link another bank account").performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        // Book pays with State Bank of India's instrument.
        StandIn.bookButton(main).performClick();
        waitFor(() -> StandIn.log.toString().matches("(?s).*booking \\S+ to be paid by State Bank of India\n.*"));
    }

    /** The ride's payment sheet opened from the categories' panel (its card drawn last). */
    private static View paymentSheet(Activity main) throws InterruptedException {
        android.view.ViewGroup frame = main.findViewById(com.lorvinor.customer.R.id.blocker_frame);
        frame.getChildAt(frame.getChildCount() - 1).findViewById(com.lorvinor.customer.R.id.paymentLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Link another bank account") != null);
        idle(); // a rider's next tap comes later than the app's half second between taps
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The payment the categories' panel names (on its card drawn last). */
    private static String paymentText(Activity main) {
        android.view.ViewGroup frame = main.findViewById(com.lorvinor.customer.R.id.blocker_frame);
        TextView text = frame.getChildAt(frame.getChildCount() - 1).findViewById(com.lorvinor.customer.R.id.paymentText);
        return text == null ? null : text.getText().toString();
    }

    /** The bank picked on the SDK's bank list, its account chosen and its UPI PIN set with the debit card of the bank's
     * letter (the stand-in's log), back on the screen given: the account's masked number. */
    private static String link(Activity banks, String bank, Activity back) throws Exception {
        waitFor(() -> find(banks.getWindow().getDecorView(), bank) != null);
        find(banks.getWindow().getDecorView(), bank).performClick();
        Activity found = next(banks);
        RecyclerView[] accounts = new RecyclerView[1];
        waitFor(() -> (accounts[0] = (RecyclerView) sheet(R.id.rvBankAccounts)) != null && accounts[0].getChildCount() > 0);
        accounts[0].getChildAt(0).performClick();
        Activity card = next(found);
        Matcher letter = Pattern.compile("debit card of (\\S+) at " + bank + ": last six digits (\\d{6}), valid till (\\d\\d/\\d\\d)")
                .matcher(StandIn.log.toString());
        assertTrue(letter.find());
        ((EditText) card.findViewById(R.id.etLastDigitsOfCard)).setText(letter.group(2));
        ((EditText) card.findViewById(R.id.etValidUpto)).setText(letter.group(3));
        card.findViewById(R.id.btnNext).performClick();
        waitFor(() -> texts(back.getWindow().getDecorView()).contains(letter.group(1)));
        return letter.group(1);
    }

    /** The view of the id on the sheet showing last, or null. */
    private static View sheet(int id) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        return sheet == null || !sheet.isShowing() ? null : sheet.findViewById(id);
    }

    /** The next screen the activity (or the app) starts, set up. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // The host's permission dialog and the sheet that closes the SDK's screens (HeadlessDialogView) are
            // passed by, as the host shows and closes them.
            while (started[0] == null || started[0].getComponent() == null
                    || "HeadlessDialogView".equals(started[0].getStringExtra("custom_view_class_name"))) {
                started[0] = shadowOf(from).getNextStartedActivity();
                if (started[0] == null) started[0] = shadowOf(app).getNextStartedActivity();
                if (started[0] == null) return false;
            }
            return true;
        });
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()),
                started[0]).setup().get();
    }
}
