package yoda.rearch.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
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

/** A rider with no bank links one from the ride's payment sheet (time on the categories as a phone's): "Link bank
 * account" left at the SDK's bank list keeps Cash; tapped again and Axis Bank linked, the bank is the sheet's choice,
 * Confirm names it on the panel at once and the ride is booked with it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1600dp")
public class LinkBankFromRideSheetTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void bankLinkedOnTheRideSheetIsTheRidesPayment() throws Exception {
        StandIn.signIn(backend, "9876500054", "Kiran");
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

        ShadowChoreographer.setPaused(true);
        StandIn.pickDrop(main);
        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        assertEquals("Cash", paymentText(main));
        // The link row left at the SDK's bank list: Confirm keeps Cash.
        View methods = paymentSheet(main);
        find(methods, "Link bank account").performClick();
        Activity banks = next(next(main));
        waitFor(() -> find(banks.getWindow().getDecorView(), "Axis Bank") != null);
        banks.onBackPressed();
        idle();
        methods.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("Cash", paymentText(main));
        // Tapped again, Axis Bank linked: the sheet's choice, named on the panel at Confirm.
        View sheet = paymentSheet(main);
        find(sheet, "Link bank account").performClick();
        Activity again = next(main); // the SIM bound at the first tap
        link(again, "Axis Bank");
        waitFor(() -> checked(sheet, "Axis Bank"));
        sheet.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("Axis Bank", paymentText(main));
        // Booked with it.
        StandIn.bookButton(main).performClick();
        waitFor(() -> StandIn.log.toString().matches("(?s).*booking \\S+ to be paid by Axis Bank\n.*"));
    }

    /** The ride's payment sheet opened from the categories' panel (its card drawn last). */
    private static View paymentSheet(Activity main) throws InterruptedException {
        ViewGroup frame = main.findViewById(com.lorvinor.customer.R.id.blocker_frame);
        frame.getChildAt(frame.getChildCount() - 1).findViewById(com.lorvinor.customer.R.id.paymentLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Link bank account") != null);
        idle(); // a rider's next tap comes later than the app's half second between taps
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Whether the sheet's row of the text is the one checked. */
    private static boolean checked(View sheet, String text) {
        View row = find(sheet, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row != null && ((RadioButton) row.findViewById(com.lorvinor.customer.R.id.instrument_radio)).isChecked();
    }

    /** The payment the categories' panel names (on its card drawn last). */
    private static String paymentText(Activity main) {
        ViewGroup frame = main.findViewById(com.lorvinor.customer.R.id.blocker_frame);
        TextView text = frame.getChildAt(frame.getChildCount() - 1).findViewById(com.lorvinor.customer.R.id.paymentText);
        return text == null ? null : text.getText().toString();
    }

    /** The bank picked on the SDK's bank list, its account chosen and its UPI PIN set with the debit card of the bank's
     * letter (the stand-in's log). */
    private static void link(Activity banks, String bank) throws Exception {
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
