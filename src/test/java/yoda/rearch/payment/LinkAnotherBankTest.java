package yoda.rearch.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.find;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.link;
import static standin.StandIn.next;
import static standin.StandIn.paymentSheet;
import static standin.StandIn.paymentText;
import static standin.StandIn.sheetWith;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.razorpay.upi.turbo_view.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** The ride's payment sheet links another bank: a rider with Axis Bank linked adds State Bank of India in Payments'
 * Manage accounts (the SDK's), then on the categories taps the sheet's "Link another bank account", picks it among
 * the SDK's linked accounts, and the panel names it as the ride's payment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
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
        StandIn.simAndMobileData();

        // Axis Bank linked from Payments.
        fromMenu(main, com.lorvinor.customer.R.id.nav_payments);
        waitFor(() -> find(main.getWindow().getDecorView(), "Link bank account") != null);
        find(main.getWindow().getDecorView(), "Link bank account").performClick();
        Activity banks = next(next(main));
        String axis = link(banks, "Axis Bank");
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(axis));

        // State Bank of India added in the bank's Manage accounts, which only the SDK knows of.
        find(main.getWindow().getDecorView(), "A/c " + axis).performClick();
        waitFor(() -> sheetWith(com.lorvinor.customer.R.id.action_button) != null);
        find(sheetWith(com.lorvinor.customer.R.id.action_button).getRootView(), "Manage accounts").performClick();
        Activity linked = next(main);
        waitFor(() -> linked.findViewById(R.id.llAddAccount) != null && linked.findViewById(R.id.llAddAccount).isShown());
        ((View) linked.findViewById(R.id.llAddAccount)).performClick();
        String sbi = link(next(linked), "State Bank of India");
        waitFor(() -> texts(linked.getWindow().getDecorView()).contains(sbi));
        main.onBackPressed();

        // The categories with time as a phone's (about a second a round): Axis Bank on the panel.
        ShadowChoreographer.setPaused(true);
        StandIn.pickDrop(main);
        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        assertEquals("Axis Bank", paymentText(main));
        // The add row is not a payment: its accounts sheet closed unpicked, Confirm keeps Axis Bank.
        View first = paymentSheet(main, "Link another bank account");
        find(first, "Link another bank account").performClick();
        waitFor(() -> sheetWith(com.lorvinor.customer.R.id.upi_account_recycler_view) != null);
        ShadowDialog.getLatestDialog().dismiss();
        first.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("Axis Bank", paymentText(main));
        // State Bank of India picked on the add row's accounts sheet: registered, it is the sheet's choice, and
        // Confirm names it on the panel at once.
        View methods = paymentSheet(main, "Link another bank account");
        find(methods, "Link another bank account").performClick();
        RecyclerView[] accounts = new RecyclerView[1];
        waitFor(() -> (accounts[0] = (RecyclerView) sheetWith(com.lorvinor.customer.R.id.upi_account_recycler_view)) != null
                && texts(accounts[0]).contains(sbi));
        find(accounts[0], "State Bank of India").performClick();
        waitFor(() -> texts(methods).contains("State Bank of India"));
        idle();
        methods.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("State Bank of India", paymentText(main));
        // The add row tapped again on the same visit: no progress stays over the sheet.
        View again = paymentSheet(main, "Link another bank account");
        find(again, "Link another bank account").performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        // Book pays with State Bank of India's instrument.
        StandIn.bookButton(main).performClick();
        waitFor(() -> StandIn.log.toString().matches("(?s).*booking \\S+ to be paid by State Bank of India\n.*"));
    }
}
